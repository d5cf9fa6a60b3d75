package me.bellano.libra.sage.core.dialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlVarType;

/**
 * SQL Server适用方言（T-SQL）：参数带@，自增用IDENTITY，以TOP代替LIMIT
 */
public class SqlServerDialect extends MySqlDialect {

	protected SqlServerDialect(String name) {
		super(name);
	}

	@Override
	protected String as() {
		return "\nAS\n";
	}

	@Override
	protected String autoIncrement() {
		return " IDENTITY(1,1)";
	}

	/**
	 * A scalar function is called through its schema: "SELECT dbo.f(?);".
	 */
	@Override
	public String executeFunc(SqlFunction sf) {
		return super.executeFunc(sf).replaceFirst("^SELECT ", "SELECT dbo.");
	}

	/**
	 * The rows LIMIT would keep are taken with TOP: "SELECT TOP 10 * FROM t".
	 */
	@Override
	protected String limit(String sql, int rows) {
		return sql.replaceFirst("^SELECT ", "SELECT TOP " + rows + " ");
	}

	/**
	 * SQL Server URLs carry the database as a property, so it comes from the connection.
	 */
	@Override
	public String getDefaultCatalog(Connection conn) throws SQLException {
		return conn.getCatalog();
	}

	@Override
	public String getDialectName() {
		return "sqlserver";
	}

	/**
	 * The driver names a function "f;0" and a procedure "p;1".
	 */
	@Override
	protected String getFunctionName(String function, String schema, int type) {
		return function.endsWith(";0") ? function.substring(0, function.length() - 2).toLowerCase() : null;
	}

	@Override
	protected String getProcedureName(String procedure, String schema, int type) {
		return procedure.endsWith(";1") ? procedure.substring(0, procedure.length() - 2).toLowerCase() : null;
	}

	@Override
	protected void initialTypeMap(Map<SqlVarType, String> jdbc) {
		jdbc.put(SqlVarType.BOOLEAN, "BIT");
		jdbc.put(SqlVarType.CLOB, "VARCHAR(MAX)");
		jdbc.put(SqlVarType.DOUBLE, "FLOAT");
		jdbc.put(SqlVarType.LONGVARCHAR, "TEXT");
		jdbc.put(SqlVarType.TIMESTAMP, "DATETIME2");
	}

	@Override
	public String varPrefix() {
		return "@";
	}
}
