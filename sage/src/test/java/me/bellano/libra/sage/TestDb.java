package me.bellano.libra.sage;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * The local MariaDB named by the system properties db.url, db.user and db.password.
 */
public class TestDb {

	public static DataSource dataSource() {
		MysqlDataSource ds = new MysqlDataSource();
		ds.setUrl(System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/"));
		ds.setUser(System.getProperty("db.user", "sage"));
		ds.setPassword(System.getProperty("db.password", "sage"));
		return ds;
	}

	/**
	 * Drops the database, so each test class starts from nothing.
	 */
	public static DataSource fresh(String database) throws SQLException {
		DataSource ds = dataSource();
		try (Connection conn = ds.getConnection(); Statement s = conn.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + database);
		}
		return ds;
	}
}
