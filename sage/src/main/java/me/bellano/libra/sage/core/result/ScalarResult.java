package me.bellano.libra.sage.core.result;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The first column of the first row; null when there is no row.
 */
public class ScalarResult<T> implements ResultHandler<T> {

	@SuppressWarnings("unchecked")
	@Override
	public T handle(ResultSet rs) throws SQLException {
		return rs.next() ? (T) rs.getObject(1) : null;
	}
}
