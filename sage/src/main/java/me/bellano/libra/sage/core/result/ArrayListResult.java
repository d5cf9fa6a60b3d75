/*
 * Builds one typed array per row from offset on, through ScalarListResult's row loop. The column
 * index it is handed is ignored and every column is read.
 */
package me.bellano.libra.sage.core.result;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One array a row from row offset on, slot i - 1 holding column i.
 */
public class ArrayListResult<T> extends ScalarListResult<T[]> {

	@SuppressWarnings("unchecked")
	static <T> T[] row(ResultSet rs, Class<T> cls) throws SQLException {
		// The array length is the column count, so three columns give an array of three.
		T[] row = (T[]) Array.newInstance(cls, rs.getMetaData().getColumnCount());
		// cls.cast throws ClassCastException when a column's object isn't a cls, for example a
		// Long column read with String.class.
		for (int i = 0; i < row.length; i++)
			row[i] = cls.cast(rs.getObject(i + 1));
		return row;
	}

	private final Class<T> cls;

	public ArrayListResult(Class<T> cls, int offset) {
		super(offset);
		this.cls = cls;
	}

	@Override
	public T[] handle(ResultSet rs, int column) throws SQLException {
		return row(rs, cls);
	}
}
