/*
 * Runs a prepared select. It caps the rows, binds the constructor's parameter object through the
 * Parameter handler, passes the ResultSet to the Result handler, and returns what that handler
 * builds.
 */
package me.bellano.libra.jdbc.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.query.param.Parameter;
import me.bellano.libra.jdbc.query.result.Result;

public class Query<T, P>
		extends AbstractQuery<T, Parameter<P>, PreparedStatement> {

	private final P param;
	private final Result<T> r;

	public Query(Result<T> r, P p) {
		this.param = p;
		this.r = r;
	}

	@Override
	protected PreparedStatement createStatement(Connection conn, String sql) {
		try {
			return conn.prepareStatement(sql);
		} catch (SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

	@Override
	protected T query(PreparedStatement u, String sql, Parameter<P> p) {
		ResultSet rs = null;
		T t;
		try {
			// JDBC treats a maximum of 0 as no limit.
			u.setMaxRows(r.max());

			p.handle(u, param);

			rs = u.executeQuery();
			t = r.handle(rs);
		} catch (SQLException e) {
			throw new JdbcAccessException("执行语句:" + sql, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				throw new JdbcAccessException(e);
			}
		}
		return t;
	}

}
