/*
 * Turns a whole ResultSet into a single value of type T.
 */
package me.bellano.libra.jdbc.result;

import java.sql.ResultSet;

import me.bellano.libra.jdbc.JdbcAccessException;

public interface Result<T> {

	T handle(ResultSet rs) throws JdbcAccessException;

}
