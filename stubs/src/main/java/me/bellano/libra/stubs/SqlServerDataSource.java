package me.bellano.libra.stubs;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for a SQL Server data source, which these machines can't have: an H2 database in its
 * MSSQLServer mode with lower-case identifiers, whose connections' metadata report the product
 * name "Microsoft SQL Server". Everything else is H2's own.
 */
public class SqlServerDataSource implements DataSource {

	private final JdbcDataSource h2 = new JdbcDataSource();

	/**
	 * @param name the in-memory database, which is also the catalog connections report
	 */
	public SqlServerDataSource(String name) {
		h2.setURL("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
	}

	@SuppressWarnings("unchecked")
	private static <T> T wrap(T target, Class<T> type, String method, Object answer) {
		InvocationHandler h = (proxy, m, args) -> {
			if (m.getName().equals(method) && m.getParameterCount() == 0)
				return answer;
			try {
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}

	@Override
	public Connection getConnection() throws SQLException {
		Connection conn = h2.getConnection();
		DatabaseMetaData md = wrap(conn.getMetaData(), DatabaseMetaData.class, "getDatabaseProductName", "Microsoft SQL Server");
		return wrap(conn, Connection.class, "getMetaData", md);
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return getConnection();
	}

	@Override
	public PrintWriter getLogWriter() {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
	}

	@Override
	public void setLoginTimeout(int seconds) {
	}

	@Override
	public int getLoginTimeout() {
		return 0;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("not a wrapper");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
