package me.bellano.libra.jdbc.model.data;

import java.util.Map;

/**
 * 定义表格与Java类型之间的转换对应
 */
public interface Mapping {

	/**
	 * 将对象对应的字段与表格中字段的对应关系转射为NameMap，同时将对象的字段类型与sqlType的对应关系转射为TypeMap
	 * 
	 * @param namemap
	 *            字段名称的对应关系
	 * @param typemap
	 *            字段类型的对应关系
	 */
	void filter(Map<String, String> namemap, Map<String, Integer> typemap);
}
