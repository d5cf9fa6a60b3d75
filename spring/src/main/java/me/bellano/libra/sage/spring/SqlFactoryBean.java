/*
 * Spring FactoryBean that builds one SqlFactory from the configured SqlInfo and an XML resource.
 */
package me.bellano.libra.sage.spring;

import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlInfo;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.core.io.Resource;

public class SqlFactoryBean implements FactoryBean<SqlFactory> {
	
	private SqlInfo si;
	private Resource xml;

	@Override
	public SqlFactory getObject() throws Exception {
		// Both setters must have run first; each call opens a new input stream from the resource.
		return SqlFactory.newInstance(si, xml.getInputStream());
	}

	@Override
	public Class<?> getObjectType() {
		return SqlFactory.class;
	}

	public SqlInfo getSqlInfo() {
		return si;
	}

	@Override
	public boolean isSingleton() {
		// Returning true lets Spring cache the first factory built instead of calling getObject
		// again.
		return true;
	}

	public void setSqlInfo(SqlInfo si) {
		this.si = si;
	}
	
	public void setXml(Resource xml) {
		this.xml = xml;
	}

}
