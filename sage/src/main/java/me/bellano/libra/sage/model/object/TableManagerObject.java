/*
 * Adds a list of SqlTable objects on top of the vars held by VarManagerObject. Each TableManager
 * method hands to one ManagerObjects instance. Tables are matched by name regardless of case,
 * adding an equal name throws SQLExistsException, and unknown names or indexes throw
 * SQLNotExistsException.
 */
package me.bellano.libra.sage.model.object;

import me.bellano.libra.sage.model.SqlInfo;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.operator.TableManager;

public abstract class TableManagerObject extends VarManagerObject
implements TableManager {
	private final ManagerObjects<SqlTable> mo;

	protected TableManagerObject(SqlInfo si,String prefix,String name, boolean isMask,
			SqlVar[] sv,SqlTable ... st) {
		super(si,prefix,name,isMask,sv);
		// A null st gives an empty table list rather than a failure.
		this.mo = new ManagerObjects<SqlTable>(st, SqlTable.class);
	}

	public void addTable(SqlTable t) throws SQLExistsException {
		mo.add(t);
	}

	public void delTable(SqlTable t) {
		mo.del(t);
	}

	public SqlTable getTable(int ind) throws SQLNotExistsException {
		return mo.get(ind);
	}

	public SqlTable getTable(String name) throws SQLNotExistsException {
		return mo.get(name);
	}

	public int getTableIndex(String name) throws SQLNotExistsException {
		return mo.getIndexOf(name);
	}

	public SqlTable[] getTables() {
		return mo.getAll();
	}

	public int getTableSize() {
		return mo.getSize();
	}

}
