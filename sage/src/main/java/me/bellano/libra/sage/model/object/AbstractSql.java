/*
 * Base class for named SQL model objects. It holds a lower-cased name, an optional prefix and
 * label, and its own mask flag, and reads shared settings from the SqlInfo it is given. Subclasses
 * supply only their SqlObjectType, which getId joins to the name. toString gives the printed form:
 * the plain name, or, when masking is on, the masked name after the prefix.
 */
package me.bellano.libra.sage.model.object;

import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.core.dialect.SqlDialect;
import me.bellano.libra.sage.model.SqlInfo;

import org.apache.log4j.Logger;

public abstract class AbstractSql implements SqlObject {
	protected Logger logger = Logger.getLogger(this.getClass());

	private final String name;

	private final String prefix;

	private final SqlInfo si;

	private String label = null;



	private boolean isMask;

	protected AbstractSql(SqlInfo si, String prefix, String name,
			boolean isMask) {
		this.si = si;
		this.prefix = prefix;
		if (name == null)
			throw new NullPointerException("Sql对象名称为空！");
		// Names are stored lower-cased, so "Orders" and "orders" give the same getName and getId.
		this.name = name.toLowerCase();
		this.isMask = isMask;
	}

	public String getDescription(){
		if(label==null || label.equals(""))
			return this.getName();
		else
			return this.getName()+"("+label+")";
	}


	public SqlDialect getDialect() {
		return this.getJdbcUtils().getDialect();
	}

	public String getId() {
		// For example, a Table named orders gives "Table.orders".
		return this.getSqlObjectType().name() + "." + this.name;
	}

	public JdbcUtils getJdbcUtils() {
		return (si != null) ? si.getJdbcUtils() : null;
	}
	
	public String getLabel(){
		return this.label==null?this.getName():this.label;
	}

	public boolean getMask() {
		return isMask;
	}

	public String getName() {
		return name;
	}


	public String getPrefix() {
		// Only a null prefix falls back to the SqlInfo prefix; an empty one is kept and means no
		// prefix in toString.
		return (prefix == null) ? this.si.getPrefix() : prefix;
	}

	public SqlInfo getSqlInfo() {
		return si;
	}

	protected abstract SqlObjectType getSqlObjectType();

	public boolean isMask() {
		// Masking is on only when both this object's flag and the SqlInfo's flag are set; getMask
		// reports this object's flag alone.
		return isMask && this.si.isMask();
	}
	
	public void setLabel(String label){
		this.label = label;
	}

	public void setMask(boolean ismask) {
		this.isMask = ismask;
	}

	public String toString() {
		if (this.isMask()) {
			String pre = this.getPrefix();
			// With prefix "t" the result is "t_" followed by the masked name; with an empty
			// prefix, no underscore is added.
			if (pre.equals(""))
				return si.getMask().mask(this.getName());
			else
				return pre + "_" + si.getMask().mask(this.getName());
		} else {
			return this.getName();
		}
	}



}
