/*
 * Contract for running SQL with a parameter of type P on a connection supplied by the caller,
 * producing a T.
 */
package me.bellano.libra.jdbc.query;

import java.sql.Connection;

import me.bellano.libra.jdbc.JdbcAccessException;

public interface SqlQuery<T, P> {
	T query(Connection conn, String sql, P p) throws JdbcAccessException;
}
