/*
 * Trims SQL and indents every line, the first included, by two tabs.
 */
package me.bellano.libra.sage.model.format;

public class IndentFormat implements FormatSql {
	private static String INDENT = "\t\t";
	
	public String format(String sql) throws SqlFormatException{
		return INDENT + sql.trim().replaceAll("\n", "\n" + INDENT);
	}
}
