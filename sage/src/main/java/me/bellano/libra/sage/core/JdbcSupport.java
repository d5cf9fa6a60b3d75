/*
 * Wraps a DataSource so that every operation runs on its own connection inside one transaction.
 * queryCore gets a connection, switches it to the default catalog, runs the SqlQuery with
 * auto-commit off, then commits or rolls back and closes it. The first connection picks the
 * SqlDialect from the database product name. The dialect then handles catalog switching, database
 * creation and the metadata queries. The constructor checks the catalog name and at once runs
 * initDao through queryCore, giving subclasses one hook on a ready connection.
 */
package me.bellano.libra.sage.core;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import me.bellano.libra.sage.core.dialect.Dialect;
import me.bellano.libra.sage.core.dialect.SqlDialect;
import me.bellano.libra.sage.core.query.AbstractExecute;
import me.bellano.libra.sage.core.query.AbstractQuery;
import me.bellano.libra.sage.core.query.Execute;
import me.bellano.libra.sage.core.query.Executes;
import me.bellano.libra.sage.core.query.MetaDataQuery;
import me.bellano.libra.sage.core.query.SqlQuery;
import me.bellano.libra.sage.core.result.MetaDataResultHandler;
import me.bellano.libra.sage.core.result.ScalarListResult;

public abstract class JdbcSupport {

	/**
	 * Lets the public createDatabase run the private one inside queryCore's transaction; it
	 * returns 1 whether or not a database was actually created.
	 */
	private class CreateDatabase implements SqlQuery<Integer> {
		private final String database;

		CreateDatabase(String db) {
			database = db;
		}

		@Override
		public Integer query(Connection conn) throws SQLException {
			createDatabase(conn, database);
			return 1;
		}

	}

	private class InitialDao implements SqlQuery<Void> {

		@Override
		public Void query(Connection conn) throws SQLException {
			initDao(conn);
			return null;
		}

	}

	/**
	 * super(1) passes 1 as the ScalarListResult offset, the same argument queryList forwards as
	 * its offset.
	 */
	private class QueryCatalogs extends ScalarListResult<String> implements
			MetaDataResultHandler<List<String>> {

		public QueryCatalogs() {
			super(1);
		}

		@Override
		public ResultSet queryResultSet(DatabaseMetaData metadata)
				throws SQLException {
			return metadata.getCatalogs();
		}

	}

	private QueryCatalogs qc = new QueryCatalogs();

	/**
	 * Used by the private createDatabase, which lists catalogs on a connection already open rather
	 * than through queryCore.
	 */
	private MetaDataQuery<List<String>> mdq = new MetaDataQuery<>(qc);

	private AtomicInteger connections = new AtomicInteger();
	private final DataSource ds;

	/**
	 * Passing this as the database means no catalog was given: it fails the name pattern,
	 * setDefaultCatalog accepts it without storing it, and the first connection then takes the
	 * dialect's default catalog.
	 */
	public static final String NULL = "1234567890";
	private String defaultCatalog;

	/**
	 * Stays null until the first connection is obtained, which the constructor forces, so
	 * getTables, getFunctions and getProcedures can call it before their own queryCore.
	 */
	private SqlDialect dialect = null;

	protected JdbcSupport(DataSource ds) {
		this(ds, NULL);
	}

	/***
	 * 
	 * @param ds
	 *            数据源
	 * @param database
	 *            数据库名称（默认连接的数据库如果不存在那么会自动创建此数据库）
	 */
	protected JdbcSupport(DataSource ds, String database) {
		this.ds = ds;
		setDefaultCatalog(database);
		try {
			// This first connection fixes the dialect and the default catalog, and creates the
			// database if needed; a failure becomes a RuntimeException, so no instance exists
			// without a dialect.
			queryCore(new InitialDao());
		} catch (SQLException e) {
			throw new RuntimeException("数据源连接有问题！" + '\n' + ds, e);
		}

	}

	private void checkAndSetCatalog(Connection conn) throws SQLException {
		if (getDefaultCatalog() == null)
			defaultCatalog = dialect.getDefaultCatalog(conn);
		String cat = dialect.getCurrentCatalog(conn);
		// A failed switch is retried once after creating the database, and only when the dialect
		// supports auto-creation; a second failure propagates.
		if (cat == null || !cat.equals(getDefaultCatalog())) {
			try {
				dialect.setCurrentCatalog(conn, getDefaultCatalog());
			} catch (SQLException e) {
				if (dialect.isSupportAutoCreateDatabase()) {
					createDatabase(conn, getDefaultCatalog());
					dialect.setCurrentCatalog(conn, getDefaultCatalog());
				} else
					throw e;
			}
		}
	}

	/**
	 * Swallows a failing close, so it never replaces the exception already being thrown in
	 * queryCore or getConnection.
	 */
	private void closeConnection(Connection conn) throws SQLException {
		try {
			conn.close();
		} catch (SQLException e) {
			System.out.println("已关闭");
		}
	}

	private void createDatabase(Connection conn, String database)
			throws SQLException {
		List<String> cs = mdq.query(conn);
		// Exact, case-sensitive match against the catalog list; the dialect's CREATE statement
		// runs only when the name is absent.
		if (!cs.contains(database)) {
			System.out.println("数据库不存在，故自动创建" + database);
			new Execute(dialect.getCreateDatabase(database)).query(conn);

		}
	}

	public void createDatabase(String database) throws SQLException {
		queryCore(new CreateDatabase(database));
	}

	protected <S> void execute(AbstractExecute<S> exe) throws SQLException {
		queryCore(exe);
	}

	public void executeBatchs(String... sql) throws SQLException {
		queryCore(new Executes(sql));
	}

	/**
	 * Counts connections obtained so far; it only ever increases, since closing does not decrement
	 * it.
	 */
	public int get() {
		return connections.get();
	}

	public List<String> getCatalogs() {

		try {
			return queryMetaData(qc);
		} catch (SQLException e) {
			throw new RuntimeException("数据库列表获取出错！", e);
		}

	}

	private Connection getConnection() throws SQLException {
		Connection conn = getPureConnection();
		try {
			checkAndSetCatalog(conn);
		} catch (SQLException e) {
			// The connection goes back before the failure is passed on.
			closeConnection(conn);
			throw e;
		}
		return conn;
	}

	public String getDefaultCatalog() {
		return defaultCatalog;
	}

	public SqlDialect getDialect() {
		return dialect;
	}

	public List<String> getFunctions() throws SQLException {
		return queryMetaData(dialect.getQueryFunctions(getDefaultCatalog()));
	}

	public List<String> getProcedures() throws SQLException {
		return queryMetaData(dialect.getQueryProcedures(getDefaultCatalog()));
	}

	private Connection getPureConnection() throws SQLException {
		Connection conn = ds.getConnection();
		if (conn == null)
			throw new SQLException("当前状态获取Connection失败！");
		if (dialect == null) {
			dialect = Dialect.getDialect(conn.getMetaData()
					.getDatabaseProductName()).getSqlDialect();
		}
		// Incremented only after a non-null connection has been obtained and the dialect resolved.
		connections.getAndIncrement();
		return conn;
	}

	public List<String> getTables() throws SQLException {
		return getTables(new String[] { "TABLE" });
	}

	public List<String> getTables(String[] types) throws SQLException {
		return queryMetaData(dialect.getQueryTables(types, getDefaultCatalog()));
	}

	protected void initDao(Connection conn) throws SQLException {
	}

	protected <T, S> T query(AbstractQuery<T, S> exe) throws SQLException {
		return queryCore(exe);
	}

	protected <T> T queryCore(SqlQuery<T> exe) throws SQLException {
		Connection conn = getConnection();
		try {
			conn.setAutoCommit(false);
			T t = exe.query(conn);
			conn.commit();
			return t;
		} catch (SQLException e) {
			// Undoes the partial work of exe before the error reaches the caller; the finally
			// block still closes the connection.
			conn.rollback();
			throw e;
		} finally {
			closeConnection(conn);
		}

	}

	public <T> T queryMetaData(MetaDataResultHandler<T> exe) throws SQLException {
		return queryCore(new MetaDataQuery<T>(exe));
	}

	protected void setDefaultCatalog(String defaultCatalog) {
		// Valid names start with a letter or underscore followed by up to 127 letters, digits or
		// underscores, 1 to 128 characters in all: "my_db" is stored, while "1db" or null throws
		// NullPointerException.
		if (defaultCatalog == null
				|| !defaultCatalog.matches("[_a-zA-Z][_0-9a-zA-Z]{0,127}"))
			if (defaultCatalog != null && defaultCatalog.equals(NULL))
				defaultCatalog = null;
			else

				throw new NullPointerException("数据库名称<" + defaultCatalog
						+ ">不符合要求!");
		else
			this.defaultCatalog = defaultCatalog;
	}
}
