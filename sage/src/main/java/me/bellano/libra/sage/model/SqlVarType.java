/*
 * Lists the JDBC types a column can take, each tied to its java.sql.Types code and to whether a
 * length is written after its name.
 */
package me.bellano.libra.sage.model;

import java.sql.Types;

/**
 * 字段的JDBC类型，及该类型是否需要指定长度。
 *
 */
public enum SqlVarType {

	ARRAY(Types.ARRAY),
	BIGINT(Types.BIGINT),
	BINARY(Types.BINARY),
	BIT(Types.BIT),
	BLOB(Types.BLOB),
	BOOLEAN(Types.BOOLEAN),
	/**
	 * Only CHAR, DECIMAL, VARBINARY and VARCHAR take a length; SqlType.toString and hasLength also
	 * need a positive length before they show it.
	 */
	CHAR(Types.CHAR,true),
	CLOB(Types.CLOB),
	DATALINK(Types.DATALINK),
	DATE(Types.DATE),
	DECIMAL(Types.DECIMAL,true),
	DISTINCT(Types.DISTINCT),
	DOUBLE(Types.DOUBLE),
	FLOAT(Types.FLOAT),
	INTEGER(Types.INTEGER),
	JAVA_OBJECT(Types.JAVA_OBJECT),
	LONGVARBINARY(Types.LONGVARBINARY),
	LONGNVARCHAR(Types.LONGNVARCHAR),
	LONGVARCHAR(Types.LONGVARCHAR),
	NULL(Types.NULL),
	NUMERIC(Types.NUMERIC),
	OTHER(Types.OTHER),
	REAL(Types.REAL),
	REF(Types.REF),
	SMALLINT(Types.SMALLINT),
	STRUCT(Types.STRUCT),
	TIME(Types.TIME),
	TIMESTAMP(Types.TIMESTAMP),
	TINYINT(Types.TINYINT),
	VARBINARY(Types.VARBINARY,true),
	VARCHAR(Types.VARCHAR,true);

	private int index;

	private boolean haslength;

	private SqlVarType(int index){
		this(index,false);
	}

	private SqlVarType(int index, boolean haslength){
		this.index = index;
		this.haslength = haslength;
	}

	/**
	 * The java.sql.Types code, which SqlType.getJdbcType returns.
	 */
	public int getIndex(){
		return index;
	}

	public Class<?> getType(){
		return null;
	}

	public boolean hasLength(){
		return haslength;
	}
}
