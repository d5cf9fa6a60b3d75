package me.bellano.libra.sage.core.result;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A handler that starts reading at row offset, counted from 1; 1 or less is the first row.
 */
public abstract class AbstractResultHandler<T> implements ResultHandler<T> {

	private final int offset;

	protected AbstractResultHandler(int offset) {
		this.offset = offset < 1 ? 1 : offset;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Moves past the rows before offset; false when the result ends first.
	 */
	protected boolean skip(ResultSet rs) throws SQLException {
		for (int i = 1; i < offset; i++) {
			if (!rs.next())
				return false;
		}
		return true;
	}
}
