/*
 * Base for formatters that rewrite SQL through an ordered list of PatternFormat rules, each
 * working on the previous one's output, then trim it and end it with a semicolon.
 */
package me.bellano.libra.sage.model.format;

import java.util.regex.Matcher;

/**
 * SQL语句格式化统一抽象类
 * */
public abstract class AbstractFormat implements FormatSql {
	protected static String NAME = "\\s*([_a-zA-Z][_a-zA-Z0-9]*)\\s*";
	protected static String ID = "\\s*(\\d+)\\s*";
	protected static String NAME_ID = "\\s*([_a-zA-Z][_a-zA-Z0-9]*|\\d+)\\s*";
	private final PatternFormat[] pf;
    
	public AbstractFormat(PatternFormat... pf){
		this.pf = pf;
	}
	
	public String format(String sql) throws SqlFormatException{
		for(PatternFormat p : pf){
			Matcher m = p.getPattern().matcher(sql);
			String temp = sql;
			while(m.find()){
				// Matches come from the text before this rule; replace changes every copy of the
				// token in temp at once.
				temp = temp.replace(m.group(), p.format(temp, m));
			}
			sql = temp;
		}
		sql = sql.trim();
		if (!sql.endsWith(";")) {
			sql += ";";
		}
		return sql;
	}
}
