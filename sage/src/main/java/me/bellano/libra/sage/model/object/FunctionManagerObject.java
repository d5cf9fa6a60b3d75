/*
 * Adds a list of SqlFunction objects on top of the vars and tables that TableManagerObject holds.
 * Each FunctionManager method hands straight to one ManagerObjects instance. So functions are
 * found by name regardless of case, a second function with an equal name is refused with
 * SQLExistsException, and deleting one that is not held does nothing.
 */
package me.bellano.libra.sage.model.object;

import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlInfo;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.operator.FunctionManager;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;

public abstract class FunctionManagerObject extends TableManagerObject
implements FunctionManager {
	private final ManagerObjects<SqlFunction> mo;

	protected FunctionManagerObject(SqlInfo si,String prefix,String name, boolean isMask,
			SqlVar[] sv,SqlTable[] st,SqlFunction ... sf) {
		super(si,prefix,name,isMask,sv,st);
		// A null sf leaves an empty function list, because ManagerArray replaces a null array with
		// an empty one.
		this.mo = new ManagerObjects<SqlFunction>(sf, SqlFunction.class);
	}

	public void addFunction(SqlFunction f) throws SQLExistsException {
		mo.add(f);
	}

	public void delFunction(SqlFunction f) {
		mo.del(f);
	}

	public SqlFunction getFunction(int ind) throws SQLNotExistsException {
		return mo.get(ind);
	}

	public SqlFunction getFunction(String name) throws SQLNotExistsException {
		return mo.get(name);
	}

	public int getFunctionIndex(String name) throws SQLNotExistsException {
		return mo.getIndexOf(name);
	}

	public SqlFunction[] getFunctions() {
		return mo.getAll();
	}

	public int getFunctionSize() {
		return mo.getSize();
	}

}
