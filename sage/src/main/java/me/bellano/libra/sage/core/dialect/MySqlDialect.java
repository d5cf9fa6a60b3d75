package me.bellano.libra.sage.core.dialect;

import java.sql.DatabaseMetaData;
import java.util.Map;

import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlProcedure;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.SqlVarType;
import me.bellano.libra.sage.model.format.SqlFormatException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;

/**
 * MySQL适用方言，MariaDB经MySQL驱动同样适用
 */
public class MySqlDialect extends AbstractDialect {

	protected MySqlDialect(String name) {
		super(name);
	}

	/**
	 * Clause that makes the auto-increment key generate its values.
	 */
	protected String autoIncrement() {
		return " AUTO_INCREMENT";
	}

	/**
	 * Text between a routine's head and its body.
	 */
	protected String as() {
		return "\n";
	}

	/**
	 * Two parameters and an INTEGER out var give "CREATE FUNCTION f(a INTEGER,b INTEGER) RETURNS
	 * INTEGER" followed by the formatted body.
	 */
	@Override
	public String getCreateFunctionSql(SqlFunction sf) throws SqlFormatException {
		return "CREATE FUNCTION " + sqlPrefix() + sf.toString() + params("", sf.getVars()) + " RETURNS "
				+ sf.getOutVar().getType().toString() + as() + sf.getFormatSql();
	}

	@Override
	public String getCreateProcedureSql(SqlProcedure sp) throws SqlFormatException {
		return "CREATE PROCEDURE " + sqlPrefix() + sp.toString() + params("", sp.getVars()) + as() + sp.getFormatSql();
	}

	/**
	 * Column clauses, then PRIMARY KEY, then one FOREIGN KEY clause for each foreign key.
	 */
	@Override
	public String getCreateTableSql(SqlTable st) throws SqlFormatException {
		String sql = "CREATE TABLE " + sqlPrefix() + st.toString() + "(\n\t";
		try {
			for (int i = 0; i < st.getVarSize(); i++)
				sql += (i > 0 ? ls : "") + var(st, i);
			if (st.getPrimaryKeys().length > 0)
				sql += ls + "PRIMARY KEY (" + names(st.getPrimaryKeys()) + ")";
			for (SqlVar v : st.getForeignKeys())
				sql += ls + "FOREIGN KEY (" + v.toString() + ") REFERENCES " + sqlPrefix()
						+ st.getForeignTable(v.getName()).toString() + "(" + st.getForeignKey(v.getName()).toString() + ")";
		} catch (SQLNotExistsException e) {
			throw new SqlFormatException("表格" + st.getName() + "结构有问题！创建语句生成出错！", e);
		}
		return sql + ")";
	}

	@Override
	public String getDialectName() {
		return "mysql";
	}

	/**
	 * The driver lists functions beside procedures; a function's row returns a result.
	 */
	@Override
	protected String getFunctionName(String function, String schema, int type) {
		return type == DatabaseMetaData.procedureReturnsResult ? function.toLowerCase() : null;
	}

	@Override
	protected String getProcedureName(String procedure, String schema, int type) {
		return type == DatabaseMetaData.procedureNoResult ? procedure.toLowerCase() : null;
	}

	@Override
	protected void initialTypeMap(Map<SqlVarType, String> jdbc) {
		jdbc.put(SqlVarType.CLOB, "LONGTEXT");
		jdbc.put(SqlVarType.LONGVARBINARY, "LONGBLOB");
		jdbc.put(SqlVarType.LONGVARCHAR, "TEXT");
	}

	@Override
	public boolean isSupportAutoCreateDatabase() {
		return true;
	}

	/**
	 * Column clause order is name, type, NOT NULL, UNIQUE, auto-increment, DEFAULT; the default is
	 * a quoted string literal.
	 */
	private String var(SqlTable st, int ind) throws SQLNotExistsException {
		SqlVar v = st.getVar(ind);
		String dv = v.getDefaultValue();
		return getVarName(v, st) + " " + type(v.getType()) + (st.isNotNull(v.getName()) ? " NOT NULL" : "")
				+ (st.isUnique(v.getName()) ? " UNIQUE" : "")
				+ (st.isAutoIncrement() && st.isKey(v.getName()) ? autoIncrement() : "")
				+ (dv == null ? "" : " DEFAULT " + SqlVar.valueOf(dv));
	}
}
