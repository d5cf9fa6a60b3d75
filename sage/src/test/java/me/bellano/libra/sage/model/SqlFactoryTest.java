/*
 * Tests SqlFactory end to end on the sage_model schema, which is dropped once before the class
 * runs. Models come from company.xml or are built in code. In company.xml, dept and member tables
 * are linked by member.dept referencing dept.id. The tests rebuild and clean the database and run
 * table CRUD through beans and DataPacks. They also save the model as XML and read it back, emit
 * MySql DDL, register factories by name, and apply a prefix and Md5Mask to stored table and column
 * names.
 */
package me.bellano.libra.sage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.core.dialect.Dialect;
import me.bellano.libra.sage.mask.Md5Mask;
import me.bellano.libra.sage.model.operator.ManagerTypes;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.orm.DataPack;

public class SqlFactoryTest {

	private static DataSource ds;

	@BeforeClass
	public static void fresh() throws Exception {
		ds = TestDb.fresh("sage_model");
	}

	/**
	 * Each call parses the XML again into a new factory, so tests share database state through ds
	 * but no model objects.
	 */
	private static SqlFactory company() throws Exception {
		return SqlFactory.newInstance(ds, "sage_model", SqlFactoryTest.class.getResourceAsStream("company.xml"));
	}

	/**
	 * save writes the model as XML, decoded here as UTF-8 so two saves can be compared as strings.
	 */
	private static String xml(SqlFactory sf) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		sf.save(os);
		return os.toString("UTF-8");
	}

	@Test
	public void readsTheModelAndRebuildsTheDatabase() throws Exception {
		SqlFactory sf = company();
		SqlTable member = sf.getDatabase().getTable("member");
		assertTrue(member.isAutoIncrement());
		assertSame(sf.getDatabase().getTable("dept"), member.getForeignTable("dept"));
		assertTrue(member.isNotNull("age") && sf.getDatabase().getTable("dept").isUnique("name"));
		// The default is held as text, which is why the DDL shows DEFAULT '18'.
		assertEquals("18", member.getVar("age").getDefaultValue());
		Timestamp at = Timestamp.valueOf("2026-01-02 03:04:05.006");
		// The factory's PackUtils renders a Timestamp as text that keeps the milliseconds.
		assertEquals("2026-01-02 03:04:05.006", sf.getJdbcUtils().getMappings().getPackUtils().unpack(at));

		JdbcUtils ju = sf.getJdbcUtils();
		// other is outside the model, so it shows what rebuild and clean leave alone.
		ju.execute("CREATE TABLE IF NOT EXISTS other(id INT)");
		sf.getDatabase().rebuild();
		// A second rebuild over existing tables still succeeds, and the table list shows other is
		// kept.
		sf.getDatabase().rebuild();
		assertEquals(Arrays.asList("dept", "member", "other"), ju.getTables());
		// clean drops only the model's tables.
		sf.getDatabase().clean();
		assertEquals(Arrays.asList("other"), ju.getTables());

		String invalid = "<database xmlns=\"http://www.sage.example/xml/sage/sql\"><info><sql>mysql</sql></info>"
				+ "<table var=\"id(0)\"/></database>";
		// Input the reader rejects makes newInstance return null rather than throw.
		assertNull(SqlFactory.newInstance(ds, "sage_model", new ByteArrayInputStream(invalid.getBytes())));
	}

	@Test
	public void tableCrud() throws Exception {
		SqlFactory sf = company();
		sf.getDatabase().rebuild();
		SqlTable dept = sf.getDatabase().getTable("dept");
		SqlTable member = sf.getDatabase().getTable("member");
		Dept sales = new Dept("sales");
		dept.insert(sales);
		// dept was just rebuilt, so the first insert gets id 1, and sync reads that generated id
		// back into the bean.
		assertEquals(1, (int) dept.sync(sales).getId());

		// dept 1 is sales, which satisfies member's foreign key.
		member.insert(new Member("ann", 30, 1));
		member.insertAll(Arrays.asList(new Member("bob", 40, 1), new Member("cy", 50, 1), new Member("di", 60, 1)));
		List<DataPack> packs = member.query();
		assertEquals(4, packs.size());
		assertEquals("ann", packs.get(0).getValue("user_name"));
		assertEquals("[1:ann:30:1, 2:bob:40:1, 3:cy:50:1, 4:di:60:1]", member.query(Member.class).toString());
		// Start at row 2 and take two rows, as in JdbcUtils paging.
		assertEquals("[2:bob:40:1, 3:cy:50:1]", member.query(Member.class, 2, 2).toString());
		assertEquals("3:cy:50:1", member.queryByKey(Member.class, 3).toString());
		assertEquals(40, member.queryByKey(2).getValue("age"));
		// Both named columns must match their values, user_name di and age 60.
		assertEquals("[4:di:60:1]", member.queryByName(Member.class, new String[] { "user_name", "age" }, "di", 60).toString());

		Member bob = member.queryByKey(Member.class, 2);
		bob.setAge(41);
		member.update(bob);
		Member cy = member.queryByKey(Member.class, 3);
		cy.setUsername("cyd");
		Member di = member.queryByKey(Member.class, 4);
		di.setAge(61);
		// Each bean in the list is updated by its key.
		member.updateAll(Arrays.asList(cy, di));
		assertEquals("[1:ann:30:1, 2:bob:41:1, 3:cyd:50:1, 4:di:61:1]", member.query(Member.class).toString());

		member.delete(bob);
		// Only the bean's key is used to find the row.
		member.deleteByKey(member.queryByKey(Member.class, 1));
		assertEquals("[3:cyd:50:1, 4:di:61:1]", member.query(Member.class).toString());
	}

	@Test
	public void modelBuiltInCode() throws Exception {
		// Without XML the model starts empty and is built in code on the same schema.
		SqlFactory sf = SqlFactory.newInstance(ds, "sage_model");
		SqlType integer = sf.createType(SqlVarType.INTEGER);
		SqlType text = sf.createType(SqlVarType.VARCHAR, 30);
		SqlTable item = sf.createTable("item", sf.createVar("id", integer), sf.createVar("code", text),
				sf.createVar("shelf", integer));
		// The third argument gives label the default none.
		SqlTable shelf = sf.createTable("shelf", sf.createVar("id", integer), sf.createVar("label", text, "none"));
		item.setPrimaryKeys("id");
		item.setAutoIncrement(true);
		item.setUniqueVar("code");
		item.setForeignKey("shelf", shelf, "id");
		shelf.setPrimaryKeys("id");
		shelf.setNotNull("label");
		// shelf must exist before item, whose foreign key references it; createIfNotExist then
		// finds shelf present.
		shelf.create();
		item.create();
		shelf.createIfNotExist();
		assertTrue(sf.getJdbcUtils().getTables().containsAll(Arrays.asList("item", "shelf")));
		shelf.insert(new DataPack(shelf.getVars(), new Object[] { 7, "top" }));
		// id is omitted, so auto increment gives this first row id 1, which queryByKey(1) reads
		// back.
		item.insert(new DataPack(new SqlVar[] { item.getVar("code"), item.getVar("shelf") }, new Object[] { "x1", 7 }));
		assertEquals(Arrays.asList(1, "x1", 7), Arrays.asList(item.queryByKey(1).getValues()));
		try {
			// Repeating code x1 breaks its unique constraint, and the database raises
			// SQLException.
			item.insert(new DataPack(new SqlVar[] { item.getVar("code"), item.getVar("shelf") }, new Object[] { "x1", 7 }));
			fail("code is unique");
		} catch (java.sql.SQLException e) {
		}
		// item goes first because its foreign key references shelf.
		item.delete();
		shelf.delete();
		assertTrue(!sf.getJdbcUtils().getTables().contains("shelf"));

		// Removing text leaves one type, the BOOLEAN one, which keeps the index 9 it was created
		// with.
		ManagerTypes types = new ManagerTypes(text, sf.createType(SqlVarType.BOOLEAN, 0, null, 9));
		types.del(text);
		assertEquals(9, types.getAll()[0].getIndex());
		assertEquals(1, types.getSize());
	}

	@Test
	public void savesAndReadsBack() throws Exception {
		// The round trip is checked for both the readable and the compact XML form.
		for (boolean readable : new boolean[] { true, false }) {
			SqlFactory sf = company();
			sf.setReadable(readable);
			String saved = xml(sf);
			SqlFactory back = SqlFactory.newInstance(ds, "sage_model", new ByteArrayInputStream(saved.getBytes("UTF-8")));
			// Saving the re-read model gives the same text as the first save.
			assertEquals(saved, xml(back));
			SqlTable member = back.getDatabase().getTable("member");
			assertEquals("id", member.getPrimaryKeys()[0].getName());
			assertTrue(member.isAutoIncrement());
			assertEquals("dept", member.getForeignTable("dept").getName());
			assertEquals("VARCHAR(20)", member.getVar("user_name").getType().toString());
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Tables come out in model order, dept then member, each statement followed by a blank
		// line.
		company().saveTableCreateSql(Dialect.MySql, os);
		assertEquals("CREATE TABLE dept(\n\tid INTEGER AUTO_INCREMENT,\n\tname VARCHAR(20) NOT NULL UNIQUE,\n\tPRIMARY KEY (id))\n\n"
				+ "CREATE TABLE member(\n\tid INTEGER AUTO_INCREMENT,\n\tuser_name VARCHAR(20),\n\tage INTEGER NOT NULL DEFAULT '18',"
				+ "\n\tdept INTEGER NOT NULL,\n\tPRIMARY KEY (id),\n\tFOREIGN KEY (dept) REFERENCES dept(id))\n\n", os.toString());
	}

	@Test
	public void registry() throws Exception {
		SqlFactory sf = SqlFactory.newInstance(ds, "sage_registry");
		SqlFactory.registerFactory(sf, "reg");
		assertSame(sf, SqlFactory.fetchByRegistedName("reg"));
		assertSame(sf, SqlFactory.fetchByDbname("sage_registry"));
		assertSame(sf, SqlFactory.fetchById(sf.getId()));
		try {
			// A second factory under an existing registered name is refused with
			// SQLExistsException.
			SqlFactory.registerFactory(company(), "reg");
			fail();
		} catch (SQLExistsException e) {
		}
	}

	@Test
	public void maskedNames() throws Exception {
		SqlInfo si = new SqlInfo("pre", new Md5Mask(), true, new JdbcUtils(TestDb.fresh("sage_mask"), "sage_mask"));
		SqlFactory sf = SqlFactory.newInstance(si, SqlFactoryTest.class.getResourceAsStream("company.xml"));
		sf.getDatabase().rebuild();
		// The stored table name is the prefix, an underscore, then the masked logical name.
		String masked = "pre_" + new Md5Mask().mask("dept");
		assertTrue(sf.getJdbcUtils().getTables().contains(masked));
		// Column names are masked without the prefix, which is checked through information_schema.
		assertEquals(1, (long) sf.getJdbcUtils().<Long>query(
				"SELECT COUNT(*) FROM information_schema.columns WHERE table_name = '" + masked + "' AND column_name = '"
						+ new Md5Mask().mask("name") + "'"));
		SqlTable dept = sf.getDatabase().getTable("dept");
		dept.insert(new Dept("ops"));
		// Beans and queries still use logical names, so the masking does not show here.
		assertEquals("[1:ops]", dept.query(Dept.class).toString());

		// With a null prefix the table is still created and its column is still read back under
		// the logical name bk.
		SqlFactory bare = new SqlFactory(new SqlInfo(null, new Md5Mask(), true, sf.getJdbcUtils()));
		SqlTable note = bare.createTable("note", bare.createVar("bk", bare.createType(SqlVarType.INTEGER)));
		note.create();
		note.insert(new DataPack(note.getVars(), new Object[] { 7 }));
		assertEquals(7, note.query().get(0).getValue("bk"));
	}
}
