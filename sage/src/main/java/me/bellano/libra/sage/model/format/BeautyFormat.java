/*
 * Lays SQL out on indented lines: compacts it, breaks after semicolons, BEGIN and THEN and before
 * clause words such as WHERE, FROM, JOIN and AND, indents each line by statement depth plus IF
 * nesting, and wraps lines over 70 characters at commas.
 */
package me.bellano.libra.sage.model.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeautyFormat implements FormatSql {
	private static Pattern LINE = Pattern.compile("(?<=(\n|^)" + ")([^\n]+)(?=(\n|$))");
	/**
	 * The greedy match, from the start of the line, splits after the last comma within the first
	 * 71 characters.
	 */
	private static Pattern LONG_LINE = Pattern.compile("(.{1,70},)(.+)");
	private static String BREAK_AFTER = "(;|\\b(BEGIN|THEN)\\b)";
	private static String BREAK_BEFORE = "\\b(WHERE|(?<!DELETE )FROM|(?<!INSERT )INTO|JOIN"
			+ "|(VALUES|IN)(?=\\()|ORDER|GROUP|AND)\\b";
	private static String STATEMENT = "(DELETE|INSERT|CREATE|SELECT|UPDATE)";
	
	public String format(String sql) throws SqlFormatException{
		sql = COMPACT.format(sql).replaceAll(
				"((?<=" + BREAK_AFTER + ")\\s?|\\s?(?=" + BREAK_BEFORE + "))", "\n").replaceAll("\n+", "\n");
		// i is the depth inside the current statement and j the IF nesting; the indent is their
		// sum. E.g. "SELECT * FROM t WHERE x=1;" puts SELECT at depth 0 and FROM and WHERE at
		// depth 1, and the semicolon drops i back to 0.
		int i = 0,j = 0;
		Matcher m = LINE.matcher(sql);
		StringBuffer temp = new StringBuffer();
		while(m.find()){
			String line = m.group();
			// END lines change the counters before being indented, so they line up with their IF.
			if(line.matches(".*END( IF|);")){
				i = 0;
				j--;
			}
			
			// Each line is replaced where it stands, so a repeated line is indented only once.
			m.appendReplacement(temp, Matcher.quoteReplacement(indent(i+j) + wrap(m.group(2),i+j+1)));
			
			if(line.startsWith("IF")){
				j++;
			}
			
			if(line.matches("(" + STATEMENT + ".*)")){
				i++;
			}
			
			if(line.matches(".*\\);")){
				i = 0;
				continue;
			}
			
			if(line.endsWith(";") && i > 0){
				i--;
			}
		}
		m.appendTail(temp);
		return temp.toString();
	}

	private String indent(int i){
		String pad = "";
		for(int j =0;j<i;j++){
			pad += "\t";
		}
		return pad;
	}
	
	private String wrap(String sql  , int i){
		if(sql.length() > 70){
			Matcher m = LONG_LINE.matcher(sql);
			if(m.lookingAt()){
				return m.group(1) + "\n" + indent(i) + wrap(m.group(2) , i);
			}
		}
		return sql;
	}
}
