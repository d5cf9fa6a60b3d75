/*
 * Runs a script of semicolon-separated SQL statements through a plain Statement as a single batch.
 * When the batch fails, the error message names the statement that failed.
 */
package me.bellano.libra.jdbc.query;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import me.bellano.libra.jdbc.JdbcAccessException;

public class Executes
		extends AbstractExecute<Void, Statement> {

	@Override
	protected Statement createStatement(Connection conn, String sql) {
		try {
			return conn.createStatement();
		} catch (SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

	@Override
	protected Void query(Statement u, String sql, Void p) {
		String statement = null;
		try {
			if (sql.indexOf(';') < sql.length()) {
				// StringTokenizer skips empty tokens between consecutive semicolons, and tokens
				// that are blank after trim are not batched.
				StringTokenizer st = new StringTokenizer(sql, ";");
				while (st.hasMoreTokens()) {
					statement = st.nextToken().trim();
					if (!statement.isEmpty()) {
						u.addBatch(statement);
					}
				}
				try {
					u.executeBatch();
				} catch (BatchUpdateException e) {
					// find the statement that failed, for the error message
					int[] counts = e.getUpdateCounts();
					// Finds the first EXECUTE_FAILED count at index i, then re-tokenises and
					// counts only non-empty statements to recover the i-th one. For "a; ;b;c" with
					// counts [1, EXECUTE_FAILED], i=1 skips the blank token and selects "b". If no
					// count is EXECUTE_FAILED, statement keeps the last statement batched.
					for (int i = 0; i < counts.length; i++) {
						if (counts[i] == Statement.EXECUTE_FAILED) {
							st = new StringTokenizer(sql, ";");
							int j = 0;
							while (st.hasMoreTokens()) {
								statement = st.nextToken().trim();
								if (statement.isEmpty()) {
									continue;
								}
								if (j++ == i) {
									break;
								}
							}
							break;
						}
					}
					// Rethrown so the outer catch wraps it with the failed statement.
					throw e;
				}
			} else {
				statement = sql;
				u.executeUpdate(sql);
			}
		} catch (SQLException e) {
			throw new JdbcAccessException("执行语句:" + statement, e);
		}
		return null;
	}

}
