package me.bellano.libra.sage.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import me.bellano.libra.sage.Person;
import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.core.dialect.DataSourceNotSupportException;
import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.SqlVarType;
import me.bellano.libra.sage.model.orm.DataPack;

public class JdbcUtilsTest {

	private static final int[] ROW = { Types.INTEGER, Types.VARCHAR, Types.INTEGER };
	private static final int[] ID = { Types.INTEGER };

	@Test
	public void connectsRunsAndQueriesOnMariaDb() throws Exception {
		DataSource ds = TestDb.fresh("sage_jdbc");
		JdbcUtils ju = new JdbcUtils(ds, "sage_jdbc");
		assertTrue(ju.getCatalogs().contains("sage_jdbc"));

		ju.execute("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20), age INT)");
		ju.executeBatch("INSERT INTO person VALUES(?,?,?)", ROW, new Object[] { 1, "a", 10 },
				new Object[] { 2, "b", 20 }, new Object[] { 3, "c", null }, new Object[] { 4, "d", 40 });
		ju.execute("INSERT INTO person VALUES(?,?,?)", ROW, 5, "e", 50);
		ju.executeBatchs("UPDATE person SET age = age + 1 WHERE id = 1", "DELETE FROM person WHERE id = 5");

		assertEquals(4L, ((Number) ju.query("SELECT COUNT(*) FROM person")).longValue());
		assertEquals(11, (int) ju.<Integer>query("SELECT age FROM person WHERE id = ?", ID, 1));
		assertNull(ju.query("SELECT age FROM person WHERE id = ?", ID, 9));
		assertArrayEquals(new Object[] { 2, "b" }, ju.queryArray("SELECT id, name FROM person WHERE id = ?", ID, 2));
		assertEquals(Arrays.asList("b", "c"), ju.queryList("SELECT name FROM person ORDER BY id", 2, 2));
		List<Object[]> rows = ju.queryArrayList("SELECT id, age FROM person ORDER BY id", 3, 0);
		assertEquals(2, rows.size());
		assertArrayEquals(new Object[] { 3, null }, rows.get(0));

		SqlFactory sf = SqlFactory.newInstance(ds, "sage_jdbc");
		SqlVar id = sf.createVar("id", sf.createType(SqlVarType.INTEGER));
		SqlVar[] vs = { id, sf.createVar("name", sf.createType(SqlVarType.VARCHAR, 20)),
				sf.createVar("age", sf.createType(SqlVarType.INTEGER)) };
		String byId = "SELECT id, name, age FROM person WHERE id = ?";
		assertEquals("4:d:40", ju.load(byId, Person.class, vs, new SqlVar[] { id }, 4).toString());
		assertEquals("d", ju.load(byId, vs, new SqlVar[] { id }, 4).getValue("name"));
		assertNull(ju.load(byId, Person.class, vs, new SqlVar[] { id }, 9));
		List<Person> ps = ju.loadList("SELECT id, name, age FROM person ORDER BY id", Person.class, vs, 2, 2, null);
		assertEquals("[2:b:20, 3:c:null]", ps.toString());
		List<DataPack> dps = ju.loadList("SELECT id, name, age FROM person ORDER BY id", vs, 4, 0, null);
		assertEquals(Arrays.asList(4, "d", 40), Arrays.asList(dps.get(0).getValues()));

		String upd = "UPDATE person SET name = ?, age = ? WHERE id = ?";
		SqlVar[] uvs = { vs[1], vs[2], id };
		ju.update(upd, uvs, new Person(1, "x", 1));
		ju.updateBatch(upd, uvs, Arrays.asList(new Person(2, "y", 2), new Person(3, "z", 3)));
		assertEquals(Arrays.asList("x", "y", "z", "d"), ju.queryList("SELECT name FROM person ORDER BY id", 1, 0));

		ju.execute("CREATE FUNCTION plus1(a INT) RETURNS INT RETURN a + 1");
		ju.execute("CREATE PROCEDURE names() SELECT name FROM person");
		assertEquals(Arrays.asList("person"), ju.getTables());
		assertEquals(Arrays.asList("plus1"), ju.getFunctions());
		assertEquals(Arrays.asList("names"), ju.getProcedures());
	}

	@Test
	public void refusesAnUnknownProduct() {
		JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL("jdbc:h2:mem:unknown");
		try {
			new JdbcUtils(h2, "other");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof DataSourceNotSupportException);
		}
	}
}
