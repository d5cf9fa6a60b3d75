/*
 * Models a user-defined function: an output variable, the raw SQL body, and a DefaultFormat bound
 * to the connection's dialect. create and delete execute dialect-generated DDL. execute runs the
 * dialect's call SQL with parameters whose count matches the declared variables.
 */
package me.bellano.libra.sage.model;

import java.sql.SQLException;

import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.model.format.DefaultFormat;
import me.bellano.libra.sage.model.format.FormatSql;
import me.bellano.libra.sage.model.format.SqlFormatException;
import me.bellano.libra.sage.model.object.SqlObjectType;
import me.bellano.libra.sage.model.object.TableManagerObject;
import me.bellano.libra.sage.model.operator.SqlManager;

/**
 * {@linkplain SqlFunction }是一个自定义函数<br/>
 * 工程领域的自定义函数是一段SQL脚本或SQL表达式
 */
public class SqlFunction extends TableManagerObject implements SqlManager  {
	private final SqlVar out;
	private final String sql;
	private final FormatSql format;

	protected SqlFunction(SqlInfo info, String prefix, String name, boolean isMask, SqlVar[] vars, SqlTable[] tables, SqlVar out,
			String sql) {
		super(info, prefix, name, isMask, vars, tables);
		this.out = out;
		// The formatter is bound to the dialect in effect when the function is constructed.
		this.format = new DefaultFormat(getJdbcUtils().getDialect(), this);
		this.sql = sql;
	}

	@Override
	public void create() throws SQLException {
		getJdbcUtils().execute(getJdbcUtils().getDialect().getCreateFunctionSql(this));
	}

	@Override
	public void createIfNotExist() {
		// Every SQLException from create is discarded, including failures that have nothing to do
		// with the function already existing.
		try {
			create();
		} catch (SQLException e) {
			
		}
	}

	@Override
	public void delete() throws SQLException {
		getJdbcUtils().execute(getJdbcUtils().getDialect().getDeleteFunctionSql(this));
	}
	
	public String execSql() {
		return getJdbcUtils().getDialect().executeFunc(this);
	}

	public <T, V> T execute(V... param) throws SQLException {
		// The argument count is checked before any SQL runs.
		if (param.length != super.getVarSize()) {
			throw new SQLException("参数个数不匹配！");
		}
		// Parameter types come from the declared variables in order; the result is returned as T
		// without any check.
		return getJdbcUtils().query(execSql(), JdbcUtils.getTypes(super.getVars()), param);
	}

	public String getFormatSql() throws SqlFormatException {
		// The stored body stays raw, and formatting runs on each call.
		return format.format(this.sql);
	}

	public SqlVar getOutVar() {
		return out;
	}

	public String getSql() {
		return sql;
	}

	@Override
	protected SqlObjectType getSqlObjectType() {
		return SqlObjectType.Function;
	}
}
