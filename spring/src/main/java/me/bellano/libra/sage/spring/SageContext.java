/*
 * Registers named SqlFactory instances in SqlFactory's static registry and, when the flag is set,
 * rebuilds each registered factory's database. Call setFactory before init so the rebuild covers
 * those factories; init then clears the flag, so later calls do nothing.
 */
package me.bellano.libra.sage.spring;

import java.sql.SQLException;
import java.util.Map;

import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.operator.SQLExistsException;

public class SageContext {
	
	private boolean needToBeInitiallized;
	
	public SageContext() {
		this(false);
	}
	
	public SageContext(boolean needToBeInitiallized) {
		this.needToBeInitiallized = needToBeInitiallized;
	}
	
	public void init() throws SQLException {
		if (needToBeInitiallized) {
			for (String key: SqlFactory.fetchAllRegistedNames()) {
				SqlFactory sf = SqlFactory.fetchByRegistedName(key);
				// If a rebuild throws SQLException, the flag stays set, so a later init rebuilds
				// every factory again, including those already rebuilt.
				sf.getDatabase().rebuild();
			}
			setNeedToBeInitiallized(false);
		}
	}

	public boolean isNeedToBeInitiallized() {
		return needToBeInitiallized;
	}

	public void setFactory(Map<String, SqlFactory> map)
			throws SQLExistsException {
		for (String key : map.keySet()) {
			SqlFactory.registerFactory(map.get(key), key);
		}
	}

	public void setNeedToBeInitiallized(boolean needToBeInitiallized) {
		this.needToBeInitiallized = needToBeInitiallized;
	}

}
