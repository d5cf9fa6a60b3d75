/*
 * Converts values of one type to another and back, either direction possibly failing.
 */
package me.bellano.libra.jdbc.query;

import me.bellano.libra.jdbc.JdbcAccessException;

public interface Transfer<V, T> {
	T query(V t) throws JdbcAccessException;

	V reverse(T t) throws JdbcAccessException;
}
