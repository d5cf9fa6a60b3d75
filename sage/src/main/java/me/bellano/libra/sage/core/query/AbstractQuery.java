package me.bellano.libra.sage.core.query;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Template: creates the statement S for sql, runs the subclass query on it and always closes it. The
 * connection stays open for the caller.
 */
public abstract class AbstractQuery<T, S> implements SqlQuery<T> {

	protected final String sql;

	protected AbstractQuery(String sql) {
		this.sql = sql;
	}

	protected abstract S createStatement(Connection conn) throws SQLException;

	protected abstract T query(S s) throws SQLException;

	/**
	 * A failure is rethrown with the statement text in its message.
	 */
	@Override
	public T query(Connection conn) throws SQLException {
		S s = createStatement(conn);
		try {
			return query(s);
		} catch (SQLException e) {
			throw new SQLException("执行语句:" + sql, e);
		} finally {
			if (s instanceof Statement)
				((Statement) s).close();
		}
	}
}
