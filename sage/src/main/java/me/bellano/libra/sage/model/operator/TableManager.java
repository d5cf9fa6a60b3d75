/*
 * Contract for holding SqlTable objects. Adding a duplicate throws SQLExistsException, and lookups
 * that find nothing throw SQLNotExistsException.
 */
package me.bellano.libra.sage.model.operator;

import me.bellano.libra.sage.model.SqlTable;

public interface TableManager{

	public void addTable(SqlTable table) throws SQLExistsException;

	public void delTable(SqlTable table);

	public SqlTable getTable(int ind) throws SQLNotExistsException;

	public SqlTable getTable(String name) throws SQLNotExistsException;

	public int getTableIndex(String name) throws SQLNotExistsException;

	public SqlTable[] getTables();

	public int getTableSize();

}
