/*
 * Maps the current row to an Object[] holding every column in order, and the index argument is
 * ignored.
 */
package me.bellano.libra.jdbc.result;

import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.jdbc.JdbcAccessException;

public class ArrayResultMap implements ResultMap<Object[]> {

	@Override
	public Object[] handle(ResultSet rs, int index) throws JdbcAccessException {
		try {
			// The column count is read from the metadata on each call, so the array size always
			// matches the query's columns.
			Object[] res = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 1; i <= res.length; i++) {
				res[i - 1] = rs.getObject(i);
			}
			return res;
		} catch (SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

}
