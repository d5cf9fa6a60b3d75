/*
 * Lets a Result delegate row mapping to a supplied ResultMap, so subclasses only decide which rows
 * to walk.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;

import me.bellano.libra.jdbc.JdbcAccessException;

public abstract class AbstractResult<T, P> implements Result<T>,
		ResultMap<P> {
	private final ResultMap<P> rm;

	protected AbstractResult(final ResultMap<P> rm) {
		this.rm = rm;
	}

	@Override
	public P handle(final ResultSet rs, final int index)
			throws JdbcAccessException {
		// Passes through the index given by the subclass unchanged.
		return rm.handle(rs, index);
	}
}
