/*
 * Checks the text transforms on routine SQL: marker expansion, turning name markers into index
 * markers and back, compact and beautified layout, indentation, and name masks. The markers are
 * $f(function), $v(variable) and $t(table[,column]). In the numeric form each name becomes its
 * index in the procedure's function list, parameter list, table list or table columns.
 */
package me.bellano.libra.sage.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.mask.DefaultMask;
import me.bellano.libra.sage.mask.Md5Mask;
import me.bellano.libra.sage.model.format.BeautyFormat;
import me.bellano.libra.sage.model.format.FormatSql;
import me.bellano.libra.sage.model.format.IndentFormat;
import me.bellano.libra.sage.model.format.NameToNumberFormat;
import me.bellano.libra.sage.model.format.NumberToNameFormat;

public class FormatTest {

	@Test
	public void markersFormatsAndMasks() throws Exception {
		SqlFactory sf = SqlFactory.newInstance(TestDb.dataSource(), "sage_routines",
				FormatTest.class.getResourceAsStream("school.xml"));
		SqlDatabase db = sf.getDatabase();
		SqlProcedure best = sf.createProcedure(null, "best", true, new SqlVar[] { db.getTable("score").getVar("student") },
				new SqlTable[] { db.getTable("student"), db.getTable("score") }, new SqlFunction[] { db.getFunction("total") },
				"SELECT $f(total)($v(student)), $t(score,points) FROM $t(score)");
		// Expansion replaces each marker with the plain name, qualifies the column as score.points
		// and appends a semicolon.
		assertEquals("SELECT total(student), score.points FROM score;", best.getFormatSql());
		String numbers = new NameToNumberFormat(best).format(best.getSql());
		// total is function 0, student is parameter 0, score is table 1 after student, and points
		// is column 2 of score after id and student, which gives $t(1,2).
		assertEquals("SELECT $f(0)($v(0)), $t(1,2) FROM $t(1);", numbers);
		assertEquals("SELECT $f(total)($v(student)), $t(score,points) FROM $t(score);", new NumberToNameFormat(best).format(numbers));

		// COMPACT trims the ends, collapses runs of whitespace and drops the spaces around commas
		// and parentheses.
		assertEquals("SELECT a,b FROM t WHERE a IN(1,2);", FormatSql.COMPACT.format(" SELECT  a ,  b\nFROM t WHERE a IN ( 1 , 2 ) "));
		assertEquals("SELECT a,b\n\tFROM t\n\tWHERE a=1;\n", new BeautyFormat().format("SELECT a, b FROM t WHERE a=1"));
		assertEquals("DELETE FROM t\n\tWHERE a=1;\nSELECT a\n\tFROM t\n\tWHERE a=1;\n",
				new BeautyFormat().format("DELETE FROM t WHERE a=1; SELECT a FROM t WHERE a=1"));
		// The 79-character select list stays on one line; only the FROM clause moves to a new
		// indented line.
		String wide = "SELECT " + "a".repeat(70) + ",b";
		assertEquals(wide + "\n\tFROM t;\n", new BeautyFormat().format(wide + " FROM t"));
		// Each line gains two tabs, and the trailing newline is dropped.
		assertEquals("\t\tBEGIN\n\t\tEND;", new IndentFormat().format("BEGIN\nEND;\n"));

		assertEquals("dept", new DefaultMask().mask("dept"));
		// The mask maps a given input to a fixed 32-character token, so the expected value can be
		// written literally.
		assertEquals("p00150983cd24fb0d6963f7d28e17f72", new Md5Mask().mask("abc"));
		// Encoding with a key and decoding with the same key returns the original text.
		assertEquals("x", new Md5Mask().decode(new Md5Mask().encode("x", "k"), "k"));
	}
}
