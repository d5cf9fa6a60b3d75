/*
 * Binds a value of type P onto the placeholders of a PreparedStatement.
 */
package me.bellano.libra.jdbc.query.param;

import java.sql.PreparedStatement;

import me.bellano.libra.jdbc.JdbcAccessException;

public interface Parameter<P> {
	void handle(PreparedStatement statement, P param)
			throws JdbcAccessException;
}
