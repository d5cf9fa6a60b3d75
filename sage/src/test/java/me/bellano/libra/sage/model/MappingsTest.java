/*
 * Tests how Mappings turns an array of column values into a bean and back. Pet is resolved from an
 * id through its static fetchById registry, and Visit renames column nick to its name property in
 * filterMapping. A TimestampPropertyEditor registered on PackUtils converts timestamp text. Member
 * gets the same kind of rename from a registered rule string instead of an interface. The test
 * also checks the column layout that DataPack.print writes to System.out.
 */
package me.bellano.libra.sage.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import me.bellano.libra.sage.TestDb;
import me.bellano.libra.sage.model.orm.DataMapping;
import me.bellano.libra.sage.model.orm.DataPack;
import me.bellano.libra.sage.model.orm.IdMapping;
import me.bellano.libra.sage.model.orm.Mapping;
import me.bellano.libra.sage.model.orm.Mappings;
import me.bellano.libra.sage.model.orm.PackUtils;
import me.bellano.libra.sage.model.orm.pe.TimestampPropertyEditor;

public class MappingsTest {

	/** Found again by its id through the static fetchById. */
	public static class Pet implements IdMapping<Integer> {
		/**
		 * Static, so entries live for the whole JVM and are never removed; a second Pet with the
		 * same id replaces the first.
		 */
		static final Map<Integer, Pet> ALL = new LinkedHashMap<Integer, Pet>();
		private final int id;

		Pet(int id) {
			this.id = id;
			// Registering in the constructor is what lets pack find rex by id 7.
			ALL.put(id, this);
		}

		public static Pet fetchById(Integer id) {
			return ALL.get(id);
		}

		@Override
		public boolean equal(Integer id1, Integer id2) {
			// Delegates to Integer.equals, so id1 must not be null.
			return id1.equals(id2);
		}

		@Override
		public Integer fetchId() {
			return id;
		}
	}

	/** Maps the column nick onto its name through filterMapping. */
	public static class Visit implements DataMapping {
		private String name;
		private Pet pet;
		private Timestamp at;

		@Override
		public <T> Mapping<T> filterMapping(Mapping<T> mapping) {
			// Arguments are the column name, then the property it fills.
			mapping.register("nick", "name");
			return mapping;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Pet getPet() {
			return pet;
		}

		public void setPet(Pet pet) {
			this.pet = pet;
		}

		public Timestamp getAt() {
			return at;
		}

		public void setAt(Timestamp at) {
			this.at = at;
		}
	}

	@Test
	public void mappingRulesEditorsAndIds() throws Exception {
		SqlFactory sf = SqlFactory.newInstance(TestDb.dataSource(), "sage_orm");
		SqlVar nick = sf.createVar("nick", sf.createType(SqlVarType.VARCHAR, 20));
		SqlVar pet = sf.createVar("pet", sf.createType(SqlVarType.INTEGER));
		SqlVar at = sf.createVar("at", sf.createType(SqlVarType.TIMESTAMP));
		SqlVar[] vs = { nick, pet, at };
		PackUtils pu = new PackUtils();
		// Lets pack and unpack convert between Timestamp and its string form.
		pu.register(new TimestampPropertyEditor(), Timestamp.class);
		Mappings mps = new Mappings(pu);
		Pet rex = new Pet(7);

		// nick fills name through the rename, 7 becomes rex through fetchById, and the string
		// becomes a Timestamp through the editor.
		Visit v = mps.pack(new Object[] { "rex", 7, "2026-01-02 03:04:05.006" }, vs, Visit.class);
		assertEquals("rex", v.getName());
		assertSame(rex, v.getPet());
		assertEquals(Timestamp.valueOf("2026-01-02 03:04:05.006"), v.getAt());
		// unpack reverses each step: the Pet goes back to its fetchId value 7 and the Timestamp
		// goes back to the same string.
		assertArrayEquals(new Object[] { "rex", 7, "2026-01-02 03:04:05.006" }, mps.unpack(v, vs));

		// The rule column=property maps nick to Member.username, and Member does not implement
		// DataMapping.
		mps.register(Member.class, "nick=username");
		assertEquals("rex", mps.pack(new Object[] { "rex" }, new SqlVar[] { nick }, Member.class).getUsername());

		PrintStream out = System.out;
		ByteArrayOutputStream print = new ByteArrayOutputStream();
		// An autoflush stream captures what print writes; the finally block restores stdout so
		// later output still appears.
		System.setOut(new PrintStream(print, true));
		try {
			new DataPack(new SqlVar[] { nick, pet }, new Object[] { "rex", null }).print();
		} finally {
			System.setOut(out);
		}
		String sep = System.lineSeparator();
		// Each row is a three-digit index, then the column name and the value's Java class name,
		// each padded to 32, then the value; a null value shows null as its class too.
		assertEquals("---+" + "-".repeat(32) + "+" + "-".repeat(32) + "+" + "-".repeat(32) + sep
				+ String.format("000|%-32s|%-32s|rex", "nick", "String") + sep
				+ String.format("001|%-32s|%-32s|null", "pet", "null") + sep, print.toString());
	}
}
