package me.bellano.libra.sage.core.query;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work done on a caller's connection; JdbcSupport.queryCore runs it in one transaction.
 */
public interface SqlQuery<T> {
	T query(Connection conn) throws SQLException;
}
