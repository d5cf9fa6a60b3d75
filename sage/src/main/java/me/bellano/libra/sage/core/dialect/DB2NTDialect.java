/*
 * Adapts the shared SQL builders to DB2, where the catalog is handled as a schema. The current
 * schema is read with VALUES CURRENT SCHEMA and changed with SET SCHEMA, and the default one is
 * the connection's user name. Table, function and procedure names come from queries on the SYSIBM
 * catalog tables for one schema, bound uppercased and returned lowercased, instead of from JDBC
 * metadata. CREATE statements for tables, functions and procedures are built here, with column
 * definitions from var and type names from initialTypeMap.
 */
package me.bellano.libra.sage.core.dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import me.bellano.libra.sage.core.result.MetaDataResultHandler;
import me.bellano.libra.sage.core.result.ScalarListResult;
import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlProcedure;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.SqlVarType;
import me.bellano.libra.sage.model.format.SqlFormatException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;

/**
 * DB2适用方言
 * 
 * 注意：部分方法在DB2可能会有一些不合标准的地方。
 */
public class DB2NTDialect extends AbstractDialect {

	/**
	 * Selects routines of type 'F' in one schema that are not cast functions and have ORIGIN 'Q'.
	 */
	private class Db2QueryFunctions extends ScalarListResult<String> implements MetaDataResultHandler<List<String>> {
		private final String defaultCatalog;

		Db2QueryFunctions(String defaultCatalog) {
			super(1, 1);
			this.defaultCatalog = defaultCatalog;
		}

		@Override
		public String handle(ResultSet rs, int column) throws SQLException {
			return super.handle(rs, column).toLowerCase();
		}

		@Override
		public ResultSet queryResultSet(DatabaseMetaData metadata) throws SQLException {
			PreparedStatement ps = metadata.getConnection().prepareStatement(
					"SELECT ROUTINENAME FROM SYSIBM.SYSROUTINES WHERE ROUTINETYPE='F' AND CAST_FUNCTION='N' AND ORIGIN='Q' AND ROUTINESCHEMA=?");
			// DB2 stores unquoted schema names uppercase, so the schema is uppercased before
			// binding; a null defaultCatalog throws NullPointerException here.
			ps.setString(1, defaultCatalog.toUpperCase());
			return ps.executeQuery();
		}
	}

	/**
	 * Runs the same catalog query as the function handler, limited to routine type 'P'.
	 */
	private class Db2QueryProcedures extends ScalarListResult<String> implements MetaDataResultHandler<List<String>> {

		private final String defaultCatalog;

		private Db2QueryProcedures(String defaultCatalog) {
			super(1, 1);
			this.defaultCatalog = defaultCatalog;
		}

		@Override
		public String handle(ResultSet rs, int column) throws SQLException {
			return super.handle(rs, column).toLowerCase();
		}

		@Override
		public ResultSet queryResultSet(DatabaseMetaData metadata) throws SQLException {
			PreparedStatement ps = metadata.getConnection().prepareStatement(
					"SELECT ROUTINENAME FROM SYSIBM.SYSROUTINES WHERE ROUTINETYPE='P' AND ORIGIN='Q' AND ROUTINESCHEMA=?");
			ps.setString(1, defaultCatalog.toUpperCase());
			return ps.executeQuery();
		}
	}

	/**
	 * Lists the names of tables of TYPE 'T' whose creator is the given schema.
	 */
	private class Db2QueryTables extends ScalarListResult<String> implements MetaDataResultHandler<List<String>> {
		private final String defaultCatalog;

		Db2QueryTables(String[] types, String defaultCatalog) {
			super(1, 1);
			this.defaultCatalog = defaultCatalog;
		}

		@Override
		public String handle(ResultSet rs, int column) throws SQLException {
			return super.handle(rs, column).toLowerCase();
		}

		@Override
		public ResultSet queryResultSet(DatabaseMetaData metadata) throws SQLException {
			PreparedStatement ps = metadata.getConnection()
					.prepareStatement("SELECT NAME FROM SYSIBM.SYSTABLES WHERE TYPE='T' AND CREATOR=?");
			ps.setString(1, defaultCatalog.toUpperCase());
			return ps.executeQuery();
		}
	}

	// XXX 本类尚未完善，还不具备使用的基本条件。

	protected DB2NTDialect(String name) {
		super(name);
	}

	/**
	 * Two parameters and an INTEGER out var give "CREATE FUNCTION f(a INTEGER,b INTEGER) RETURNS
	 * INTEGER LANGUAGE SQL" followed by the formatted body.
	 */
	@Override
	public String getCreateFunctionSql(SqlFunction sf) throws SqlFormatException {
		return "CREATE FUNCTION " + sqlPrefix() + sf.toString() + params("", sf.getVars()) + " RETURNS "
				+ sf.getOutVar().getType().toString() + " LANGUAGE SQL\n" + sf.getFormatSql();
	}

	/**
	 * Every parameter is an input: "CREATE PROCEDURE p(IN a INTEGER) LANGUAGE SQL" followed by the
	 * formatted body.
	 */
	@Override
	public String getCreateProcedureSql(SqlProcedure sp) throws SqlFormatException {
		return "CREATE PROCEDURE " + sqlPrefix() + sp.toString() + params("IN ", sp.getVars()) + " LANGUAGE SQL\n"
				+ sp.getFormatSql();
	}

	@Override
	public String getCreateTableSql(SqlTable st) throws SqlFormatException {
		// A table t with columns id and name and key id gives "CREATE TABLE t(\nid
		// INTEGER,\n\tname VARCHAR(20),\n\tCONSTRAINT t_id PRIMARY KEY (id))", followed by one
		// FOREIGN KEY clause per foreign key.
		String sql = "CREATE TABLE " + sqlPrefix() + st.toString() + "(\n";
		try {
			// Column 0 is written without a separator, so ls appears only between definitions.
			sql += var(st, 0);
			for (int i = 1; i < st.getVarSize(); i++)
				sql += ls + var(st, i);
			SqlVar[] key = st.getPrimaryKeys();
			if (key.length > 0) {
				// 主键
				sql += ls + "CONSTRAINT " + st.toString() + "_id PRIMARY KEY (" + key[0].toString();
				for (int i = 1; i < key.length; i++)
					sql += "," + key[i].toString();
				sql += ")";
			}
			key = st.getForeignKeys();
			// Each foreign key column references the column given by getForeignKey in the table
			// given by getForeignTable.
			for (int i = 0; i < key.length; i++)
				sql += ls + "FOREIGN KEY (" + key[i].toString() + ") REFERENCES " + st.getForeignTable(key[i].getName()).toString() + "("
						+ st.getForeignKey(key[i].getName()).toString() + ")";
		} catch (SQLNotExistsException e) {
			// 几乎不可能发生
			throw new SqlFormatException("表格" + st.getName() + "结构有问题！创建语句生成出错！", e);
		}
		return sql + ")";
	}

	@Override
	public String getCurrentCatalog(Connection conn) throws SQLException {
		// The current schema stands in for the catalog here.
		return query("VALUES CURRENT SCHEMA", conn);
	}

	@Override
	public String getDefaultCatalog(Connection conn) throws SQLException {
		// 此方法不妥，应该取得用户的默认Scheme
		return conn.getMetaData().getUserName();
	}

	@Override
	public String getDialectName() {
		return "db2nt";
	}

	@Override
	@Deprecated
	protected String getFunctionName(String function, String schema, int type) {
		return null;
	}

	@Override
	@Deprecated
	protected String getProcedureName(String procedure, String schema, int type) {
		// XXX 此方法并未使用，故此处直接返回null
		return null;
	}

	@Override
	public MetaDataResultHandler<List<String>> getQueryFunctions(String defaultCatalog) {
		return new Db2QueryFunctions(defaultCatalog);
	}

	@Override
	public MetaDataResultHandler<List<String>> getQueryProcedures(String defaultCatalog) {
		return new Db2QueryProcedures(defaultCatalog);
	}

	@Override
	public MetaDataResultHandler<List<String>> getQueryTables(String[] types, String defaultCatalog) {
		return new Db2QueryTables(types, defaultCatalog);
	}

	@Override
	protected void initialTypeMap(Map<SqlVarType, String> jdbc) {
		// DB2JDBC类型
		jdbc.put(SqlVarType.ARRAY, "BLOB");
		jdbc.put(SqlVarType.BINARY, "CHAR(n) FOR BIT DATA");
		jdbc.put(SqlVarType.BIT, "SMALLINT");
		jdbc.put(SqlVarType.BOOLEAN, "SMALLINT");
		jdbc.put(SqlVarType.FLOAT, "DOUBLE");
		jdbc.put(SqlVarType.JAVA_OBJECT, "BLOB");
		jdbc.put(SqlVarType.LONGVARBINARY, "LONG VARCHAR FOR BIT DATA");
		jdbc.put(SqlVarType.LONGVARCHAR, "LONG VARCHAR");
		jdbc.put(SqlVarType.NULL, "LONG VARCHAR FOR BIT DATA");
		jdbc.put(SqlVarType.NUMERIC, "DECIMAL");
		jdbc.put(SqlVarType.OTHER, "BLOB");
		jdbc.put(SqlVarType.STRUCT, "BLOB");
		jdbc.put(SqlVarType.TINYINT, "SMALLINT");
		jdbc.put(SqlVarType.VARBINARY, "VARCHAR(n) FOR BIT DATA");
	}

	@Override
	public boolean isSupportAutoCreateDatabase() {
		return false;
	}

	@Override
	public void setCurrentCatalog(Connection conn, String cat) throws SQLException {
		// cat goes into the statement unquoted, so it must be a plain schema identifier.
		execute("SET SCHEMA " + cat, conn);
	}

	private String var(SqlTable st, int ind) throws SQLNotExistsException {
		// Clauses follow a fixed order: name, type, NOT NULL, UNIQUE, identity, DEFAULT; a
		// non-null VARCHAR(20) column with default x gives "name VARCHAR(20) NOT NULL DEFAULT
		// 'x'". Defaults are always single-quoted, so 0 becomes '0'.
		SqlVar v = st.getVar(ind);
		String dv = v.getDefaultValue();
		return getVarName(v, st) + " " + type(v.getType()) + (st.isNotNull(v.getName()) ?

				" NOT NULL" : "") + (st.isUnique(v.getName()) ? " UNIQUE" : "") + (

						// 自增字段必须设置为主键
						(st.isAutoIncrement() && st.isKey(v.getName())) ? " GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)" : "")
				+ (dv == null ? "" : " DEFAULT '" + dv + "'");
	}
}
