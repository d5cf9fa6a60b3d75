/*
 * Builds SQL text for tables, functions and procedures, and supplies metadata handlers that list
 * table, function and procedure names. Subclasses fill the JDBC type map through initialTypeMap,
 * which the constructor calls, and supply getFunctionName and getProcedureName, which the function
 * and procedure handlers call once per row. Generated statements use ? placeholders in column
 * order. The where and set helpers share one clause builder, so an UPDATE binds SET values before
 * key values. Most statements put table and routine names behind sqlPrefix and parameters behind
 * varPrefix; both are empty here, so overriding them changes those names.
 */
package me.bellano.libra.sage.core.dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bellano.libra.sage.core.dialect.query.ConstQueryVar;
import me.bellano.libra.sage.core.dialect.query.QueryCondition;
import me.bellano.libra.sage.core.dialect.query.QueryVar;
import me.bellano.libra.sage.core.query.Execute;
import me.bellano.libra.sage.core.query.Query;
import me.bellano.libra.sage.core.result.MetaDataResultHandler;
import me.bellano.libra.sage.core.result.ScalarListResult;
import me.bellano.libra.sage.core.result.ScalarResult;
import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlProcedure;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlType;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.SqlVarType;
import me.bellano.libra.sage.model.format.BeautyFormat;
import me.bellano.libra.sage.model.format.FormatSql;

/**
 * 基本的SQL方言类型，一般的SQL应该会用到的操作这里都有
 */
public abstract class AbstractDialect implements SqlDialect {

	/**
	 * Separator placed between column definitions in a generated CREATE TABLE, putting each
	 * definition on its own tab-indented line.
	 */
	protected final static String ls = ",\n\t";
	private final String name;

	/**
	 * Lists routine names from JDBC procedure metadata in the given catalog; each name goes
	 * through the dialect's getFunctionName together with the row's schema and type.
	 */
	private class QueryFunctions extends ScalarListResult<String> implements MetaDataResultHandler<List<String>> {

		private final String defaultCatalog;

		QueryFunctions(String defaultCatalog) {
			super(3, 1);
			this.defaultCatalog = defaultCatalog;
		}

		/**
		 * In a JDBC procedure metadata row, column 2 is the schema and column 8 the routine type;
		 * both are handed to the subclass hook along with the name read by the base handler.
		 */
		@Override
		public String handle(ResultSet rs, int column) throws SQLException {
			// 参数：catalog; schema; FUNCTION_NAME; REMARKS; FUNCTION_TYPE; SPECIFIC_NAME;
			return getFunctionName(super.handle(rs, column), rs.getString(2), rs.getInt(8));
		}

		/**
		 * Null schema and name patterns leave the search narrowed only by catalog, so every
		 * routine in the catalog comes back.
		 */
		@Override
		public ResultSet queryResultSet(DatabaseMetaData metadata) throws SQLException {
			return metadata.getProcedures(defaultCatalog, null, null);
		}
	}

	/**
	 * Runs the same metadata query as the function handler, but sends each name through
	 * getProcedureName.
	 */
	private class QueryProcedures extends ScalarListResult<String> implements MetaDataResultHandler<List<String>> {

		private String defaultCatalog;

		QueryProcedures(String defaultCatalog) {
			super(3, 1);
			this.defaultCatalog = defaultCatalog;
		}

		@Override
		public String handle(ResultSet rs, int column) throws SQLException {
			// MySQL中，参数为：catalog; procedure_schem; PROCEDURE_NAME; PROCEDURE_TYPE;
			// 只需要PROCEDURE_NAME参数即可
			return getProcedureName(super.handle(rs, column), rs.getString(2), rs.getInt(8));
		}

		@Override
		public ResultSet queryResultSet(DatabaseMetaData metadata) throws SQLException {
			return metadata.getProcedures(defaultCatalog, null, null);
		}
	}

	/**
	 * Lists table names in the given catalog, filtered by the given table types and returned
	 * lowercased.
	 */
	private class QueryTables extends ScalarListResult<String> implements MetaDataResultHandler<List<String>> {

		private String[] types;
		private final String defaultCatalog;

		QueryTables(String[] types, String defaultCatalog) {
			super(3, 1);
			this.defaultCatalog = defaultCatalog;
			this.types = types;
		}

		@Override
		public String handle(ResultSet rs, int column) throws SQLException {
			// MySQL中，参数为：catalog; schema; TABLE_NAME, TABLE_TYPE;
			// 只需要TABLE_NAME参数即可
			return super.handle(rs, column).toLowerCase();
		}

		/**
		 * Under JDBC, a null types array applies no table-type filter.
		 */
		@Override
		public ResultSet queryResultSet(DatabaseMetaData metadata) throws SQLException {
			return metadata.getTables(defaultCatalog, null, null, types);
		}

	}

	/**
	 * JDBC type codes that isAutoIncrement accepts; any other code is refused.
	 */
	private static final Collection<Integer> auto_increment;
	/**
	 * Dialect type names keyed by SqlVarType and filled by the subclass; a type absent here is
	 * written under its enum name.
	 */
	private final Map<SqlVarType, String> jdbc = new LinkedHashMap<SqlVarType, String>();
	/**
	 * Reverse lookup from type text to SqlVarType: every enum name is put first, then each dialect
	 * name, so a dialect name equal to an enum name ends up mapped to the dialect's key.
	 */
	private final Map<String, SqlVarType> fjdbc = new LinkedHashMap<String, SqlVarType>();

	static {
		auto_increment = new LinkedHashSet<Integer>();
		auto_increment.add(Types.BIGINT);
		auto_increment.add(Types.INTEGER);
		auto_increment.add(Types.NUMERIC);
	}

	/**
	 * Group 1 is the subprotocol after "jdbc:", group 2 the identifier right after the first slash
	 * that follows the host part; the pattern is case-sensitive, so a name starting with an
	 * uppercase letter does not match.
	 */
	private static final Pattern url = Pattern.compile("jdbc\\:([_a-z][_0-9a-z]*)\\:\\/\\/[^/]+?\\/([_a-z][_0-9a-z]*)");

	/**
	 * initialTypeMap runs inside this constructor, before a subclass's own field initializers, so
	 * an implementation that read a subclass instance field would see its default value.
	 */
	protected AbstractDialect(String name) {
		for (SqlVarType svt : SqlVarType.values())
			fjdbc.put(svt.name(), svt);
		initialTypeMap(jdbc);
		for (SqlVarType svt : jdbc.keySet())
			fjdbc.put(jdbc.get(svt), svt);
		this.name = name;
	}

	/**
	 * Runs sql on conn through Execute; the DB2 dialect switches schema with it.
	 */
	protected void execute(String sql, Connection conn) throws SQLException {
		new Execute(sql).query(conn);
	}

	/**
	 * One placeholder per variable: three variables give "SELECT f(?,?,?);", and none gives
	 * "SELECT f();".
	 */
	@Override
	public String executeFunc(SqlFunction sf) {
		if (sf.getVarSize() == 0) {
			return "SELECT " + sqlPrefix() + sf.toString() + "();";
		} else {
			String marks = "";
			for (int i = 1; i < sf.getVarSize(); i++)
				marks += ",?";
			return "SELECT " + sqlPrefix() + sf.toString() + "(?" + marks + ");";
		}
	}

	/**
	 * Uses the JDBC call escape syntax: two variables give "{CALL p(?,?)}".
	 */
	@Override
	public String executeProc(SqlProcedure sp) {
		if (sp.getVarSize() == 0) {
			return "{CALL " + sqlPrefix() + sp.toString() + "()}";
		} else {
			String marks = "";
			for (int i = 1; i < sp.getVarSize(); i++)
				marks += ",?";
			return "{CALL " + sqlPrefix() + sp.toString() + "(?" + marks + ")}";
		}
	}

	/**
	 * A selected column's table must be t or a key of map, otherwise SQLSyntaxException. If select
	 * holds only constant columns, no FROM clause is built, e.g. "SELECT 1". A non-null select
	 * must have at least one entry. Each map value is written before its table name, so it carries
	 * the join text. group and order must not be null. A limit of 0 or less adds no LIMIT; otherwise
	 * LIMIT keeps the rows up to start + limit - 1, for the caller skips the rows before start.
	 */
	@Override
	public String getAdvancedQuerySql(SqlTable t, QueryVar[] select, QueryCondition where, Map<SqlTable, String> map, SqlVar[] group, SqlVar[] order,
			int limit, int start) throws SQLSyntaxException {

		// count holds the number of non-constant columns and decides whether a FROM clause is
		// needed.
		int count = 0;
		String sql = "";
		if (select != null) {
			for (QueryVar v : select) {
				if (v.getTable() != null && (v.getTable() != t && !map.containsKey(v.getTable())))
					throw new SQLSyntaxException(); // 无效的Table
				if (!(v instanceof ConstQueryVar))
					count++;
			}

			sql += "SELECT " + select[0].getText();
			for (int i = 1; i < select.length; i++)
				sql += "," + select[i].getText();
		} else {
			// NULL等同于全查询
			count++;
			sql += "SELECT *";
		}
		// With only constant columns, the where, group, order and limit arguments have no effect.
		if (count > 0) {
			sql += " FROM " + getTableName(t);
			for (SqlTable tt : map.keySet())
				sql += " " + map.get(tt) + " " + getTableName(tt);
			if (where != null)
				sql += " WHERE " + where.getText();
			// 注意此处的group模块相当于普通的查询
			// 这里应该声明select变量为分组代表变量
			if (group.length > 0)
				sql += " GROUP BY " + names(group);
			if (order.length > 0)
				sql += " ORDER BY " + names(order);
			// limit 10 with start 21 keeps 30 rows; start 0 or 1 keeps 10, because start is raised
			// to at least 1.
			if (limit > 0)
				sql = limit(sql, limit + Math.max(start, 1) - 1);
		}
		return sql;
	}

	@Override
	public String getCreateDatabase(String database) {
		return "CREATE DATABASE " + database;
	}

	@Override
	public String getCurrentCatalog(Connection conn) throws SQLException {
		return conn.getCatalog();
	}

	@Override
	public String getDatabaseProductName() {
		return name;
	}

	/**
	 * Reads the database name from the connection's URL with the url pattern; when nothing
	 * matches, an SQLException is thrown.
	 */
	@Override
	public String getDefaultCatalog(Connection conn) throws SQLException {
		Matcher m = url.matcher(conn.getMetaData().getURL());
		if (m.find())
			return m.group(2);
		else
			throw new SQLException("默认数据库未指定，且无法自动获取默认数据库名称");
	}

	@Override
	public String getDeleteByNames(SqlTable t, SqlVar[] names) {
		String sql = "DELETE FROM " + sqlPrefix() + t.toString();
		return sql + where(names);
	}

	@Override
	public String getDeleteDatabase(String database) {
		return "DROP DATABASE " + database;
	}

	@Override
	public String getDeleteFunctionSql(SqlFunction sf) {
		return "DROP FUNCTION " + sf.toString();
	}

	@Override
	public String getDeleteProcedureSql(SqlProcedure sp) {
		return "DROP PROCEDURE " + sp.toString();
	}

	@Override
	public String getDeleteTableSql(SqlTable st) {
		return "DROP TABLE " + st.toString();
	}

	@Override
	public FormatSql getFormat() {
		return new BeautyFormat();
	}

	protected abstract String getFunctionName(String function, String schema, int type);

	/**
	 * With auto-increment, primary key columns get no placeholder. Five columns with one key give
	 * four "?". The first "?" is always written. The non-key columns are then named explicitly, as
	 * the key takes no value: columns id (key), name and age give "INSERT INTO t (name,age)
	 * VALUES(?,?)".
	 */
	@Override
	public String getInsert(SqlTable t) {
		String sql = "INSERT INTO " + sqlPrefix() + t.toString();
		if (t.isAutoIncrement()) {
			// 自增时列出非主键的字段
			sql += " (";
			for (SqlVar v : t.getVars())
				if (!t.isKey(v.getName()))
					sql += v.toString() + ",";
			// Turns the trailing comma into the closing bracket: "(name,age," becomes
			// "(name,age)".
			sql = sql.replaceAll(",$", ")");
		}
		sql += " VALUES(?";
		int num = t.getVarSize();
		if (t.isAutoIncrement())
			num -= t.getPrimaryKeys().length;
		for (int i = 1; i < num; i++)
			sql += ",?";
		return sql + ")";
	}

	protected abstract String getProcedureName(String procedure, String schema, int type);

	@Override
	public String getQueryAll(SqlTable t) {
		return "SELECT * FROM " + sqlPrefix() + t.toString();
	}

	@Override
	public String getQueryByNames(SqlTable t, SqlVar[] names) {
		String sql = "SELECT * FROM " + sqlPrefix() + t.toString();
		return sql + where(names);
	}

	@Override
	public MetaDataResultHandler<List<String>> getQueryFunctions(String defaultCatalog) {
		return new QueryFunctions(defaultCatalog);
	}

	@Override
	public MetaDataResultHandler<List<String>> getQueryProcedures(String defaultCatalog) {
		return new QueryProcedures(defaultCatalog);
	}

	@Override
	public MetaDataResultHandler<List<String>> getQueryTables(String[] types, String defaultCatalog) {
		return new QueryTables(types, defaultCatalog);
	}

	@Override
	public String getTableName(SqlTable t) {
		return sqlPrefix() + t.toString();
	}

	/**
	 * v {name} with key {id} gives "UPDATE t SET name=?  WHERE id=? ", so SET values are bound
	 * before key values.
	 */
	@Override
	public String getUpdate(SqlTable t, SqlVar[] v, SqlVar[] key) {
		String sql = "UPDATE " + sqlPrefix() + t.toString();
		return sql + set(v) + where(key);
	}

	/**
	 * Used by params for routine parameters, so every parameter name carries varPrefix.
	 */
	@Override
	public String getVarName(SqlVar v) {
		return varPrefix() + v.toString();
	}

	/**
	 * Used for column definitions: when the table's isMask is true the variable's toString is
	 * written, otherwise its bare name.
	 */
	public String getVarName(SqlVar v, SqlTable t) {
		return t.isMask() ? v.toString() : v.getName();
	}

	protected abstract void initialTypeMap(Map<SqlVarType, String> jdbc);

	/**
	 * Only the JDBC type code is checked; length and the other attributes of st are ignored.
	 */
	@Override
	public boolean isAutoIncrement(SqlType st) {
		return auto_increment.contains(st.getJdbcType());
	}

	/**
	 * Names {a,b} with WHERE and AND give " WHERE a=? AND b=? ". An empty array gives an empty
	 * string, so callers append no clause.
	 */
	private String list(String head, String midfix, SqlVar[] names) {
		String sql = "";
		if (names.length == 0)
			return sql;
		sql += " " + head + " " + names[0].toString() + "=? ";
		for (int i = 1; i < names.length; i++)
			sql += midfix + " " + names[i].toString() + "=? ";
		return sql;
	}

	/**
	 * "(a INTEGER,b VARCHAR(20))", each name after mode ("IN " gives "(IN a INTEGER)") and with the
	 * dialect's variable prefix.
	 */
	protected String params(String mode, SqlVar[] vs) {
		String sql = "";
		for (SqlVar v : vs)
			sql += "," + mode + getVarName(v) + " " + v.getType().toString();
		// Removes the leading comma; an empty vs gives "()".
		return "(" + sql.replaceFirst("^,", "") + ")";
	}

	/**
	 * Keeps the first rows of the query: "SELECT * FROM t LIMIT 10".
	 */
	protected String limit(String sql, int rows) {
		return sql + " LIMIT " + rows;
	}

	/**
	 * Names joined by commas, e.g. "a,b".
	 */
	protected String names(SqlVar[] vs) {
		String sql = "";
		for (SqlVar v : vs)
			sql += "," + v.toString();
		return sql.replaceFirst("^,", "");
	}

	/**
	 * Runs sql on conn and returns what the Query produces with a ScalarResult; the DB2 dialect
	 * reads its current schema this way.
	 */
	protected String query(String sql, Connection conn) throws SQLException {
		return new Query<String>(sql, new ScalarResult<>(), 0).query(conn);
	}

	/**
	 * Names {a,b} give " SET a=? ,b=? ".
	 */
	private String set(SqlVar[] names) {
		return list("SET", ",", names);
	}

	@Override
	public void setCurrentCatalog(Connection conn, String cat) throws SQLException {
		conn.setCatalog(cat);
	}

	/**
	 * Prefixes the table and routine names written by the shared statement builders; it is empty
	 * here.
	 */
	@Override
	public String sqlPrefix() {
		return "";
	}

	/**
	 * Linear search on the enum index; an unknown code throws NullPointerException instead of
	 * returning null.
	 */
	@Override
	public SqlVarType transfer(int sqlType) {
		for (SqlVarType svt : SqlVarType.values())
			if (svt.getIndex() == sqlType)
				return svt;
		throw new NullPointerException("序号为" + sqlType + "的JDBC类型未找到！");
	}

	/**
	 * The dialect's name wins: with the DB2 map, BIT gives "SMALLINT", while INTEGER, which that
	 * map lacks, stays "INTEGER".
	 */
	@Override
	public String transfer(SqlVarType jdbcType) {
		if (jdbc.containsKey(jdbcType))
			return jdbc.get(jdbcType);
		else
			return jdbcType.name();
	}

	/**
	 * The type named through this dialect's own type map, with its length: a CLOB is
	 * "VARCHAR(MAX)" in SQL Server, a VARCHAR of 40 "VARCHAR(40)" in every dialect.
	 */
	protected String type(SqlType st) {
		// valueOf throws IllegalArgumentException when the stored JDBC name is not a SqlVarType
		// constant.
		String name = transfer(SqlVarType.valueOf(st.getJdbcName()));
		return st.hasLength() ? name + "(" + st.getLength() + ")" : name;
	}

	@Override
	public String varPrefix() {
		return "";
	}

	/**
	 * Joins the key columns with AND; the query, delete and update builders use it.
	 */
	private String where(SqlVar[] names) {
		return list("WHERE", "AND", names);
	}

}
