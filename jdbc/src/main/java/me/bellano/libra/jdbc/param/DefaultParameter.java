/*
 * Binds an Object[] of values to a PreparedStatement by position, using a parallel array of JDBC
 * type codes.
 */
package me.bellano.libra.jdbc.param;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import me.bellano.libra.jdbc.JdbcAccessException;

public class DefaultParameter implements Parameter<Object[]> {

	private final int[] types;

	public DefaultParameter() {
		this(new int[0]);
	}

	public DefaultParameter(int[] types) {
		this.types = types;
	}

	@Override
	public void handle(PreparedStatement statement, Object[] params) throws JdbcAccessException {
		try {
			// Types and values must pair one-to-one, so a length mismatch is rejected before
			// anything is bound.
			if (types.length != params.length) {
				throw new JdbcAccessException("参数个数不匹配！");
			}
			for (int i = 0; i < params.length; i++) {
				Object value = params[i];
				// Nulls go through setNull so the driver still gets the declared SQL type. JDBC
				// positions are 1-based, hence i + 1.
				if (value == null) {
					statement.setNull(i + 1, types[i]);
				} else {
					statement.setObject(i + 1, params[i], types[i]);
				}
			}
		} catch (SQLException e) {
			throw new JdbcAccessException("参数设置：" + Arrays.toString(params), e);
		}
	}

}
