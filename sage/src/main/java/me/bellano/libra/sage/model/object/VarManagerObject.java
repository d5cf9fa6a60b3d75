/*
 * Keeps this object's SqlVar list in a ManagerObjects whose key comes from getVarId instead of the
 * var's own name. Subclasses can therefore change how vars are identified. Duplicate checks, name
 * lookups and deletes all use that same key.
 */
package me.bellano.libra.sage.model.object;

import me.bellano.libra.sage.model.SqlInfo;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.operator.VarManager;

/**
 * 所有管理Var的类的基类
 */
public abstract class VarManagerObject extends AbstractSql
implements VarManager {
	private final ManagerObjects<SqlVar> mo;

	protected VarManagerObject(SqlInfo si,String prefix,String name,  boolean isMask,
			SqlVar ... sv) {
		super(si,prefix,name,isMask);
		// The anonymous subclass sends key lookups to getVarId, so an override in a subclass takes
		// effect for every add, get and del.
		mo = new ManagerObjects<SqlVar>(sv, SqlVar.class){
			@Override
			protected String getName(SqlVar t) {
				return VarManagerObject.this.getVarId(t);
			}
		};
	}

	public void addVar(SqlVar v) throws SQLExistsException {
		mo.add(v);
	}

	public void delVar(SqlVar v) {
		mo.del(v);
	}

	public SqlVar getVar(int ind) throws SQLNotExistsException {
		return mo.get(ind);
	}

	public SqlVar getVar(String name) throws SQLNotExistsException {
		return mo.get(name);
	}

	/**
	 * By default a var's key is its name. Keys are compared ignoring case, so "Id" and "id" clash.
	 */
	protected String getVarId(SqlVar v){
		return v.getName();
	}

	public int getVarIndex(String name) throws SQLNotExistsException {
		return mo.getIndexOf(name);
	}

	public SqlVar[] getVars() {
		return mo.getAll();
	}

	public int getVarSize() {
		return mo.getSize();
	}
}
