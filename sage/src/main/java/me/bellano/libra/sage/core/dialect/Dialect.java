/*
 * Binds each supported database product name to one SqlDialect instance, created when the enum
 * loads and shared by every caller.
 */
package me.bellano.libra.sage.core.dialect;

/**
 * 方言类，提供了几种常见的数据库方言供使用
 */
public enum Dialect {

	MySql(new MySqlDialect("MySQL")),
	
	SqlServer(new SqlServerDialect("Microsoft SQL Server")),
	
	Db2Nt(new DB2NTDialect("DB2/NT"));
	
	/**
	 * 判断当前的数据库的String名称属于何方言。
	 * 如果未检测到，抛出DataSourceNotSupportException
	 * @param databaseProductName
	 * @throws DataSourceNotSupportException
	 */
	public static Dialect getDialect(String databaseProductName) throws DataSourceNotSupportException{
		// Checks constants in declaration order and needs an exact, case-sensitive match with
		// getDatabaseProductName, e.g. "MySQL"; any other name throws.
		for(Dialect d : Dialect.values())
			if(d.getDatabaseProductname().equals(databaseProductName))
				return d;
		throw new DataSourceNotSupportException(databaseProductName + " 暂不支持！");
	}
	
	private final SqlDialect sd;

	Dialect(SqlDialect sd){
		this.sd = sd;
	}
	
	/**
	 * 取得数据库的String名称
	 */
	public String getDatabaseProductname(){
		return sd.getDatabaseProductName();
	}
	
	public SqlDialect getSqlDialect(){
		return sd;
	}
}
