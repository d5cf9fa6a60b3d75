/*
 * Keeps a rule string of name=value pairs, and filter copies each pair into the type map when its
 * value is all digits, else into the name map.
 */
package me.bellano.libra.jdbc.model.data;

import java.util.Map;
import java.util.StringTokenizer;

import me.bellano.libra.jdbc.JdbcAccessException;

/**
 * 默认映射规则，使用字符串来进行规则定义。 例：parentName=parent_name parentAge=4
 * 值为数字时作为类型对应，否则作为名称对应。
 */
public class DefaultMapping implements Mapping {

	private final String rule;

	/**
	 * 初始化对象
	 * 
	 * @param rule
	 *            映射规则
	 */
	public DefaultMapping(String rule) {
		// Only non-null rules are checked, so every token later splits into exactly two parts;
		// "a=b c=4" passes, while "a=b=c" fails.
		if (rule != null && !rule.trim().matches("([_a-zA-Z][_0-9a-zA-Z]*=[_0-9a-zA-Z]+\\s+)*[_a-zA-Z][_0-9a-zA-Z]*=[_0-9a-zA-Z]+")) {
			throw new JdbcAccessException("无法解析该映射规则:" + rule);
		}
		// A null rule becomes empty, so filter adds nothing.
		this.rule = rule == null ? "" : rule;
	}

	@Override
	public void filter(Map<String, String> namemap, Map<String, Integer> typemap) {
		for (StringTokenizer st = new StringTokenizer(rule); st.hasMoreTokens();) {
			String[] parts = st.nextToken().split("=");
			if (parts[1].matches("\\d+")) {
				typemap.put(parts[0], Integer.valueOf(parts[1]));
			} else {
				namemap.put(parts[0], parts[1]);
			}
		}
	}
}
