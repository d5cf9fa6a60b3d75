/*
 * Contract for holding SqlProcedure objects. Adding a duplicate throws SQLExistsException, and an
 * index or name lookup that finds nothing throws SQLNotExistsException.
 */
package me.bellano.libra.sage.model.operator;

import me.bellano.libra.sage.model.SqlProcedure;

public interface ProcedureManager{

	public void addProcedure(SqlProcedure p) throws SQLExistsException;

	public void delProcedure(SqlProcedure p);

	public SqlProcedure getProcedure(int ind) throws SQLNotExistsException;

	public SqlProcedure getProcedure(String name) throws SQLNotExistsException;

	public int getProcedureIndex(String name) throws SQLNotExistsException;

	public SqlProcedure[] getProcedures();

	public int getProcedureSize();

}
