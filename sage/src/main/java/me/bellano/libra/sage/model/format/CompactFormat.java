/*
 * Collapses whitespace, drops spaces around commas, inside parentheses and before the parenthesis
 * after IN or VALUES, and adds a final semicolon when missing.
 */
package me.bellano.libra.sage.model.format;

/**
 * 简化SQL语句格式化类
 * */
public class CompactFormat implements FormatSql {
	private String IN = "(IN|VALUES)";
	
	public String format(String sql) throws SqlFormatException{
		return sql.replaceAll("\\s+", " ")
			.replaceAll("(?<=" + IN + ") \\(", "(")
			.trim().replaceAll(" ?, ?", ",")
			.replaceAll("\\( ", "(").replaceAll(" \\)", ")")
			.replaceAll("(?<!;)$",";");
	}
}
