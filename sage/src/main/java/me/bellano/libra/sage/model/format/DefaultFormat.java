/*
 * Replaces $v(..), $t(..), $t(..,..) and $f(..) placeholders with the SQL text of the variable,
 * table, table and field, or function they point to. Each argument is an index or a name. Which
 * rules exist depends on the interfaces that the object given to the constructor implements, and
 * AbstractFormat runs them in the order get adds them. A placeholder that cannot be resolved
 * aborts formatting with a SqlFormatException naming it.
 */
package me.bellano.libra.sage.model.format;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bellano.libra.sage.core.dialect.SqlDialect;
import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.operator.FunctionManager;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.operator.TableManager;
import me.bellano.libra.sage.model.operator.VarManager;

/**
 * sql语句默认处理类
 * 		解析其中出现的$v(n),$t(n),$t(n,n)标记对应的变量名,表名和字段名
 * */

public class DefaultFormat extends AbstractFormat{
	/**获取表格转换模式*/
	private static PatternFormat[] get(Object obj,SqlDialect sd){
		// An object implementing none of the three interfaces yields no rules, so format only
		// trims and appends the semicolon.
		List<PatternFormat> pf = new LinkedList<PatternFormat>();
		if(obj instanceof VarManager){
			pf.add(getVarFormat((VarManager)obj,sd));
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
		return new PatternFormat(Pattern.compile("\\$f\\(" + NAME_ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlFunction v = null;
				try{
					try{
						// Digits are tried as an index; a name makes Integer.valueOf throw, and
						// the lookup falls back to the name. A digit string too large for int also
						// falls back to a name lookup.
						v = fm.getFunction(Integer.valueOf(m.group(1)));
					}catch(NumberFormatException e){
						v = fm.getFunction(m.group(1));
					}
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"函数"),e);
				}
				return v.toString();
			}
		};
	}
	
	/**$t(n)处理模式*/
	public static PatternFormat getTableFormat(final TableManager tm){
		return new PatternFormat(Pattern.compile("\\$t\\(" + NAME_ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlTable v = null;
				try{
					try{
						v = tm.getTable(Integer.valueOf(m.group(1)));
					}catch(NumberFormatException e){
						v = tm.getTable(m.group(1));
					}
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"表格"),e);
				}
				return v.toString();
			}
		};
	}
	
	/**$t(n,n)处理模式*/
	public static PatternFormat getTableVarFormat(final TableManager tm){
		return new PatternFormat(Pattern.compile("\\$t\\(" + NAME_ID + "," + NAME_ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlTable t = null;
				SqlVar v = null;
				try{
					try{
						t = tm.getTable(Integer.valueOf(m.group(1)));
					}catch(NumberFormatException e){
						t = tm.getTable(m.group(1));
					}
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"表格"),e);
				}
				try{
					try{
						// The field is looked up within the resolved table, again by index first,
						// then by name.
						v = t.getVar(Integer.valueOf(m.group(2)));
					}catch(NumberFormatException e){
						v = t.getVar(m.group(2));
					}
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"字段"),e);
				}
				// E.g. $t(0,1) becomes the table text, a dot, then the field text.
				return t.toString() + "." + v.toString();
			}
		};
	}
	
	/**$v(n)处理模式*/
	public static PatternFormat getVarFormat(final VarManager vm ,final SqlDialect sd){
		return new PatternFormat(Pattern.compile("\\$v\\(" + NAME_ID 
				+ "\\)")){
			public String format(String sql, Matcher m) throws SqlFormatException {
				SqlVar v = null;
				try{
					try{
						v = vm.getVar(Integer.valueOf(m.group(1)));
					}catch(NumberFormatException e){
						v = vm.getVar(m.group(1));
					}
				}catch(SQLNotExistsException e){
					throw new SqlFormatException(errorMessage(sql,m.group(),"字段"),e);
				}
				// The dialect's variable prefix goes in front of the variable text.
				return sd.varPrefix() + v.toString();
			}
		};
	}
	
	/**构造器*/
	public DefaultFormat(PatternFormat... pf){
		super(pf);
	}
	
	/**构造器*/
	public DefaultFormat(SqlDialect sd, Object obj){
		// The rules are built once here and stay fixed for the instance.
		this(get(obj,sd));
	}
}
