/*
 * Maps the current ResultSet row to a T, given that row's 1-based number.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;

import me.bellano.libra.jdbc.JdbcAccessException;

public interface ResultMap<T> {
	T handle(ResultSet rs, int index) throws JdbcAccessException;
}
