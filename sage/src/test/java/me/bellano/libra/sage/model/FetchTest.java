/*
 * Reads tables from a live MariaDB schema into the model, and copies a fetched model into a new
 * schema. fetchTable reads one table's columns, key, auto increment, unique and not-null flags and
 * foreign key. It also pulls the referenced owner table into the same database model.
 * fetchInstance reads all tables at once, and cloneInstance recreates them under another schema
 * name.
 */
package me.bellano.libra.sage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.Test;

import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.model.object.SqlObject;

public class FetchTest {

	@Test
	public void fetchesTablesOnlyTheDatabaseHoldsAndClones() throws Exception {
		DataSource ds = TestDb.fresh("sage_fetch");
		JdbcUtils ju = new JdbcUtils(ds, "sage_fetch");
		ju.execute("CREATE TABLE owner(id INT PRIMARY KEY, name VARCHAR(30))");
		// club has a single-column unique constraint on title and a composite one on owner and
		// title; isUnique("owner") being false shows the composite one does not mark owner as
		// unique.
		ju.execute("CREATE TABLE club(id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(40) NOT NULL UNIQUE,"
				+ " owner INT NOT NULL, FOREIGN KEY (owner) REFERENCES owner(id), UNIQUE (owner, title))");

		SqlFactory sf = SqlFactory.newInstance(ds, "sage_fetch");
		SqlTable club = sf.fetchTable("club");
		assertEquals("[id, title, owner]", Arrays.toString(names(club.getVars())));
		assertEquals("VARCHAR(40)", club.getVar("title").getType().toString());
		assertTrue(club.isAutoIncrement() && club.isKey("id"));
		assertTrue(club.isUnique("title") && club.isNotNull("title") && !club.isUnique("owner"));
		// assertSame shows the foreign key resolves to the model's own owner table instance, not a
		// separate copy.
		assertSame(sf.getDatabase().getTable("owner"), club.getForeignTable("owner"));
		assertEquals("id", club.getForeignKey("owner").getName());

		// The second argument renames the fetched copy while it keeps all three columns.
		SqlTable copy = sf.fetchTable("club", "club_copy");
		assertEquals("club_copy", copy.getName());
		assertEquals(3, copy.getVarSize());

		SqlFactory all = SqlFactory.fetchInstance(ds, "sage_fetch");
		assertEquals("[owner, club]", Arrays.toString(names(all.getDatabase().getTables())));

		SqlFactory clone = SqlFactory.cloneInstance(ds, "sage_fetch_clone", all);
		// The clone schema holds both tables, and the auto-increment flag survives the copy.
		assertEquals(Arrays.asList("club", "owner"), clone.getJdbcUtils().getTables());
		assertTrue(clone.getDatabase().getTable("club").isAutoIncrement());
	}

	private static String[] names(SqlObject[] objects) {
		String[] names = new String[objects.length];
		for (int i = 0; i < names.length; i++)
			names[i] = objects[i].getName();
		return names;
	}
}
