/*
 * Binds an Object[] onto statement placeholders in array order, each with the SQL type at the same
 * index of types.
 */
package me.bellano.libra.jdbc.query.param;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.dialect.Dialect;
import me.bellano.libra.jdbc.dialect.type.AbstractSettingObject;

public class DefaultParameter extends AbstractSettingObject implements
		Parameter<Object[]> {
	private final int[] types;

	/**
	 * With an empty types array, only a zero-length values array gets past the count check.
	 */
	public DefaultParameter(final Dialect dialect) {
		this(new int[0], dialect);
	}

	public DefaultParameter(final int[] types, final Dialect dialect) {
		super(dialect);
		this.types = types;
	}

	@Override
	public void handle(final PreparedStatement statement, final Object[] values)
			throws JdbcAccessException {
		try {
			// JdbcAccessException is unchecked, so this mismatch error passes through the
			// SQLException catch unchanged.
			if (types.length != values.length)
				throw new JdbcAccessException("参数个数不匹配！");
			for (int i = 0; i < values.length; i++) {
				// Placeholders are 1-based: with types {VARCHAR, INTEGER} and values {"a", 1}, "a"
				// goes to index 1 and 1 to index 2.
				super.setObject(statement, i + 1, types[i], values[i]);
			}
		} catch (final SQLException e) {
			// The message lists every value, to show which binding failed.
			throw new JdbcAccessException("参数设置：" + Arrays.toString(values), e);
		}
	}

}
