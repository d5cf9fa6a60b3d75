/*
 * Converts between a database-description XML document, validated against a bundled DTD with root
 * element "database", and a Database model built through SqlFactory. parser reads the schema name
 * and turns each table element into a table via parserTable, which builds columns, primary keys,
 * indexes and unique constraints. Foreign keys from every table are held back and attached in a
 * second pass, only after all tables have been added to the database. transfer walks the model the
 * other way and writes the same element and attribute names, so its output can be read back by
 * parser. One shared instance is served through a lazy holder.
 */
package me.bellano.libra.jdbc.model.xml;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.dialect.type.TypeTransfer;
import me.bellano.libra.jdbc.model.Column;
import me.bellano.libra.jdbc.model.Database;
import me.bellano.libra.jdbc.model.ForeignKey;
import me.bellano.libra.jdbc.model.Index;
import me.bellano.libra.jdbc.model.SqlFactory;
import me.bellano.libra.jdbc.model.SqlInfo;
import me.bellano.libra.jdbc.model.Table;
import me.bellano.libra.jdbc.model.Unique;
import me.bellano.libra.xml.AbstractDTDParser;
import me.bellano.libra.xml.XmlParser;
import me.bellano.libra.xml.XmlParserException;

import org.dom4j.Element;

public class SqlXml extends AbstractDTDParser<Database, SqlInfo> {
	/**
	 * The JVM initialises this holder on the first getInstance call, and class initialisation is
	 * thread-safe, so INSTANCE is built once without locking.
	 */
	private static class SqlXmlHolder {
		private static final SqlXml INSTANCE = new SqlXml();
	}

	public static XmlParser<Database, SqlInfo> getInstance() {
		return SqlXmlHolder.INSTANCE;
	}

	/**
	 * Column does not carry the primaryKey flag, so it travels beside the column until parserTable
	 * collects the table's key names.
	 */
	private class ColumnHolder {
		private final Column c;
		private final boolean iskey;

		private ColumnHolder(Column c, boolean iskey) {
			super();
			this.c = c;
			this.iskey = iskey;
		}
	}

	/**
	 * Keeps a table's foreign keys unattached so that parser can add them only once every table
	 * exists.
	 */
	private class TableHolder {
		private final Table t;
	
		private final Collection<ForeignKey> fks;

		private TableHolder(Table t, Collection<ForeignKey> fks) {
			this.t = t;
			this.fks = fks;
		}
	}

	private SqlXml() {
		super(
			SqlXml.class.getResource("database.dtd"), "http://db.apache.org/torque/dtd/database.dtd",
			"database"
		);
	}

	/**
	 * Returns !def only when src exactly equals the string form of !def, and def otherwise. With
	 * def=false, "true" gives true, while "TRUE", "yes" or null give false, because String.equals
	 * is case-sensitive.
	 */
	private boolean choseBoolean(boolean def, String src) {
		String match = String.valueOf(!def);
		if (src != null) {
			if (match.equals(src)) {
				return !def;
			}
		}
		return def;
	}

	protected Database parser(Element root, SqlInfo info) throws XmlParserException {
		SqlFactory sf = SqlFactory.newInstance(info);
		sf.getDatabase().setSchema(root.attributeValue("name"));

		// 建表
		Iterator<Element> it = root.elementIterator("table");
		// The LinkedHashSet keeps tables in document order. TableHolder does not override equals,
		// so every holder is kept.
		Set<TableHolder> fks = new LinkedHashSet<TableHolder>();
		while (it.hasNext()) {
			fks.add(parserTable(it.next(), sf));
		}
		// Second pass: exceptions of any kind from addForeignKey are wrapped as
		// XmlParserException.
		try {
			for (TableHolder th : fks) {
				for (ForeignKey fk : th.fks) {
					th.t.addForeignKey(fk);
				}
			}
		} catch (Exception e) {
			throw new XmlParserException(e);
		}
		return sf.getDatabase();
	}

	private ColumnHolder parserColumn(Element next, SqlFactory sf) throws XmlParserException {
		String name = next.attributeValue("name");
		// The type is upper-cased before the reverse lookup in TypeTransfer, so "varchar" and
		// "VARCHAR" resolve the same way.
		String type = next.attributeValue("type").toUpperCase();
		String size = next.attributeValue("size");
		// -1 stands for "no size". A non-numeric size throws NumberFormatException, which is not
		// wrapped in XmlParserException.
		int length = -1;
		if (size != null && !size.equals("")) {
			length = Integer.valueOf(size);
		}
		boolean notnull = choseBoolean(false, next.attributeValue("required"));
		boolean primaryKey = choseBoolean(false, next.attributeValue("primaryKey"));
		boolean autoIncrement = choseBoolean(false, next.attributeValue("autoIncrement"));
		String defaultValue = next.attributeValue("default");
		try {
			return new ColumnHolder(
				sf.createColumn(
					name, TypeTransfer.getInstance().reverse(type), length, notnull, autoIncrement, defaultValue
				),
				primaryKey
			);
		} catch (JdbcAccessException e) {
			throw new XmlParserException(e);
		}
	}

	private ForeignKey parserForeignKey(Element next, SqlFactory sf) throws XmlParserException {
		String ftable = next.attributeValue("foreignTable");
		String local = null;
		String foreign = null;
		// Only the first reference element is read, and any further references are ignored. A
		// missing local or foreign attribute is an error.
		Iterator<Element> it = next.elementIterator("reference");
		if (it.hasNext()) {
			Element ie = it.next();
			local = ie.attributeValue("local");
			foreign = ie.attributeValue("foreign");
		}
		if (local == null || foreign == null) {
			throw new XmlParserException("主外键未设置！");
		}
		return new ForeignKey(ftable, local, foreign);
	}

	private Index parserIndex(Element next, SqlFactory sf) {
		String name = next.attributeValue("name");
		Iterator<Element> it = next.elementIterator("index-column");
		// Duplicate column names collapse into one entry, and first-seen order is kept.
		Set<String> key = new LinkedHashSet<String>();
		while (it.hasNext()) {
			key.add(it.next().attributeValue("name"));
		}
		return new Index(name, key.toArray(new String[0]));
	}

	private TableHolder parserTable(Element next, SqlFactory sf) throws XmlParserException {
		Iterator<Element> it = next.elementIterator("column");
		Set<Column> set = new LinkedHashSet<Column>();
		// Key names follow column order, not any separate key declaration.
		Set<String> key = new LinkedHashSet<String>();
		while (it.hasNext()) {
			ColumnHolder ch = parserColumn(it.next(), sf);
			set.add(ch.c);
			if (ch.iskey) {
				key.add(ch.c.getName());
			}
		}
		String name = next.attributeValue("name");
		Table t;
		try {
			t = sf.createTable(name, key.toArray(new String[0]), set.toArray(new Column[0]));
			// The table joins the database before its indexes, uniques and foreign keys are added.
			sf.getDatabase().addTable(t);
		} catch (JdbcAccessException e) {
			throw new XmlParserException(e);
		}
		// 建索引
		it = next.elementIterator("index");
		try {
			while (it.hasNext()) {
				t.addIndex(parserIndex(it.next(), sf));
			}
		} catch (JdbcAccessException e) {
			throw new XmlParserException(e);
		}
		// 建唯一索引
		it = next.elementIterator("unique");
		try {
			while (it.hasNext()) {
				t.addUnique(parserUnique(it.next(), sf));
			}
		} catch (JdbcAccessException e) {
			throw new XmlParserException(e);
		}
		// 建主外键
		it = next.elementIterator("foreign-key");
		// These are only collected here; parser attaches them after all tables are built.
		Set<ForeignKey> fks = new LinkedHashSet<ForeignKey>();
		while (it.hasNext()) {
			fks.add(parserForeignKey(it.next(), sf));
		}
		return new TableHolder(t, fks);
	}

	private Unique parserUnique(Element next, SqlFactory sf) {
		String name = next.attributeValue("name");
		Iterator<Element> it = next.elementIterator("unique-column");
		Set<String> key = new LinkedHashSet<String>();
		while (it.hasNext()) {
			key.add(it.next().attributeValue("name"));
		}
		return new Unique(name, key.toArray(new String[0]));
	}

	/**
	 * Writes the model into an existing root element. The name attribute is written only when a
	 * schema is set.
	 */
	protected void transfer(Element root, Database db) throws XmlParserException {
		if (db.getSchema() != null) {
			root.addAttribute("name", db.getSchema());
		}
		try {
			for (Table t : db.getTables()) {
				Element te = root.addElement("table");
				te.addAttribute("name", t.getName());
				for (Column c : t.getColumns()) {
					Element ce = te.addElement("column");
					ce.addAttribute("name", c.getName());
					// The reverse of the lookup in parserColumn: the column's types are mapped
					// back to a type name.
					ce.addAttribute("type", TypeTransfer.getInstance().query(c.getTypes()));
					int length = c.getLength();
					// Lengths of zero or less are omitted, which matches the -1 "no size" value
					// that parserColumn produces.
					if (length > 0) {
						ce.addAttribute("size", String.valueOf(length));
					}
					Object o = c.getDefaultValue();
					if (o != null) {
						// The default is written through String.valueOf, so any object is stored
						// as its string form.
						ce.addAttribute("default", String.valueOf(o));
					}
					if (c.isAutoIncrement()) {
						ce.addAttribute("autoIncrement", "true");
					}
					if (c.isNotNull()) {
						ce.addAttribute("required", "true");
					}
					// primaryKey is written only when the table's key collection contains this
					// column object.
					if (t.getKeys().contains(c)) {
						ce.addAttribute("primaryKey", "true");
					}
				}
				// 索引
				for (Index i : t.getIndexes()) {
					Element ie = te.addElement("index");
					ie.addAttribute("name", i.getName());
					for (String v : i.getColumns()) {
						ie.addElement("index-column").addAttribute("name", v);
					}
				}
				// 唯一索引
				for (Unique i : t.getUniques()) {
					Element ie = te.addElement("unique");
					ie.addAttribute("name", i.getName());
					for (String v : i.getColumns()) {
						ie.addElement("unique-column").addAttribute("name", v);
					}
				}
				// 外键
				for (ForeignKey fk : t.getForeignKeys()) {
					Element ie = te.addElement("foreign-key");
					ie.addAttribute("foreignTable", fk.foreignTable());
					// Each foreign key is written with a single reference, the one shape
					// parserForeignKey reads.
					Element reference = ie.addElement("reference");
					reference.addAttribute("local", fk.getLocalColumn());
					reference.addAttribute("foreign", fk.getForeignColumn());
				}
			}
		} catch (JdbcAccessException e) {
			throw new XmlParserException(e);
		}
	}

}
