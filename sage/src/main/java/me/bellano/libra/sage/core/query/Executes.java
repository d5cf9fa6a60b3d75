/*
 * Runs the given statements in order on one Statement that AbstractQuery creates and closes. The
 * first failure stops the rest and is rethrown naming that statement, while sql holds the whole
 * array's text, such as "[a, b]", for AbstractQuery's message.
 */
package me.bellano.libra.sage.core.query;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Runs each statement in turn through one plain Statement.
 */
public class Executes extends AbstractExecute<Statement> {

	private final String[] sqls;

	public Executes(String... sql) {
		super(Arrays.toString(sql));
		this.sqls = sql;
	}

	@Override
	protected Statement createStatement(Connection conn) throws SQLException {
		return conn.createStatement();
	}

	@Override
	protected Void query(Statement s) throws SQLException {
		for (String sql : sqls) {
			try {
				s.execute(sql);
			} catch (SQLException e) {
				throw new SQLException("执行语句:" + sql, e);
			}
		}
		return null;
	}
}
