/*
 * Maps only the first row through the ResultMap and returns null when there are no rows.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.jdbc.JdbcAccessException;

public class ScalarResult<T> extends AbstractResult<T, T> {

	public ScalarResult(final ResultMap<T> rm) {
		super(rm);
	}

	@Override
	public T handle(final ResultSet rs) {
		try {
			if (!rs.next())
				return null;
			// The row number given to the mapper is always 1.
			return handle(rs,1);
		} catch (final SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

	@Override
	public int max() {
		// A fixed value of 2, whatever the mapper.
		return 2;
	}

}
