package me.bellano.libra.sage.core.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.sage.core.result.MetaDataResultHandler;

/**
 * Asks the handler for a ResultSet from the connection's metadata and hands it back to the same
 * handler.
 */
public class MetaDataQuery<T> implements SqlQuery<T> {

	private final MetaDataResultHandler<T> rh;

	public MetaDataQuery(MetaDataResultHandler<T> rh) {
		this.rh = rh;
	}

	@Override
	public T query(Connection conn) throws SQLException {
		ResultSet rs = rh.queryResultSet(conn.getMetaData());
		try {
			return rh.handle(rs);
		} finally {
			rs.close();
		}
	}
}
