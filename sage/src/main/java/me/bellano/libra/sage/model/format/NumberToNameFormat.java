/*
 * Reverses NameToNumberFormat: index placeholders such as "$t(3)" become "$t(user)" by looking up
 * the entry and writing its name. The rules use the ID pattern, so name arguments are left
 * untouched. The interfaces of the object passed in decide which rules exist, and an index with no
 * entry aborts with a SqlFormatException.
 */
package me.bellano.libra.sage.model.format;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.operator.FunctionManager;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.operator.TableManager;
import me.bellano.libra.sage.model.operator.VarManager;

/**
 * sql语句数字转名字处理类
 * 		解析其中出现的$v(n),$t(n),$t(n,n)并转换为对应的名字
 * */

public class NumberToNameFormat extends AbstractFormat{
	/**获取表格转换模式*/
	private static PatternFormat[] get(Object obj){
		// Order: variables, tables, table fields, functions; an object with none of the interfaces
		// gives no rules.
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
	
	/**$f(n)处理模式*/
	public static PatternFormat getFunctionFormat(final FunctionManager fm){
		return new PatternFormat(Pattern.compile("\\$f\\(" + ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlFunction v = null;
				try{
					// Digits too large for int make Integer.valueOf throw NumberFormatException,
					// which is not caught here and leaves format.
					v = fm.getFunction(Integer.valueOf(m.group(1)));
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"函数"),e);
				}
				return "$f(" + v.getName() + ")";
			}
		};
	}
	
	/**$t(n)处理模式*/
	public static PatternFormat getTableFormat(final TableManager tm){
		return new PatternFormat(Pattern.compile("\\$t\\(" + ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlTable v = null;
				try{
					v = tm.getTable(Integer.valueOf(m.group(1)));
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"表格"),e);
				}
				return "$t(" + v.getName() + ")";
			}
		};
	}
	
	/**$t(n,n)处理模式*/
	public static PatternFormat getTableVarFormat(final TableManager tm){
		return new PatternFormat(Pattern.compile("\\$t\\(" + ID + "," + ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlTable t = null;
				SqlVar v = null;
				try{
					t = tm.getTable(Integer.valueOf(m.group(1)));
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"表格"),e);
				}
				try{
					// The field index is resolved in the table found first, so $t(3,0) names field
					// 0 of table 3.
					v = t.getVar(Integer.valueOf(m.group(2)));
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"字段"),e);
				}
				// E.g. $t(3,0) becomes $t(user,id) when table 3 is user and its field 0 is id.
				return "$t(" + t.getName() + "," + v.getName() + ")";
			}
		};
	}
	
	/**$v(n)处理模式*/
	public static PatternFormat getVarFormat(final VarManager vm){
		return new PatternFormat(Pattern.compile("\\$v\\(" + ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlVar v = null;
				try{
					v = vm.getVar(Integer.valueOf(m.group(1)));
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"字段"),e);
				}
				// Unlike DefaultFormat, no dialect prefix is added: the output is still a
				// placeholder, not SQL.
				return "$v(" + v.getName() + ")";
			}
		};
	}
	
	/**构造器*/
	public NumberToNameFormat(Object obj){
		this(get(obj));
	}
	
	/**构造器*/
	public NumberToNameFormat(PatternFormat... pf){
		super(pf);
	}
}
