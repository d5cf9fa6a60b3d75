/*
 * Returns column 1 of the current row whatever index is given, and all other columns are ignored.
 */
package me.bellano.libra.jdbc.result;

import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.jdbc.JdbcAccessException;

public class ScalarResultMap implements ResultMap<Object> {

	@Override
	public Object handle(ResultSet rs, int index) throws JdbcAccessException {
		try {
			return rs.getObject(1);
		} catch (SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

}
