/*
 * Pairs a compiled regex with a rewrite: AbstractFormat finds matches with getPattern and replaces
 * each matched text with what format returns for it.
 */
package me.bellano.libra.sage.model.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输出格式化配置类
 * */
public abstract class PatternFormat{
	private final Pattern p;
	
	protected PatternFormat(Pattern p){
		this.p = p;
	}
	
    public abstract String format(String sql,Matcher m) throws SqlFormatException;
    
    protected String errorMessage(String sql,String source,String type){
    	// The message lists the full SQL, then the unresolved placeholder and the kind of entry
    	// looked up.
    	return "解析字符串:" + sql + "\n" + "无法找到<" + source + ">对应的" + type + "！";
    }
    
    /**获取图案*/
    protected Pattern getPattern(){
    	return p;
    }
}
