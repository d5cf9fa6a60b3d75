/*
 * Models one column: a name with its SqlType, plus an optional default value of its own that
 * overrides the type's default.
 */
package me.bellano.libra.sage.model;

import me.bellano.libra.sage.model.object.AbstractSql;
import me.bellano.libra.sage.model.object.SqlObjectType;

/**
 * 模型的字段
 *
 */
public class SqlVar extends AbstractSql{

	public static Object valueOf(Object value){
		if(value instanceof String){
			// 转义单引号，生成SQL字符串字面量
			return "'"+((String) value).replace("'", "''")+"'";
		}
		// Values that aren't Strings, null included, are returned as they are; a String such as
		// O'Brien comes back as 'O''Brien'.
		return value;
	}

	private final SqlType st;

	private final String defaultvalue;

	public SqlVar(SqlType st, String defaultvalue, SqlInfo si, String name, boolean isMask){
		super(si, null, name, isMask);
		this.st = st;
		this.defaultvalue = defaultvalue;
	}

	public String getDefaultValue() {
		return defaultvalue == null ? st.getDefaultValue() : defaultvalue;
	}

	@Override
	public String getId() {
		String d = "";
		// Only this column's own default is included: age with type index 3 and default 0 gives
		// age(3,'0'), and without a default gives age(3).
		if(defaultvalue != null)d += ",'"+defaultvalue+"'";
		return getName()+"("+st.getIndex()+d+")";
	}

	@Override
	@Deprecated
	public String getPrefix() {
		return "";
	}

	@Override
	protected SqlObjectType getSqlObjectType() {
		return SqlObjectType.Var;
	}

	public SqlType getType() {
		return st;
	}

}
