/*
 * Runs the functions and procedures defined in school.xml against MariaDB, and the AdvancedQuery
 * builder on its score and student tables. The schema is dropped only the first time, since ds is
 * static, and each test then rebuilds the model's database. The asserts show the rebuilt score
 * rows as 1:1:10, 2:1:20 and 3:2:5. The tests cover function execution with drop and create,
 * procedure commit, call and load variants, cloning routines into another schema, injecting call
 * SQL into a bean, and filtered, ordered, joined and grouped queries.
 */
package me.bellano.libra.sage.model;

import static me.bellano.libra.sage.core.dialect.query.AdvancedQueryFactory.createQueryVar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.core.dialect.query.AdvancedQuery;
import me.bellano.libra.sage.core.dialect.query.ConstQueryVar;
import me.bellano.libra.sage.core.dialect.query.InQueryCondition;
import me.bellano.libra.sage.core.dialect.query.LikeQueryCondition;
import me.bellano.libra.sage.core.dialect.query.Logic;
import me.bellano.libra.sage.core.dialect.query.LogicQueryCondition;
import me.bellano.libra.sage.core.dialect.query.PrimeQueryCondition;
import me.bellano.libra.sage.core.dialect.query.Relation;
import me.bellano.libra.sage.core.dialect.query.SqlInnerFunction;
import me.bellano.libra.sage.model.operator.ClassNotMatchException;
import me.bellano.libra.sage.model.orm.DataPack;
import me.bellano.libra.sage.model.token.ParamNotMatchException;

public class RoutinesTest {

	private static DataSource ds;
	private SqlFactory sf;
	private SqlTable score;

	@Before
	public void rebuild() throws Exception {
		// A static source survives between tests, so the drop happens once and rebuild restores
		// state for every later test.
		if (ds == null)
			ds = TestDb.fresh("sage_routines");
		sf = SqlFactory.newInstance(ds, "sage_routines", RoutinesTest.class.getResourceAsStream("school.xml"));
		// Each test gets the same starting rows, whatever earlier tests inserted or dropped.
		sf.getDatabase().rebuild();
		score = sf.getDatabase().getTable("score");
	}

	/**
	 * Renders each pack's values with Arrays.toString so lists of rows compare as strings.
	 */
	private static List<String> rows(List<DataPack> packs) {
		List<String> rows = new java.util.ArrayList<String>();
		for (DataPack p : packs)
			rows.add(Arrays.toString(p.getValues()));
		return rows;
	}

	@Test
	public void functionsAndCleanOfRoutines() throws Exception {
		SqlFunction total = sf.getDatabase().getFunction("total");
		// total(1) sums student 1's points, 10 + 20 = 30.
		assertEquals(30, ((Number) total.execute(1)).intValue());
		try {
			// A wrong argument count for a function reaches the database and fails there with
			// SQLException, while a procedure refuses it earlier with ParamNotMatchException.
			total.execute(1, 2);
			fail();
		} catch (java.sql.SQLException e) {
		}
		total.delete();
		// delete drops only this function from the schema, and create puts it back.
		assertEquals(Arrays.asList(), sf.getJdbcUtils().getFunctions());
		total.create();
		assertEquals(Arrays.asList("total"), sf.getJdbcUtils().getFunctions());
		assertEquals(Arrays.asList("add_score", "add_student", "scores_of"), sf.getJdbcUtils().getProcedures());
		// clean drops every table and routine of the model, which leaves the schema empty.
		sf.getDatabase().clean();
		JdbcUtils ju = sf.getJdbcUtils();
		assertTrue(ju.getFunctions().isEmpty() && ju.getProcedures().isEmpty() && ju.getTables().isEmpty());
	}

	@Test
	public void proceduresCallLoadAndCommit() throws Exception {
		SqlProcedure add = sf.getDatabase().getProcedure("add_score");
		SqlProcedure of = sf.getDatabase().getProcedure("scores_of");
		// The three commits add rows 4:2:7, 5:2:8 and 6:1:30, which the call and load asserts
		// below read.
		add.commit(2, 7);
		add.commitAll(new Object[] { 2, 8 }, new Object[] { 1, 30 });
		try {
			// One argument for the two-parameter procedure is refused before any SQL runs.
			add.commit(2);
			fail();
		} catch (ParamNotMatchException e) {
		}
		assertEquals(1, (int) of.<Integer>call(1));
		assertEquals(Arrays.asList(3, 2, 5), Arrays.asList(of.callArray(2)));
		assertEquals(Arrays.asList(4, 5), of.callList(2, 0, 2));
		assertEquals(Arrays.asList(5, 2, 8), Arrays.asList(of.callArrayList(3, 1, 2).get(0)));
		assertEquals("1:1:10", of.load(Score.class, 1).toString());
		assertEquals("[6:1:30]", of.loads(Score.class, 3, 5, 1).toString());
		// The new function is only added to the model here; cloneInstance creates it in the clone
		// schema, where lowest(1) is the minimum of 10, 20 and 30.
		sf.createFunction(null, "lowest", true, new SqlVar[] { score.getVar("student") }, new SqlTable[] { score }, score.getVar("points"),
				"RETURN (SELECT MIN($t(score,points)) FROM $t(score) WHERE $t(score,student) = $v(student))");
		// The clone target is dropped first so the copy starts from nothing.
		SqlDatabase clone = SqlFactory.cloneInstance(TestDb.fresh("sage_routines_clone"), "sage_routines_clone", sf).getDatabase();
		assertEquals(10, ((Number) clone.getFunction("lowest").execute(1)).intValue());
		SqlProcedure cloned = clone.getProcedure("scores_of");
		assertEquals("[1:1:10, 2:1:20]", cloned.loads(Score.class, 1, 0, 1).toString());
	}

	@Test
	public void injectorsSetCallSql() throws Exception {
		Dao dao = new Dao();
		// inject fills addScore with the procedure call text and total with the function SELECT.
		sf.getDatabase().inject(dao);
		assertEquals("{CALL add_score(?,?)}", dao.getAddScore());
		assertEquals("SELECT total(?);", dao.getTotal());
		// The injected call text can be run directly through JdbcUtils.
		sf.getJdbcUtils().execute(dao.getAddScore(), JdbcUtils.getTypes(score.getVars()), 2, 1);
		try {
			// Score has no setters for the routines, and inject refuses it with
			// ClassNotMatchException.
			sf.getDatabase().inject(new Score());
			fail();
		} catch (ClassNotMatchException e) {
		}
	}

	@Test
	public void advancedQuery() throws Exception {
		SqlTable student = sf.getDatabase().getTable("student");
		SqlVar points = score.getVar("points");
		SqlVar name = student.getVar("name");
		assertEquals(3, score.getCounts());
		// 20 is the highest of 10, 20 and 5.
		assertEquals(20, score.getMax(points));
		assertEquals("[1:1:10, 2:1:20, 3:2:5]", score.advancedQuery(Score.class).commit().toString());
		assertEquals("[1:1:10, 2:1:20]", score.advancedQuery(Score.class).commit(2).toString());
		// With two arguments the result starts at the second row, as the expected [2:1:20, 3:2:5]
		// shows.
		assertEquals("[2:1:20, 3:2:5]", score.advancedQuery(Score.class).commit(2, 5).toString());
		// IN keeps points 5 and 10, and ordering by points puts 5 first.
		assertEquals("[3:2:5, 1:1:10]", score.advancedQuery(Score.class)
				.where(new InQueryCondition(createQueryVar(score, points), new ConstQueryVar(points, 5), new ConstQueryVar(points, 10)))
				.orderBy(points).commit().toString());
		assertEquals("[2:1:20]", score.advancedQuery(Score.class)
				.where(new PrimeQueryCondition(createQueryVar(score, points), createQueryVar(points, 10), Relation.Greater))
				.commit().toString());
		// Only row 3 has points below 10.
		PrimeQueryCondition low = new PrimeQueryCondition(createQueryVar(score, points), createQueryVar(points, 10), Relation.Less);
		// Selecting every score column gives the same row as a DataPack and as a Score bean.
		assertEquals(Arrays.asList("[3, 2, 5]"), rows(score.advancedQuery(DataPack.class).select(createQueryVar(score)).where(low).commit()));
		assertEquals("[3:2:5]", score.advancedQuery(Score.class).select(createQueryVar(score)).where(low).commit().toString());

		// Joins student to score on score.student = student.id, keeps names containing n, groups
		// by name and takes MAX(points) per group; the single result [ann, 20] shows only student
		// 1, ann, qualifies.
		AdvancedQuery<DataPack> join = score.advancedQuery(DataPack.class)
				.select(createQueryVar(student, name), createQueryVar(score, points, SqlInnerFunction.MAX))
				.join(AdvancedQuery.JOIN, student)
				.where(new LogicQueryCondition(Logic.AND,
						new PrimeQueryCondition(createQueryVar(score, score.getVar("student")), createQueryVar(student, student.getVar("id")), null),
						new LikeQueryCondition(createQueryVar(student, name), new ConstQueryVar(name, "%n%"))))
				.groupBy(name).orderBy(name);
		assertEquals(Arrays.asList("[ann, 20]"), rows(join.commit()));
	}
}
