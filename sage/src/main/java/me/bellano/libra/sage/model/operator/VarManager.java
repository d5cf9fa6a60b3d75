/*
 * Contract for holding SqlVar objects. Adding a duplicate throws SQLExistsException, and failed
 * lookups throw SQLNotExistsException.
 */
package me.bellano.libra.sage.model.operator;

import me.bellano.libra.sage.model.SqlVar;

public interface VarManager {

	public void addVar(SqlVar var) throws SQLExistsException;

	public void delVar(SqlVar var);

	public SqlVar getVar(int ind) throws SQLNotExistsException;

	public SqlVar getVar(String name) throws SQLNotExistsException;

	public int getVarIndex(String name) throws SQLNotExistsException;

	public SqlVar[] getVars();

	public int getVarSize();

}
