/*
 * Builds a MySQL-driver DataSource from system properties, loads shop.xml into a SqlFactory for
 * database sage_example, calls rebuild on that database, inserts two product rows and prints every
 * row the table returns; the rebuild comes before getTable and the inserts.
 */
package me.bellano.libra.examples;

import javax.sql.DataSource;

import com.mysql.cj.jdbc.MysqlDataSource;

import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.orm.DataPack;

/**
 * Builds the database of shop.xml on the local MariaDB (db.url, db.user, db.password), inserts two
 * rows, queries them back and prints them.
 */
public class SageExample {

	static DataSource dataSource() {
		MysqlDataSource ds = new MysqlDataSource();
		// Each setter reads a system property and falls back to the given default when it is
		// unset.
		ds.setUrl(System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/"));
		ds.setUser(System.getProperty("db.user", "sage"));
		ds.setPassword(System.getProperty("db.password", "sage"));
		return ds;
	}

	public static void main(String[] args) throws Exception {
		SqlFactory sf = SqlFactory.newInstance(dataSource(), "sage_example",
				SageExample.class.getResourceAsStream("shop.xml"));
		sf.getDatabase().rebuild();
		SqlTable product = sf.getDatabase().getTable("product");
		SqlVar[] values = { product.getVar("name"), product.getVar("price") };
		// Values pair by position with the vars array, so name gets "tea" and price gets 3.
		product.insert(new DataPack(values, new Object[] { "tea", 3 }));
		product.insert(new DataPack(values, new Object[] { "coffee", 4 }));
		for (DataPack row : product.query()) {
			row.print();
		}
	}
}
