/*
 * Runs one prepared statement as a batch. Each element of the constructor's collection is bound
 * through the Parameter handler, and all rows go to the database in a single executeBatch call.
 */
package me.bellano.libra.jdbc.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.query.param.Parameter;

public class Execute<P>
		extends AbstractExecute<Parameter<P>, PreparedStatement> {
	private final Collection<P> param;

	public Execute(Collection<P> param) {
		this.param = param;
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
	protected Void query(PreparedStatement u, String sql, Parameter<P> ps) {
		try {
			// A null collection is rejected. An empty one still calls executeBatch, with no rows.
			if (param == null) {
				throw new JdbcAccessException("无参数，故不执行！");
			}
			for (P p : param) {
				// Clearing first stops values bound for the previous row from carrying over when
				// the handler sets fewer parameters.
				u.clearParameters();
				ps.handle(u, p);
				u.addBatch();
			}
			u.executeBatch();
		} catch (SQLException e) {
			throw new JdbcAccessException("执行语句:" + sql, e);
		}
		return null;
	}

}
