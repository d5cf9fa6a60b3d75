/*
 * Models a stored procedure: FunctionManagerObject supplies its input vars and tables, and this
 * class adds a body, output vars and a formatter. The dialect turns it into create, drop and call
 * statements. The call and load methods run the call statement through JdbcUtils with the input
 * vars and the given parameters, while commit and commitAll hand parameter sets to a
 * ProcedureToken.
 */
package me.bellano.libra.sage.model;

import java.sql.SQLException;
import java.util.List;

import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.model.format.DefaultFormat;
import me.bellano.libra.sage.model.format.FormatSql;
import me.bellano.libra.sage.model.format.SqlFormatException;
import me.bellano.libra.sage.model.object.FunctionManagerObject;
import me.bellano.libra.sage.model.object.SqlObjectType;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.SqlManager;
import me.bellano.libra.sage.model.token.ProcedureToken;

public class SqlProcedure extends FunctionManagerObject implements SqlManager{

	private final ManagerObjects<SqlVar> mo;

	private final String sql;
	
	private final FormatSql format;

	protected SqlProcedure(SqlInfo si, String prefix, String name, boolean isMask, SqlVar[] sv, SqlTable[] st, SqlFunction[] sf, String sql, SqlVar... out) {
		super(si, prefix, name, isMask, sv, st, sf);
		mo = new ManagerObjects<SqlVar>(out, SqlVar.class);
		this.sql = sql;
		// The formatter is bound to the dialect present at construction and to this procedure;
		// getFormatSql uses it to rewrite the raw body.
		this.format =  new DefaultFormat(getJdbcUtils().getDialect(), this);
	}

	public <T> T call(Object ...param) throws SQLException{
		return getJdbcUtils().query(execSql(), JdbcUtils.getTypes(getVars()), param);
	}

	public Object[] callArray(Object ...param) throws SQLException{
		return getJdbcUtils().queryArray(execSql(), JdbcUtils.getTypes(getVars()), param);
	}

	public List<Object[]> callArrayList(int offset, int maxRows, Object ...param) throws SQLException{
		return getJdbcUtils().queryArrayList(execSql(), offset, maxRows, JdbcUtils.getTypes(getVars()), param);
	}

	public <T> List<T> callList(int offset, int maxRows, Object ...param) throws SQLException{
		return getJdbcUtils().queryList(execSql(), offset, maxRows, JdbcUtils.getTypes(getVars()), param);
	}

	/**
	 * 用于判断参数是否冗余或缺失
	 */
	public boolean checkParam(Object... param) {
		// Only the counts are compared and the values' types are not checked, so any two values
		// pass for two input vars.
		return param.length == getVars().length;
	}

	public void commit(Object ... param) throws SQLException {
		new ProcedureToken(this).addTokens(param).commit();
	}

	/**
	 * Every parameter array goes into one ProcedureToken and is sent by a single commit, whereas
	 * commit sends only one set.
	 */
	public <V> void commitAll(V[]... params) throws SQLException{
		ProcedureToken pt = new ProcedureToken(this);
		for(V[] param : params){
			pt.addTokens(param);
		}
		pt.commit();
	}

	@Override
	public void create() throws SQLException{
		getJdbcUtils().execute(getJdbcUtils().getDialect().getCreateProcedureSql(this));
	}

	@Override
	public void createIfNotExist() {
		// Any SQLException from create is discarded, so this never reports whether the procedure
		// was made.
		try {
			create();
		} catch (SQLException e) {
		}
	}

	@Override
	public void delete() throws SQLException{
		getJdbcUtils().execute(getJdbcUtils().getDialect().getDeleteProcedureSql(this));
	}

	public String execSql() {
		return getJdbcUtils().getDialect().executeProc(this);
	}

	public String getFormatSql() throws SqlFormatException {
		return format.format(sql);
	}

	public SqlVar[] getOutVars() {
		return mo.getAll();
	}

	public String getSql(){
		return sql;
	}

	@Override
	protected SqlObjectType getSqlObjectType() {
		return SqlObjectType.Procedure;
	}

	public <T> T load(Class<T> cls, Object... param)throws SQLException{
		// Asks loads for one row and takes the first element; if no row comes back, get(0) throws
		// IndexOutOfBoundsException.
		return loads(cls, 1, 1, param).get(0);
	}

	public <T> List<T> loads(Class<T> cls,int offset, int maxRows, Object... param)throws SQLException{
		// Rows are mapped onto cls through the output vars, so a procedure without them cannot be
		// loaded.
		if(getOutVars().length == 0){
			throw new SQLException("该存储过程"+getName()+"不能以此种方式执行");
		}
		return getJdbcUtils().loadList(execSql(), cls, getOutVars(), offset, maxRows, getVars(), param);
	}

	/**
	 * 设置方法的返回字段列表
	 * @param vs 返回字段列表
	 */
	public void setOutVars(SqlVar[] vs) {
		// Clearing first makes this a replacement rather than an append.
		mo.clear();
		mo.addAll(vs);
	}

}
