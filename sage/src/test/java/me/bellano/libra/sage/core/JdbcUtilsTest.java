/*
 * Exercises JdbcUtils against a freshly dropped MariaDB schema and against an in-memory H2 source.
 * The first test creates a dept table and fills it through single, batched and multi-statement
 * calls. It reads the rows back as scalars, arrays and paged lists, and through the SqlVar-driven
 * load and update methods, which map columns onto Dept beans or DataPacks. It then checks the
 * catalog listings of tables, functions and procedures. Last, it checks that a connection opened
 * by the one-argument constructor is closed when that constructor throws. The second test expects
 * an unsupported product to surface as a RuntimeException whose cause is
 * DataSourceNotSupportException.
 */
package me.bellano.libra.sage.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.core.dialect.DataSourceNotSupportException;
import me.bellano.libra.sage.model.Dept;
import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.SqlVarType;
import me.bellano.libra.sage.model.orm.DataPack;

public class JdbcUtilsTest {

	/**
	 * JDBC type codes for the bound parameters of a whole dept row, in column order id then name;
	 * ID covers a lone id parameter.
	 */
	private static final int[] ROW = { Types.INTEGER, Types.VARCHAR };
	private static final int[] ID = { Types.INTEGER };

	/**
	 * Sets both fields because the update calls below read name and id from the bean through their
	 * SqlVars.
	 */
	private static Dept dept(int id, String name) {
		Dept d = new Dept(name);
		d.setId(id);
		return d;
	}

	@Test
	public void connectsRunsAndQueriesOnMariaDb() throws Exception {
		DataSource ds = TestDb.fresh("sage_jdbc");
		JdbcUtils ju = new JdbcUtils(ds, "sage_jdbc");
		assertTrue(ju.getCatalogs().contains("sage_jdbc"));

		ju.execute("CREATE TABLE dept(id INT PRIMARY KEY, name VARCHAR(20))");
		// Row 3 carries a null name, so a null is bound under the VARCHAR type; the batch below
		// later sets it to c.
		ju.executeBatch("INSERT INTO dept VALUES(?,?)", ROW, new Object[] { 1, "a" }, new Object[] { 2, "b" },
				new Object[] { 3, null }, new Object[] { 4, "d" });
		ju.execute("INSERT INTO dept VALUES(?,?)", ROW, 5, "e");
		// Both plain statements run as one batch: row 3 gets name c and row 5 is removed, which
		// leaves ids 1 to 4, so COUNT is 4.
		ju.executeBatchs("UPDATE dept SET name = 'c' WHERE id = 3", "DELETE FROM dept WHERE id = 5");

		// query returns the first column of the first row; the count goes through Number so the
		// assert does not depend on the driver's integer class.
		assertEquals(4L, ((Number) ju.query("SELECT COUNT(*) FROM dept")).longValue());
		assertEquals("c", ju.query("SELECT name FROM dept WHERE id = ?", ID, 3));
		// No row has id 9, so query yields null instead of throwing.
		assertNull(ju.query("SELECT name FROM dept WHERE id = ?", ID, 9));
		assertArrayEquals(new Object[] { 2, "b" }, ju.queryArray("SELECT id, name FROM dept WHERE id = ?", ID, 2));
		// The asserts show the two ints as a 1-based start row and a row count: over a, b, c, d,
		// start 2 and count 2 give b and c.
		assertEquals(Arrays.asList("b", "c"), ju.queryList("SELECT name FROM dept ORDER BY id", 2, 2));
		// A count of 0 reads to the end, so start 3 gives rows 3 and 4, and the first is 3, c.
		List<Object[]> rows = ju.queryArrayList("SELECT id, name FROM dept ORDER BY id", 3, 0);
		assertEquals(2, rows.size());
		assertArrayEquals(new Object[] { 3, "c" }, rows.get(0));

		SqlFactory sf = SqlFactory.newInstance(ds, "sage_jdbc");
		SqlVar id = sf.createVar("id", sf.createType(SqlVarType.INTEGER));
		SqlVar name = sf.createVar("name", sf.createType(SqlVarType.VARCHAR, 20));
		SqlVar[] vs = { id, name };
		String byId = "SELECT id, name FROM dept WHERE id = ?";
		// The key vars name the bound parameters and vs names the columns mapped onto Dept, so id
		// 4 loads as 4:d.
		assertEquals("4:d", ju.load(byId, Dept.class, vs, new SqlVar[] { id }, 4).toString());
		assertEquals("d", ju.load(byId, vs, new SqlVar[] { id }, 4).getValue("name"));
		assertNull(ju.load(byId, Dept.class, vs, new SqlVar[] { id }, 9));
		// Paging here works as in queryList: start 2, count 2 gives rows 2 and 3.
		assertEquals("[2:b, 3:c]", ju.loadList("SELECT id, name FROM dept ORDER BY id", Dept.class, vs, 2, 2, null).toString());
		List<DataPack> dps = ju.loadList("SELECT id, name FROM dept ORDER BY id", vs, 4, 0, null);
		assertEquals(Arrays.asList(4, "d"), Arrays.asList(dps.get(0).getValues()));

		String upd = "UPDATE dept SET name = ? WHERE id = ?";
		// The var order name then id matches the two placeholders, so values are read from the
		// bean in that order.
		ju.update(upd, new SqlVar[] { name, id }, dept(1, "x"));
		ju.updateBatch(upd, new SqlVar[] { name, id }, Arrays.asList(dept(2, "y"), dept(3, "z")));
		// An empty list is accepted, and the read below shows that it changes nothing.
		ju.updateBatch(upd, new SqlVar[] { name, id }, Arrays.asList());
		assertEquals(Arrays.asList("x", "y", "z", "d"), ju.queryList("SELECT name FROM dept ORDER BY id", 1, 0));

		// One function and one procedure are created so that each catalog listing has exactly one
		// entry to compare.
		ju.execute("CREATE FUNCTION plus1(a INT) RETURNS INT RETURN a + 1");
		ju.execute("CREATE PROCEDURE names() SELECT name FROM dept");
		assertEquals(Arrays.asList("dept"), ju.getTables());
		assertEquals(Arrays.asList("plus1"), ju.getFunctions());
		assertEquals(Arrays.asList("names"), ju.getProcedures());

		// db.url names no database, so none can be selected: the connection is closed all the same.
		List<Connection> handed = new ArrayList<Connection>();
		// Proxy over ds that records each Connection it hands out, so the test can reach a
		// connection the constructor never exposes.
		DataSource server = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class<?>[] { DataSource.class },
				(proxy, m, args) -> {
					Object r = m.invoke(ds, args);
					if (r instanceof Connection)
						handed.add((Connection) r);
					return r;
				});
		try {
			new JdbcUtils(server);
			fail();
		} catch (RuntimeException e) {
		}
		// The recorded connection must be closed even though the constructor threw.
		assertTrue(handed.get(0).isClosed());
	}

	@Test
	public void refusesAnUnknownProduct() {
		// An in-memory H2 URL, a product JdbcUtils has no dialect for.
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
