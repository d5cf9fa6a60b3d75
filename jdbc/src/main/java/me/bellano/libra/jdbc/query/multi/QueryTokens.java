/*
 * Chains several token queries into one SqlQuery: z runs first, then each of ys in order, then x,
 * and the last result is returned. Each step gets its own argument, or the previous step's result
 * when its argument is null.
 */
package me.bellano.libra.jdbc.query.multi;

import java.sql.Connection;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.query.SqlQuery;

public class QueryTokens<T, P> implements SqlQuery<T, P> {
	/**
	 * Holds the running value of the chain as an untyped Object, starting with the caller's
	 * argument.
	 */
	private static class Q {
		@SuppressWarnings("unchecked")
		private <P> P getResult() {
			return (P) p;
		}

		private Object p = null;

		private Q(final Object p) {
			this.p = p;
		}

		@SuppressWarnings("unchecked")
		private <T, P> Q query(final Connection conn,
				final QueryToken<T, P> token) throws JdbcAccessException {
			// A null token argument means the result of the previous step flows in, so z with a
			// null argument receives the p given to query.
			p = token.query().query(conn, token.sql(),
					token.p() == null ? (P) getResult() : token.p());
			return this;
		}
	}

	private QueryToken<T, ?> x;
	private QueryToken<?, ?>[] ys;
	private QueryToken<?, P> z;

	public QueryTokens(final QueryToken<T, ?> x, final QueryToken<?, ?>[] ys,
			final QueryToken<?, P> z) {
		this.x = x;
		this.ys = ys;
		this.z = z;
	}

	@Override
	public T query(final Connection conn, final String sql, final P p)
			throws JdbcAccessException {
		// The outer sql parameter is never used; each token supplies its own SQL.
		Q q = new Q(p).query(conn, z);
		for (final QueryToken<?, ?> y : ys)
			q = q.query(conn, y);
		// x runs last, so its result type T is what the chain returns.
		q = q.query(conn, x);
		return q.getResult();
	}
}
