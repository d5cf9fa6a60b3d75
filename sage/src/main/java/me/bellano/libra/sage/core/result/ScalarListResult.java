package me.bellano.libra.sage.core.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * One value a row from row offset on, read by handle(rs, column). A subclass that returns null
 * there leaves the row out.
 */
public class ScalarListResult<T> extends AbstractResultHandler<List<T>> {

	private final int column;

	public ScalarListResult(int offset) {
		this(1, offset);
	}

	public ScalarListResult(int column, int offset) {
		super(offset);
		this.column = column;
	}

	@Override
	public List<T> handle(ResultSet rs) throws SQLException {
		List<T> list = new LinkedList<T>();
		if (skip(rs)) {
			while (rs.next()) {
				T t = handle(rs, column);
				if (t != null)
					list.add(t);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public T handle(ResultSet rs, int column) throws SQLException {
		return (T) rs.getObject(column);
	}
}
