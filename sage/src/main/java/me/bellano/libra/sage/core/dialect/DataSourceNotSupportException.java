/*
 * Checked SQLException thrown by Dialect.getDialect when no dialect matches the product name.
 */
package me.bellano.libra.sage.core.dialect;

import java.sql.SQLException;

/**
 * 当无法获取数据库注册名称，或该类名称不能被LibraSql SDK支持的数据源出现
 */
public class DataSourceNotSupportException extends SQLException {

	private static final long serialVersionUID = -7455269908993940172L;

	public DataSourceNotSupportException(String string) {
		super(string);
	}

}
