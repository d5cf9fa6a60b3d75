/*
 * Rewrites name-based placeholders into index-based ones and keeps the placeholder syntax: with
 * table "user" at index 3, "$t(user)" becomes "$t(3)". The rules use the NAME pattern, whose first
 * character must be a letter or underscore, so arguments that are already numbers are left as they
 * are. The interfaces the given object implements decide which rules exist, and an unknown name
 * aborts with a SqlFormatException.
 */
package me.bellano.libra.sage.model.format;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.operator.FunctionManager;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.operator.TableManager;
import me.bellano.libra.sage.model.operator.VarManager;

/**
 * sql语句名字转数字处理类
 * 		解析其中出现的$v(id),$t(id),$t(id,id)并转换为对应的数字
 * 		
 * */

public class NameToNumberFormat extends AbstractFormat{
	/**获取表格转换模式*/
	private static PatternFormat[] get(Object obj){
		// Same order as the other formatters: variables, tables, table fields, functions.
		List<PatternFormat> pf = new LinkedList<PatternFormat>();
		if(obj instanceof VarManager){
			pf.add(getVarFormat((VarManager)obj));
		}
		if(obj instanceof TableManager){
			pf.add(getTableFormat((TableManager)obj));
			pf.add(getTableVarFormat((TableManager)obj));
		}
		if(obj instanceof FunctionManager){
			pf.add(getFunctionFormat((FunctionManager)obj));
		}
		return pf.toArray(new PatternFormat[0]);
	}
	
	/**$f(id)处理模式*/
	public static PatternFormat getFunctionFormat(final FunctionManager fm){
		return new PatternFormat(Pattern.compile("\\$f\\(" + NAME 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				try{
					// The whole match is replaced, so spaces inside the parentheses are dropped.
					return "$f(" + fm.getFunctionIndex(m.group(1)) + ")";
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"函数"),e);
				}
			}
		};
	}
	
	/**$t(id)处理模式*/
	public static PatternFormat getTableFormat(final TableManager tm){
		return new PatternFormat(Pattern.compile("\\$t\\(" + NAME 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				try{
					return "$t(" + tm.getTableIndex(m.group(1)) + ")";
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"表格"),e);
				}
			}
		};
	}
	
	/**$t(id,id)处理模式*/
	public static PatternFormat getTableVarFormat(final TableManager tm){
		return new PatternFormat(Pattern.compile("\\$t\\(" + NAME + "," + NAME 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlTable t = null;
				int tind;
				try{
					// The table is needed for its field lookup and its index for the output, both
					// by the same name.
					t = tm.getTable(m.group(1));
					tind = tm.getTableIndex(m.group(1));
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"表格"),e);
				}
				try{
					// E.g. $t(user,id), with user at index 3 and id as its field 0, becomes
					// $t(3,0); a missing field is reported as a field error, not a table error.
					return "$t(" + tind + "," + t.getVarIndex(m.group(2)) + ")";
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"字段"),e);
				}
			}
		};
	}
	
	/**$v(id)处理模式*/
	public static PatternFormat getVarFormat(final VarManager vm){
		return new PatternFormat(Pattern.compile("\\$v\\(" + NAME 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				try{
					return "$v(" + vm.getVarIndex(m.group(1)) + ")";
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"字段"),e);
				}
			}
		};
	}
	
	public NameToNumberFormat(Object obj){
		this(get(obj));
	}
	
	/**构造器*/
	public NameToNumberFormat(PatternFormat... pf){
		super(pf);
	}
}
