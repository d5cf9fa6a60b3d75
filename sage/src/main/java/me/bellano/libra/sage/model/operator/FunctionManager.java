/*
 * Contract for holding SqlFunction objects. Adding a duplicate throws SQLExistsException, and
 * index or name lookups that find nothing throw SQLNotExistsException.
 */
package me.bellano.libra.sage.model.operator;

import me.bellano.libra.sage.model.SqlFunction;

public interface FunctionManager{

	public void addFunction(SqlFunction f) throws SQLExistsException;

	public void delFunction(SqlFunction f);

	public SqlFunction getFunction(int ind) throws SQLNotExistsException;

	public SqlFunction getFunction(String name) throws SQLNotExistsException;

	public int getFunctionIndex(String name) throws SQLNotExistsException;

	public SqlFunction[] getFunctions();

	public int getFunctionSize();

}
