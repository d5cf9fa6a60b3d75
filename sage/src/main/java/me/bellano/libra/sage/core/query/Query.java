package me.bellano.libra.sage.core.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.sage.core.param.DefaultParamHandler;
import me.bellano.libra.sage.core.result.AbstractResultHandler;
import me.bellano.libra.sage.core.result.ResultHandler;

/**
 * Runs one prepared query with typed parameters and hands its ResultSet to the handler. maxRows of
 * 0 or less means no limit; a handler that skips rows up to an offset reads that many more.
 */
public class Query<T> extends AbstractQuery<T, PreparedStatement> {

	private final ResultHandler<T> rh;
	private final int maxRows;
	private final int[] types;
	private final Object[] params;

	public Query(String sql, ResultHandler<T> rh, int maxRows) {
		this(sql, rh, maxRows, null);
	}

	public Query(String sql, ResultHandler<T> rh, int maxRows, int[] types, Object... params) {
		super(sql);
		this.rh = rh;
		this.maxRows = maxRows;
		this.types = types;
		this.params = params;
	}

	@Override
	protected PreparedStatement createStatement(Connection conn) throws SQLException {
		return conn.prepareStatement(sql);
	}

	@Override
	protected T query(PreparedStatement ps) throws SQLException {
		if (maxRows > 0) {
			int skipped = rh instanceof AbstractResultHandler ? ((AbstractResultHandler<T>) rh).getOffset() - 1 : 0;
			ps.setMaxRows(maxRows + skipped);
		}
		if (params != null) {
			new DefaultParamHandler<PreparedStatement>().handle(ps, types, params);
		}
		ResultSet rs = ps.executeQuery();
		try {
			return rh.handle(rs);
		} finally {
			rs.close();
		}
	}
}
