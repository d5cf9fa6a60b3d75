/*
 * Checks the SQL that the SqlServer and Db2Nt dialects produce for tables, limited queries,
 * functions and procedures. The first test builds a model in code on a SqlServerDataSource and
 * compares the emitted DDL and routine text. It then builds the database and runs inserts,
 * updates, deletes, counts and a limited query through SqlTable. The second test reads company.xml
 * and compares Db2Nt text. The third writes one in-code table as CREATE TABLE text for three
 * dialects. Neither of those two runs the generated statements.
 */
package me.bellano.libra.sage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.core.dialect.Dialect;
import me.bellano.libra.sage.core.dialect.SqlDialect;
import me.bellano.libra.stubs.SqlServerDataSource;

public class DialectsTest {

	@Test
	public void sqlServerTableJobsOnTheStandIn() throws Exception {
		SqlFactory sf = SqlFactory.newInstance(new SqlServerDataSource("mssql"), "mssql");
		// The dialect is picked from the data source, and assertSame expects the shared SqlServer
		// instance rather than a copy.
		SqlDialect sd = sf.getJdbcUtils().getDialect();
		assertSame(Dialect.SqlServer.getSqlDialect(), sd);
		SqlType integer = sf.createType(SqlVarType.INTEGER);
		SqlType text = sf.createType(SqlVarType.VARCHAR, 20);
		SqlTable dept = sf.createTable("dept", sf.createVar("id", integer), sf.createVar("name", text));
		dept.setPrimaryKeys("id");
		// Auto increment appears as IDENTITY(1,1) on id, and setUniqueVar makes name NOT NULL
		// UNIQUE in the expected DDL.
		dept.setAutoIncrement(true);
		dept.setUniqueVar("name");
		SqlTable emp = sf.createTable("emp", sf.createVar("id", integer), sf.createVar("dept", integer));
		emp.setPrimaryKeys("id");
		// emp is not in the DDL assert, but build below creates it together with dept, since both
		// belong to the same database model.
		emp.setForeignKey("dept", dept, "id");
		assertEquals("CREATE TABLE dept(\n\tid INTEGER IDENTITY(1,1),\n\tname VARCHAR(20) NOT NULL UNIQUE,\n\tPRIMARY KEY (id))",
				sd.getCreateTableSql(dept));
		// All model tables must exist before the inserts below.
		sf.getDatabase().build();

		dept.insert(new Dept("a"));
		dept.insertAll(Arrays.asList(new Dept("b"), new Dept("c")));
		// The identity column numbers rows 1, 2, 3 in insert order, and insertAll keeps the list
		// order.
		assertEquals("[1:a, 2:b, 3:c]", dept.query(Dept.class).toString());
		Dept b = dept.queryByKey(Dept.class, 2);
		b.setName("bb");
		dept.update(b);
		// The bean returned by queryByKey carries its id, which delete uses to find the row.
		dept.delete(dept.queryByKey(Dept.class, 1));
		assertEquals("[2:bb, 3:c]", dept.query(Dept.class).toString());
		assertEquals(2, dept.getCounts());
		// commit(1) keeps one row; the next assert shows the SqlServer form of that limit as TOP.
		assertEquals("[2:bb]", dept.advancedQuery(Dept.class).commit(1).toString());
		// With every other argument null or empty and the trailing 1 and 0, the query reduces to
		// TOP 1 over all columns.
		assertEquals("SELECT TOP 1 * FROM dept", sd.getAdvancedQuerySql(dept, null, null, new java.util.LinkedHashMap<>(),
				new SqlVar[0], new SqlVar[0], 1, 0));

		SqlVar n = sf.createVar("n", integer);
		// $v(n) in the body becomes the dialect's parameter form, @n, and the return var n
		// supplies the INTEGER return type.
		SqlFunction twice = sf.createFunction(null, "twice", true, new SqlVar[] { n }, null, n, "BEGIN RETURN $v(n) * 2; END");
		assertEquals("CREATE FUNCTION twice(@n INTEGER) RETURNS INTEGER\nAS\nBEGIN RETURN @n * 2; END;", sd.getCreateFunctionSql(twice));
		// The call text prefixes the dbo schema and has one placeholder per parameter.
		assertEquals("SELECT dbo.twice(?);", twice.execSql());
		// $t(dept) resolves to the table's name, and the parameter borrows the name column's
		// VARCHAR(20) type.
		SqlProcedure add = sf.createProcedure(null, "add_dept", true, new SqlVar[] { dept.getVar("name") },
				new SqlTable[] { dept }, null, "INSERT INTO $t(dept)(name) VALUES($v(name))");
		assertEquals("CREATE PROCEDURE add_dept(@name VARCHAR(20))\nAS\nINSERT INTO dept(name) VALUES(@name);",
				sd.getCreateProcedureSql(add));
		// Procedures are called through the JDBC escape syntax, not a SELECT.
		assertEquals("{CALL add_dept(?)}", add.execSql());
	}

	@Test
	public void db2TableAndRoutineSql() throws Exception {
		SqlFactory sf = SqlFactory.newInstance(TestDb.dataSource(), "sage_db2",
				DialectsTest.class.getResourceAsStream("company.xml"));
		SqlTable member = sf.getDatabase().getTable("member");
		SqlDialect db2 = Dialect.Db2Nt.getSqlDialect();
		// Db2Nt writes identity as GENERATED ALWAYS AS IDENTITY and names the primary key
		// constraint after table and column, member_id.
		assertEquals("CREATE TABLE member(\nid INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),"
				+ "\n\tuser_name VARCHAR(20),\n\tage INTEGER NOT NULL DEFAULT '18',\n\tdept INTEGER NOT NULL,"
				+ "\n\tCONSTRAINT member_id PRIMARY KEY (id),\n\tFOREIGN KEY (dept) REFERENCES dept(id))", db2.getCreateTableSql(member));
		// id is left out because the database generates it, so three placeholders remain.
		assertEquals("INSERT INTO member (user_name,age,dept) VALUES(?,?,?)", db2.getInsert(member));

		SqlVar a = sf.createVar("a", member.getVar("age").getType());
		SqlVar b = sf.createVar("b", a.getType());
		// Db2Nt routines declare LANGUAGE SQL and use bare parameter names, so $v(a) + $v(b)
		// becomes a + b.
		assertEquals("CREATE FUNCTION f(a INTEGER,b INTEGER) RETURNS INTEGER LANGUAGE SQL\nRETURN a + b;",
				db2.getCreateFunctionSql(sf.createFunction(null, "f", true, new SqlVar[] { a, b }, null, a, "RETURN $v(a) + $v(b)")));
		// Procedure parameters carry the IN mode.
		assertEquals("CREATE PROCEDURE p(IN a INTEGER) LANGUAGE SQL\nDELETE FROM member WHERE age = a;",
				db2.getCreateProcedureSql(sf.createProcedure(null, "p", true, new SqlVar[] { a }, new SqlTable[] { member }, null,
						"DELETE FROM $t(member) WHERE age = $v(a)")));
	}

	@Test
	public void createTableInAnotherDialect() throws Exception {
		SqlFactory sf = SqlFactory.newInstance(TestDb.dataSource(), "sage_db2");
		sf.createTable("doc", sf.createVar("title", sf.createType(SqlVarType.VARCHAR, 40)),
				sf.createVar("summary", sf.createType(SqlVarType.CLOB)), sf.createVar("done", sf.createType(SqlVarType.BOOLEAN)));
		String[] sql = new String[3];
		// The order here fixes which dialect fills each slot of sql.
		Dialect[] dialects = { Dialect.MySql, Dialect.SqlServer, Dialect.Db2Nt };
		for (int i = 0; i < 3; i++) {
			java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
			sf.saveTableCreateSql(dialects[i], os);
			sql[i] = os.toString();
		}
		// The same types map per dialect: CLOB gives LONGTEXT, VARCHAR(MAX) and CLOB, and BOOLEAN
		// gives BOOLEAN, BIT and SMALLINT; each statement ends with a blank line.
		assertEquals("CREATE TABLE doc(\n\ttitle VARCHAR(40),\n\tsummary LONGTEXT,\n\tdone BOOLEAN)\n\n", sql[0]);
		assertEquals("CREATE TABLE doc(\n\ttitle VARCHAR(40),\n\tsummary VARCHAR(MAX),\n\tdone BIT)\n\n", sql[1]);
		assertEquals("CREATE TABLE doc(\ntitle VARCHAR(40),\n\tsummary CLOB,\n\tdone SMALLINT)\n\n", sql[2]);
	}
}
