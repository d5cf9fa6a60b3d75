/*
 * Creates a statement through the subclass, runs the subclass query on it, and closes the
 * statement in a finally block however the work ends.
 */
package me.bellano.libra.jdbc.query;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import me.bellano.libra.jdbc.JdbcAccessException;

public abstract class AbstractQuery<T, P, U extends Statement>
		implements SqlQuery<T, P> {

	protected abstract U createStatement(Connection conn, String sql);

	public T query(Connection conn, String sql, P p)
			throws JdbcAccessException {
		U u = createStatement(conn, sql);
		T t;
		try {
			t = query(u, sql, p);
		} finally {
			try {
				u.close();
			} catch (SQLException e) {
				throw new JdbcAccessException(e);
			}
		}
		return t;
	}

	protected abstract T query(U u, String sql, P p);
}
