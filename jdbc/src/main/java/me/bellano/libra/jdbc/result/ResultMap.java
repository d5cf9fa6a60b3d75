/*
 * Maps the row the ResultSet is positioned on, with index being the caller's row number.
 */
package me.bellano.libra.jdbc.result;

import java.sql.ResultSet;

import me.bellano.libra.jdbc.JdbcAccessException;

/**
 * 结果集处理器
 * 
 */
public interface ResultMap<T> {

	T handle(ResultSet rs, int index) throws JdbcAccessException;

}
