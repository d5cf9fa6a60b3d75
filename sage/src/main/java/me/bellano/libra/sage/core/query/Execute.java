package me.bellano.libra.sage.core.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import me.bellano.libra.sage.core.param.DefaultParamHandler;

/**
 * Runs one prepared statement, once per parameter row as a batch. A null row array runs it once
 * without parameters; an empty one runs nothing.
 */
public class Execute extends AbstractExecute<PreparedStatement> {

	private final int[] types;
	private final Object[][] rows;

	public Execute(String sql) {
		this(sql, null, null);
	}

	public Execute(String sql, int[] types, Object[][] rows) {
		super(sql);
		this.types = types;
		this.rows = rows;
	}

	@Override
	protected PreparedStatement createStatement(Connection conn) throws SQLException {
		return conn.prepareStatement(sql);
	}

	@Override
	protected Void query(PreparedStatement ps) throws SQLException {
		if (rows == null) {
			ps.execute();
			return null;
		}
		DefaultParamHandler<PreparedStatement> ph = new DefaultParamHandler<PreparedStatement>();
		for (Object[] row : rows) {
			ps.clearParameters();
			ph.handle(ps, types, row);
			ps.addBatch();
		}
		ps.executeBatch();
		return null;
	}
}
