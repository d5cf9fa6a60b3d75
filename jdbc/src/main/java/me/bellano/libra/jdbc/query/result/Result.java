/*
 * Turns a whole ResultSet into a T and reports a row bound through max.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;

import me.bellano.libra.jdbc.JdbcAccessException;

public interface Result<T> {
	T handle(ResultSet rs) throws JdbcAccessException;

	int max();
}
