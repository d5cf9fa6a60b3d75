/*
 * Maps the rows from a 1-based offset onward into a LinkedList, each through the supplied
 * ResultMap along with its 1-based row number.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import me.bellano.libra.jdbc.JdbcAccessException;

public class ListResult<T> extends AbstractResult<List<T>, T> {
	private final int offset;
	private final int max;

	/**
	 * An offset below 1 becomes 1; offset 3 with size 5 gives max 7, and size 0 gives max 0.
	 */
	public ListResult(final ResultMap<T> rm, int offset, final int size) {
		super(rm);
		if(offset<1)
			offset=1;
		this.offset = offset;
		if (size <= 0)
			max = 0;
		else
			max = offset + size - 1;
	}

	@Override
	public List<T> handle(final ResultSet rs) {
		final List<T> list = new LinkedList<T>();
		try {
			int i = 1;
			// Skips offset-1 rows and returns an empty list if the data ends first.
			for (; i < offset; i++) {
				if (!rs.next())
					return list;
			}
			i = offset;
			// Reads every remaining row; max is not consulted here.
			while (rs.next())
				list.add(handle(rs, i++));
			return list;
		} catch (final SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

	@Override
	public int max() {
		return max;
	}
}
