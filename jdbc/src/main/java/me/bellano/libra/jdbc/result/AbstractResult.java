/*
 * Base for result handlers that pass per-row mapping to a wrapped ResultMap, so subclasses only
 * decide how rows are walked and collected.
 */
package me.bellano.libra.jdbc.result;

import java.sql.ResultSet;

import me.bellano.libra.jdbc.JdbcAccessException;

/**
 * 结果处理器基类，单行映射委托给给定的 ResultMap
 * 
 */
public abstract class AbstractResult<T, P> implements Result<T>, ResultMap<P> {

	private final ResultMap<P> rm;

	protected AbstractResult(ResultMap<P> rm) {
		this.rm = rm;
	}

	@Override
	public P handle(ResultSet rs, int index) throws JdbcAccessException {
		return rm.handle(rs, index);
	}

}
