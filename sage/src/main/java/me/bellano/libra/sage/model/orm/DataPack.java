/*
 * Holds one row of column values by position, aligned with a parallel SqlVar array, plus a map of
 * the non-null values keyed by column name. The print method writes the row to standard output as
 * a fixed-width table.
 */
package me.bellano.libra.sage.model.orm;

import java.util.LinkedHashMap;
import java.util.Map;

import me.bellano.libra.sage.model.SqlVar;

/**
 * 纵向关系存取
 */
public class DataPack {
	/**
	 * The array is stored as passed, so getValues hands back the caller's own array, and
	 * getValue(int) reads it directly.
	 */
	private final Object[] value;
	/**
	 * Entries keep the SqlVar order and omit null values, so a lookup by name returns null for
	 * both a null value and an unknown name.
	 */
	private final Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
	private final SqlVar[] sqlVars;

	/**
	 * Formatting 0 gives "000+" followed by three 32-zero runs joined by "+"; print turns each 0
	 * into "-" to draw a ruler matching the widths in format.
	 */
	private static final String rule = "%1$03d+%1$032d+%1$032d+%1$032d";
	private static final String format = "%1$03d|%2$-32s|%3$-32s|";

	/**
	 * 数据打包对象
	 * 
	 * @param sqlVars
	 *            字段集合
	 * @param value
	 *            对应值集合，其长度必须与字段集合一致
	 */
	public DataPack(SqlVar[] sqlVars, Object[] value) {
		this.sqlVars = sqlVars;
		this.value = value;
		// The loop length comes from sqlVars, so a shorter value array throws
		// ArrayIndexOutOfBoundsException, and a repeated name keeps its last non-null value.
		for (int i = 0; i < sqlVars.length; i++) {
			Object o = value[i];
			if (o != null) {
				valueMap.put(sqlVars[i].getName(), o);
			}
		}
	}

	/**
	 * 按照字段下脚标取值
	 * 
	 * @param ind
	 *            下表
	 * @return 指定属性值
	 */
	public Object getValue(int ind) {
		return value[ind];
	}

	/**
	 * 按照字段取值
	 * 
	 * @param sqlVar
	 *            字段身份
	 * @return 指定属性值
	 */
	public Object getValue(SqlVar sqlVar) {
		return getValue(sqlVar.getName());
	}

	/**
	 * 按照字段名称取值
	 * 
	 * @param name
	 *            字段名称
	 * @return 指定属性值
	 */
	public Object getValue(String name) {
		return valueMap.get(name);
	}

	/**
	 * 获取所有的值
	 * 
	 * @return 数据集合
	 */
	public Object[] getValues() {
		return value;
	}

	/**
	 * 打印输出当前数据
	 */
	public void print() {
		System.out.println(String.format(rule, 0).replaceAll("0", "-"));
		for (int i = 0; i < sqlVars.length; i++) {
			Object o = getValue(i);
			// Index 2 prints as "002|", then the description padded to 32, then the type name
			// padded to 32, then the value; a null value prints "null" in both places.
			System.out.println(String.format(format, i, sqlVars[i].getDescription(),
					o != null ? o.getClass().getSimpleName() : null) + o);
		}
	}
}
