/*
 * Strategy for binding a parameter object of type P onto a prepared statement.
 */
package me.bellano.libra.jdbc.param;

import java.sql.PreparedStatement;

import me.bellano.libra.jdbc.JdbcAccessException;

/**
 * 参数处理器
 * 
 */
public interface Parameter<P> {

	void handle(PreparedStatement statement, P params) throws JdbcAccessException;

}
