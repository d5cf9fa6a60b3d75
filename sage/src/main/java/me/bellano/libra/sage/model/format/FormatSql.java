package me.bellano.libra.sage.model.format;

/**
 * SQL语句格式化统一接口
 * */
public interface FormatSql {
	/**紧凑型*/
	public static FormatSql COMPACT = new CompactFormat();
	
	/**格式化接口*/
	public String format(String sql) throws SqlFormatException;
}
