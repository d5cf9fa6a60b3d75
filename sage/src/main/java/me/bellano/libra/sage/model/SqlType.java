/*
 * Describes a column type: a SqlVarType, an optional length and default value, and an index. Its
 * SQL name comes from the current dialect through the SqlInfo's JdbcUtils, and toString, getId and
 * the comparison key are all built from that name.
 */
package me.bellano.libra.sage.model;

import me.bellano.libra.sage.model.object.SqlObject;

/**
 * 数据库细节实现，类内部使用，不应当在其他地方使用该类。
 *
 */
public class SqlType implements SqlObject{

	private final int length;

	private final String defaultvalue;

	private final SqlVarType type;
	
	private final int id;
	
	private final SqlInfo si;

	protected SqlType(SqlInfo si, SqlVarType type, int len, String def, int id){
		this.si = si;
		length = len;
		defaultvalue = def;
		if(type == null)throw new NullPointerException("SqlType必须指定。");
		this.type = type;
		this.id = id;
	}

	/**
	 * Compares the dialect name, the length where one is shown, and the default value, so types
	 * that differ only in index count as equal.
	 */
	public boolean equals(SqlType t){
		return key().equals(t.key());
	}

	public String getDefaultValue() {
		return defaultvalue;
	}

	@Override
	public String getId() {
		return toString()+","+defaultvalue;
	}

	public int getIndex(){
		return id;
	}

	public String getJdbcName() {
		return type.name();
	}

	public int getJdbcType() {
		return type.getIndex();
	}

	public int getLength() {
		return length;
	}

	@Override
	public String getName() {
		return si.getJdbcUtils().getDialect().transfer(type);
	}

	@Override
	@Deprecated
	public String getPrefix() {
		return "";
	}

	@Override
	@Deprecated
	public SqlInfo getSqlInfo() {
		return si;
	}

	public boolean hasLength() {
		return type.hasLength() && length > 0;
	}

	@Override
	@Deprecated
	public boolean isMask() {
		return false;
	}

	private String key(){
		return toString()+"|"+getDefaultValue();
	}

	@Override
	public String toString() {
		// A length is shown only if the type takes one and the length is positive: VARCHAR with 32
		// gives the dialect name plus "(32)", while INTEGER with 10 gives the name alone.
		if(type.hasLength() && length > 0)return getName()+"("+length+")";
		return getName();
	}

}
