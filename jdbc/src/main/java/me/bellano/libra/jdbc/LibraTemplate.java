/*
 * Thin facade over the inherited JDBC support. Each public method forwards SQL, JDBC type codes
 * and values to the superclass execute or query. On the way it wraps the type codes with
 * PARAMETER_DEFAULT and picks a result handler.
 */
package me.bellano.libra.jdbc;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import me.bellano.libra.jdbc.dialect.Dialect;
import me.bellano.libra.jdbc.result.Result;

public class LibraTemplate extends JdbcSupport {

	public LibraTemplate(DataSource ds) {
		super(ds);
	}

	public void execute(String sql, int[] types, Object[] param) throws JdbcAccessException {
		// Runs a single statement by wrapping its one parameter row in a one-element list, so it
		// shares the batch path.
		executeBatch(sql, types, Collections.singletonList(param));
	}

	public void executeBatch(String sql, int[] types, Collection<Object[]> params) throws JdbcAccessException {
		super.execute(sql, PARAMETER_DEFAULT(types), params);
	}

	@Override
	protected void initDao(DataSource ds, Dialect dialect) {

	}

	/**
	 * T is inferred from the caller's assignment, so a target type that does not match the
	 * returned value fails with ClassCastException.
	 */
	public <T> T query(String sql, int[] types, Object... param) throws JdbcAccessException, ClassCastException, NullPointerException {
		return query(sql, RESULT_SCALAR, types, param);
	}

	public <T> T query(String sql, Result<T> r, int[] types, Object... param) throws JdbcAccessException {
		return super.query(sql, PARAMETER_DEFAULT(types), r, param);
	}

	public Object[] queryArray(String sql, int[] types, Object... param) throws JdbcAccessException {
		return query(sql, RESULT_SCALAR_ARRAY, types, param);
	}

	public List<Object[]> queryArrayList(String sql, int[] types, Object... param) throws JdbcAccessException {
		return query(sql, RESULT_LIST_ARRAY, types, param);
	}

	public List<Object> queryList(String sql, int[] types, Object... param) throws JdbcAccessException {
		return query(sql, RESULT_LIST, types, param);
	}

}
