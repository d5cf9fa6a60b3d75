/*
 * Collects every remaining row into a list, mapping each one through the wrapped ResultMap with a
 * 1-based row counter. A result with no rows gives an empty list.
 */
package me.bellano.libra.jdbc.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import me.bellano.libra.jdbc.JdbcAccessException;

public class ListResult<T> extends AbstractResult<List<T>, T> {

	public ListResult(ResultMap<T> rm) {
		super(rm);
	}

	@Override
	public List<T> handle(ResultSet rs) {
		List<T> list = new LinkedList<T>();
		int i = 1;
		try {
			while (rs.next()) {
				list.add(handle(rs, i++));
			}
			return list;
		} catch (SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

}
