/*
 * Collects argument rows for one stored procedure and runs them as a single batch. addTokens
 * checks that each row has as many values as the procedure has parameters before queuing it.
 * commit then sends the queued rows in insertion order, typed by the procedure's variables.
 */
package me.bellano.libra.sage.model.token;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.model.SqlProcedure;

public class ProcedureToken {

	private final SqlProcedure sp;
	private final Queue<Object[]> tokens = new LinkedList<Object[]>();
	
	public ProcedureToken(SqlProcedure sp) {
		this.sp = sp;
	}
	
	public ProcedureToken addTokens(Object... row) throws ParamNotMatchException {
		if (check(row)) {
			this.tokens.offer(row);
		} else {
			throw new ParamNotMatchException("参数" + Arrays.toString(row) + "不匹配当前Token");
		}
		return this;
	}
	
	private boolean check(Object[] row) {
		// Rejects a null row or a row of the wrong length; with 3 parameters only 3 values pass,
		// and null elements are allowed.
		return row != null && row.length == getParamSize();
	}
	
	public void commit() throws SQLException {
		// The queue is not cleared, so a second commit sends the same rows again.
		sp.getJdbcUtils().executeBatch(sp.execSql(), JdbcUtils.getTypes(sp.getVars()), tokens.toArray(new Object[][]{}));
	}
	
	public int getParamSize() {
		return sp.getVarSize();
	}

	public SqlProcedure getSqlProcedure() {
		return sp;
	}

	/**
	 * Returns the live queue, whose current contents are what commit sends.
	 */
	public Queue<Object[]> getTokens() {
		return tokens;
	}
	
}
