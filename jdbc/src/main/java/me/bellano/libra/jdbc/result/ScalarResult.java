/*
 * Maps only the first row through the wrapped ResultMap and returns null when there are no rows.
 * Any further rows are left unread.
 */
package me.bellano.libra.jdbc.result;

import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.jdbc.JdbcAccessException;

public class ScalarResult<T> extends AbstractResult<T, T> {

	public ScalarResult(ResultMap<T> rm) {
		super(rm);
	}

	@Override
	public T handle(ResultSet rs) {
		try {
			if (!rs.next()) {
				return null;
			}
			return handle(rs, 1);
		} catch (SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

}
