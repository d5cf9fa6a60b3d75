/*
 * Bundles an SqlQuery with its SQL text and argument so that QueryTokens can run several of them
 * as one chain.
 */
package me.bellano.libra.jdbc.query.multi;

import me.bellano.libra.jdbc.query.SqlQuery;

public class QueryToken<T, P> {
	private final SqlQuery<T, P> query;
	private final String sql;
	/**
	 * May be null, in which case QueryTokens passes in the previous step's result instead.
	 */
	private final P p;

	public QueryToken(final SqlQuery<T, P> query, final String sql,
			final P p) {
		this.query = query;
		this.sql = sql;
		this.p = p;
	}

	public P p() {
		return p;
	}

	public SqlQuery<T, P> query() {
		return query;
	}

	public String sql() {
		return sql;
	}

}
