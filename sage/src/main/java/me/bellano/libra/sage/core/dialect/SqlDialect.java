/*
 * Declares what a database dialect supplies. It builds SQL text for creating, deleting, querying,
 * inserting and updating tables, and for functions, procedures and databases. It also gives names
 * with the dialect's prefixes, converts between SqlVarType, type names and int SQL type codes, and
 * returns metadata handlers that list existing tables, functions and procedures. The catalog
 * methods act on a caller's Connection, and the rest take model objects and return text or
 * handlers.
 */
package me.bellano.libra.sage.core.dialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import me.bellano.libra.sage.core.dialect.query.QueryCondition;
import me.bellano.libra.sage.core.dialect.query.QueryVar;
import me.bellano.libra.sage.core.result.MetaDataResultHandler;
import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlProcedure;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlType;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.SqlVarType;
import me.bellano.libra.sage.model.format.FormatSql;
import me.bellano.libra.sage.model.format.SqlFormatException;

/**
 * SQL方言：一种数据库的SQL文本、类型名称和目录操作
 */
public interface SqlDialect {

	public String executeFunc(SqlFunction sf);

	public String executeProc(SqlProcedure sp);

	public String getAdvancedQuerySql(SqlTable t, QueryVar[] select, QueryCondition where, Map<SqlTable, String> map,
			SqlVar[] group, SqlVar[] order, int limit, int start) throws SQLSyntaxException;

	public String getCreateDatabase(String database);

	public String getCreateFunctionSql(SqlFunction sf) throws SqlFormatException;

	public String getCreateProcedureSql(SqlProcedure sp) throws SqlFormatException;

	public String getCreateTableSql(SqlTable st) throws SqlFormatException;

	public String getCurrentCatalog(Connection conn) throws SQLException;

	public String getDatabaseProductName();

	/**
	 * SqlServerDialect answers this from conn.getCatalog().
	 */
	public String getDefaultCatalog(Connection conn) throws SQLException;

	public String getDeleteByNames(SqlTable t, SqlVar[] names);

	public String getDeleteDatabase(String database);

	public String getDeleteFunctionSql(SqlFunction sf);

	public String getDeleteProcedureSql(SqlProcedure sp);

	public String getDeleteTableSql(SqlTable st);

	/**
	 * The Dialect constant's name in lower case, as sage XML files name it.
	 */
	public String getDialectName();

	public FormatSql getFormat();

	public String getInsert(SqlTable t);

	public String getQueryAll(SqlTable t);

	public String getQueryByNames(SqlTable t, SqlVar[] names);

	/**
	 * The returned handler both picks the metadata ResultSet and reads it, in the way
	 * MetaDataQuery runs it.
	 */
	public MetaDataResultHandler<List<String>> getQueryFunctions(String defaultCatalog);

	public MetaDataResultHandler<List<String>> getQueryProcedures(String defaultCatalog);

	public MetaDataResultHandler<List<String>> getQueryTables(String[] types, String defaultCatalog);

	public String getTableName(SqlTable t);

	public String getUpdate(SqlTable t, SqlVar[] v, SqlVar[] key);

	public String getVarName(SqlVar v);

	public boolean isAutoIncrement(SqlType st);

	public boolean isSupportAutoCreateDatabase();

	public void setCurrentCatalog(Connection conn, String cat) throws SQLException;

	/**
	 * MySqlDialect puts this before every object name in its CREATE statements.
	 */
	public String sqlPrefix();

	/**
	 * The two transfer overloads go opposite ways: an int type code becomes a SqlVarType, and a
	 * SqlVarType becomes a type name.
	 */
	public SqlVarType transfer(int sqlType);

	public String transfer(SqlVarType jdbcType);

	/**
	 * SqlServerDialect returns "@" here, the T-SQL marker for parameter names.
	 */
	public String varPrefix();
}
