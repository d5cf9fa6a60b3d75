/*
 * Adds a list of SqlProcedure objects on top of the vars, tables and functions held by the parent
 * classes. Each ProcedureManager method hands to one ManagerObjects instance. Procedures are
 * matched by name regardless of case, duplicates are refused with SQLExistsException, and deleting
 * an absent procedure does nothing.
 */
package me.bellano.libra.sage.model.object;

import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlInfo;
import me.bellano.libra.sage.model.SqlProcedure;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.ProcedureManager;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;

public abstract class ProcedureManagerObject extends FunctionManagerObject
implements ProcedureManager {

	private final ManagerObjects<SqlProcedure> mo;

	protected ProcedureManagerObject(SqlInfo si, String prefix, String name,  boolean isMask,
			SqlVar[] sv,SqlTable[] st,SqlFunction[] sf,SqlProcedure ... sp) {
		// sv, st and sf are passed up the constructor chain, so each parent builds its own list
		// before the procedure list exists.
		super(si,prefix,name,isMask,sv,st,sf);
		this.mo = new ManagerObjects<SqlProcedure>(sp, SqlProcedure.class);
	}

	public void addProcedure(SqlProcedure p) throws SQLExistsException {
		mo.add(p);

	}

	public void delProcedure(SqlProcedure p) {
		mo.del(p);
	}

	public SqlProcedure getProcedure(int ind) throws SQLNotExistsException {
		return mo.get(ind);
	}

	public SqlProcedure getProcedure(String name) throws SQLNotExistsException {
		return mo.get(name);
	}

	public int getProcedureIndex(String name) throws SQLNotExistsException {
		return mo.getIndexOf(name);
	}

	public SqlProcedure[] getProcedures() {
		return mo.getAll();
	}

	public int getProcedureSize() {
		return mo.getSize();
	}
}
