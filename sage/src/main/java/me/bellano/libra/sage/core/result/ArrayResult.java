package me.bellano.libra.sage.core.result;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The first row as an array; null when there is no row.
 */
public class ArrayResult<T> implements ResultHandler<T[]> {

	private final Class<T> cls;

	public ArrayResult(Class<T> cls) {
		this.cls = cls;
	}

	@Override
	public T[] handle(ResultSet rs) throws SQLException {
		return rs.next() ? ArrayListResult.row(rs, cls) : null;
	}
}
