/*
 * Builds and holds the model of one database. Static maps record every constructed factory by a
 * sequential id, plus the factories registered under explicit names. Each instance wraps one
 * SqlInfo and one SqlDatabase. Its create methods refuse names already present and then add the
 * object to that database. createType hands out type ids from a per-factory counter and reuses an
 * existing equal type. cloneInstance copies a factory by writing it to XML and reading it back
 * under another SqlInfo, then rebuilds the copy's database. fetchInstance fills a new factory from
 * the live database's table metadata.
 */
package me.bellano.libra.sage.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.core.dialect.Dialect;
import me.bellano.libra.sage.model.ddl.FetchTable;
import me.bellano.libra.sage.model.format.SqlFormatException;
import me.bellano.libra.sage.model.operator.SQLDuplicateException;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.orm.Mapping;
import me.bellano.libra.sage.model.orm.MappingException;
import me.bellano.libra.sage.model.orm.MappingImpl;
import me.bellano.libra.sage.model.xml.SqlParser;
import me.bellano.libra.xml.XmlParserException;

/**
 * {@linkplain SqlFactory }是数据库工厂模式，里面包含了一个{@linkplain SqlDatabase
 * 数据库}的定义，以及其中表格、存储过程、函数的定义。
 */
public class SqlFactory {
	/**
	 * Source of factory ids, starting at 0.
	 */
	private static AtomicInteger sfid = new AtomicInteger();
	// Keyed by id, so in the order the factories were built, and safe for factories built at once.
	private static Map<Integer, SqlFactory> map = new ConcurrentSkipListMap<Integer, SqlFactory>();
	/**
	 * Keeps registration order; fetchAllRegistedNames returns its live key set.
	 */
	private static Map<String, SqlFactory> nmap = new LinkedHashMap<String, SqlFactory>();

	public static SqlFactory cloneInstance(DataSource ds, String databasename, SqlFactory sf)
			throws FileNotFoundException, XmlParserException, SQLException {
		return cloneInstance(ds, databasename, null, sf);
	}

	public static SqlFactory cloneInstance(DataSource ds, String databasename, String prefix, SqlFactory sf)
			throws FileNotFoundException, XmlParserException, SQLException {
		return cloneInstance(getSqlInfo(ds, databasename, prefix), sf);
	}

	public static SqlFactory cloneInstance(SqlInfo si, SqlFactory sf)
			throws FileNotFoundException, XmlParserException, SQLException {
		// The copy is made by writing sf to a randomly named file in the temporary directory,
		// reading it back with si, and deleting the file. The loop retries only while the
		// candidate is writable, which a file that does not exist yet is not.
		File temp = new File(System.getProperty("java.io.tmpdir"));
		File f;
		do {
			f = new File(temp, UUID.randomUUID().toString());
		} while (f.canWrite());
		sf.save(new FileOutputStream(f));
		f.setReadOnly();
		SqlFactory copy = newInstance(si, new FileInputStream(f));
		f.delete();
		// Rebuilding drops and recreates the copy's objects in the database that si points to, so
		// any data held there is lost.
		copy.getDatabase().rebuild();
		return copy;
	}

	public static Set<String> fetchAllRegistedNames() {
		return nmap.keySet();
	}

	/**
	 * 遍历所有仓库，找出具有相同库名的SQL仓库
	 * 
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public static SqlFactory fetchByDbname(String name) throws SQLException {
		// Searches every constructed factory, not only the registered ones, using an exact name
		// match. It throws SQLDuplicateException on a second match and SQLNotExistsException when
		// there is none.
		SqlFactory sf = null;
		for (SqlFactory f : map.values()) {
			if (f.getDatabase().getName().equals(name)) {
				if (sf != null) {
					throw new SQLDuplicateException("SQL工厂实例存在两个数据库名称为" + name + "的SQL工厂");
				} else {
					sf = f;
				}
			}
		}
		if (sf == null) {
			throw new SQLNotExistsException("无法找到数据库名称为" + name + "的SQL工厂实例");
		}
		return sf;
	}

	/**
	 * Returns null when no factory has this id.
	 */
	public static SqlFactory fetchById(int id) {
		return map.get(id);
	}

	/**
	 * 找到注册名称的instance
	 * 
	 * @param name
	 * @return
	 */
	public static SqlFactory fetchByRegistedName(String name) {
		// Returns null for a name that was never registered.
		return nmap.get(name);
	}

	/**
	 * 强制刷新数据
	 * 
	 * @param ds
	 * @param databasename
	 * @return
	 */
	public static SqlFactory fetchInstance(DataSource ds, String databasename) throws SQLException {
		return fetchInstance(ds, databasename, null);
	}

	/**
	 * 强制刷新数据
	 * 
	 * @param ds
	 * @param databasename
	 * @param prefix
	 * @return
	 * @throws SQLException
	 */
	public static SqlFactory fetchInstance(DataSource ds, String databasename, String prefix) throws SQLException {
		// Starts from an empty factory and loads every table the connection lists. Because
		// fetchTable returns tables already in the model, each name is queried at most once here.
		SqlFactory sf = newInstance(ds, databasename, prefix);
		sf.setAsSupportAllDatabases(true);
		for (String t : sf.getDatabase().getJdbcUtils().getTables()) {
			sf.fetchTable(t);
		}
		return sf;
	}

	private static SqlInfo getSqlInfo(DataSource ds, String databasename, String prefix) {
		return new SqlInfo(prefix, null, true, new JdbcUtils(ds, databasename));
	}

	public static SqlFactory newInstance(DataSource ds, String databasename) {
		return newInstance(ds, databasename, (String) null);
	}

	public static SqlFactory newInstance(DataSource ds, String databasename, InputStream xml)
			throws XmlParserException {
		return newInstance(ds, databasename, null, xml);
	}

	public static SqlFactory newInstance(DataSource ds, String databasename, String prefix) {
		return new SqlFactory(getSqlInfo(ds, databasename, prefix));
	}

	public static SqlFactory newInstance(DataSource ds, String databasename, String prefix, InputStream xml)
			throws XmlParserException {
		return newInstance(getSqlInfo(ds, databasename, prefix), xml);
	}

	public static SqlFactory newInstance(SqlInfo si, InputStream xml) throws XmlParserException {
		return SqlParser.INSTANCE.parser(xml, si);
	}

	public static <T> Mapping<T> newMapping(Class<T> cls) throws MappingException {
		return new MappingImpl<T>(cls);
	}

	public static <T> Mapping<T> newMapping(Class<T> cls, String text) throws MappingException {
		return new MappingImpl<T>(cls, text);
	}

	/**
	 * 注册SQL仓库，唯有被注册的SQL仓库才可以出现在全局
	 * 
	 * @param sf
	 * @param name
	 * @throws SQLExistsException
	 */
	public static void registerFactory(SqlFactory sf, String name) throws SQLExistsException {
		// Names must be unique, but one factory may be registered under several names.
		if (nmap.containsKey(name)) {
			throw new SQLExistsException("名称为" + name + "的SQL仓库已经存在！");
		}
		nmap.put(name, sf);
	}

	private final AtomicInteger typeIndex = new AtomicInteger();
	private final SqlInfo si;
	private final SqlDatabase lib;

	private final int id;
	private boolean readable = true;

	public SqlFactory(SqlInfo si) {
		this.si = si;
		// The database starts with no tables, functions or procedures.
		this.lib = new SqlDatabase(si, this.si.getPrefix(), this.si.getName(), this.si.isMask(), null, null, null);
		this.id = sfid.getAndIncrement();
		// Registering in the constructor makes every factory visible to fetchById and
		// fetchByDbname; nothing in this class removes it.
		map.put(id, this);
	}

	public SqlFunction createFunction(String name, SqlVar out, String sql) throws SQLExistsException {
		// Shorthand with a null prefix, masking on, and no variables or tables.
		return createFunction(null, name, true, null, null, out, sql);
	}

	public SqlFunction createFunction(String prefix, String name, boolean isMask, SqlVar[] vars, SqlTable[] tables,
			SqlVar out, String sql) throws SQLExistsException {
		try {
			// The lookup throwing SQLNotExistsException is the normal path that leads to creation;
			// a successful lookup ends in SQLExistsException.
			getDatabase().getFunction(name);
			throw new SQLExistsException("函数" + name + "已经存在！");
		} catch (SQLNotExistsException e) {
			SqlFunction f = new SqlFunction(si, prefix, name, isMask, vars, tables, out, sql);
			getDatabase().addFunction(f);
			return f;
		}
	}

	public SqlProcedure createProcedure(String name, SqlVar[] in, String sql, SqlVar... out) throws SQLExistsException {
		return createProcedure(null, name, true, in, null, null, sql, out);
	}

	public SqlProcedure createProcedure(String prefix, String name, boolean isMask, SqlVar[] vars, SqlTable[] tables,
			SqlFunction[] functions, String sql, SqlVar... out) throws SQLExistsException {
		try {
			getDatabase().getProcedure(name);
			throw new SQLExistsException("存储过程" + name + "已经存在！");
		} catch (SQLNotExistsException e) {
			SqlProcedure p = new SqlProcedure(si, prefix, name, isMask, vars, tables, functions, sql, out);
			getDatabase().addProcedure(p);
			return p;
		}
	}

	public SqlTable createTable(String name, SqlVar... vars) throws SQLExistsException {
		return createTable(null, name, true, vars);
	}

	public SqlTable createTable(String prefix, String name, boolean isMask, SqlVar... vars) throws SQLExistsException {
		try {
			getDatabase().getTable(name);
			throw new SQLExistsException("表格" + name + "已经存在！");
		} catch (SQLNotExistsException e) {
			SqlTable t = new SqlTable(si, prefix, name, isMask, vars);
			getDatabase().addTable(t);
			return t;
		}
	}

	/**
	 * 内部操作，创建的结果不一定会存在,用于没有默认值的字段
	 * 
	 * @param type
	 * @return
	 */
	public SqlType createType(SqlVarType type) {
		// Length 0 and no default value.
		return createType(type, 0, null);
	}

	/**
	 * 内部操作，创建的结果不一定会存在,用于没有默认值的字段
	 * 
	 * @param type
	 * @param length
	 * @return
	 */
	public SqlType createType(SqlVarType type, int length) {
		return createType(type, length, null);
	}

	/**
	 * 内部操作，创建的结果不一定会存在
	 * 
	 * @param type
	 * @param length
	 * @param defaultvalue
	 * @return
	 */
	public SqlType createType(SqlVarType type, int length, String defaultvalue) {
		try {
			// With id -1 the branch that throws is never taken, so a null return can come only
			// from this catch.
			return createType(type, length, defaultvalue, -1);
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * 绝对操作、将会在SQL字典中产生最终的字段
	 * 
	 * @param type
	 * @param length
	 * @param defaultvalue
	 * @param id
	 * @throws SQLExistsException
	 * @return
	 */
	public SqlType createType(SqlVarType type, int length, String defaultvalue, int id) throws SQLExistsException {
		// The message concatenation runs getType first. If the id is free, the resulting
		// SQLNotExistsException is swallowed and the given id is used. If the id is taken, the
		// SQLExistsException escapes, because this catch handles only SQLNotExistsException.
		if (id >= 0) {
			try {
				throw new SQLExistsException("序列号为" + id + "的字段" + getDatabase().getType(id).toString() + "已经存在。");
			} catch (SQLNotExistsException e) {
			}
		} else {
			id = getNewTypeIndex();
		}
		SqlType t = new SqlType(si, type, length, defaultvalue, id);
		// When an equal type already exists, it is returned and the counter is set back to id.
		// Example: counter 5, getNewTypeIndex yields 5 and moves the counter to 6, a match is
		// found, and the counter returns to 5 so the unused id is offered again.
		for (SqlType existing : getDatabase().getTypes()) {
			if (existing.equals(t)) {
				typeIndex.set(id);
				return existing;
			}
		}
		// 如果存在相同结构的字段，将会添加失败
		getDatabase().addType(t);
		return t;
	}

	/**
	 * 如果重名了，那么就采用之前存在的变量
	 * 
	 * @param name
	 * @param type
	 * @return 新建的变量，或已存在的同名变量
	 */
	public SqlVar createVar(String name, SqlType type) {
		return createVar(name, type, null);
	}

	public SqlVar createVar(String name, SqlType type, String defaultvalue) {
		return createVar(name, type, defaultvalue, true);
	}

	/**
	 * 如果变量已存在，则返回之前存在的变量<br/>
	 * 无法取得已存在的变量时返回null
	 * 
	 * @param name
	 * @param type
	 * @param defaultvalue
	 * @param isMask
	 * @return
	 */
	public SqlVar createVar(String name, SqlType type, String defaultvalue, boolean isMask) {
		// A clash on id makes the method return the variable already registered under v.getId().
		// It returns null only if that lookup also fails.
		SqlVar v = new SqlVar(type, defaultvalue, si, name, isMask);
		try {
			getDatabase().addVar(v);
		} catch (SQLExistsException e) {
			try {
				return getDatabase().getVar(v.getId());
			} catch (SQLNotExistsException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		return v;
	}

	/**
	 * 强制刷新数据库中的数据表结构到SqlFactory中
	 * 
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public SqlTable fetchTable(String name) throws SQLException {
		try {
			// A model table with this name is returned as it is, without querying the database
			// again.
			return getDatabase().getTable(name);
		} catch (SQLNotExistsException e) {
			return si.getJdbcUtils().queryMetaData(new FetchTable(this, name));
		}
	}

	/**
	 * 强制刷新数据库中的表结构，同时以新名称创建SqlTable
	 * 
	 * @param name
	 * @param newname
	 * @return
	 * @throws SQLException
	 */
	public SqlTable fetchTable(String name, String newname) throws SQLException {
		try {
			// newname must be free. The source table is loaded into the model first, and then a
			// second metadata query builds the table under newname.
			getDatabase().getTable(newname);
			throw new SQLException("表格" + newname + "已经存在！");
		} catch (SQLNotExistsException e) {
			fetchTable(name);
			return si.getJdbcUtils().queryMetaData(new FetchTable(this, name, newname));
		}
	}

	public SqlDatabase getDatabase() {
		return lib;
	}

	public int getId() {
		return id;
	}

	public JdbcUtils getJdbcUtils() {
		return si.getJdbcUtils();
	}

	private int getNewTypeIndex() {
		// Takes the next counter value and recurses past ids already in use. Example: ids 0 and 1
		// taken and counter 0, it tries 0 and then 1, returns 2, and leaves the counter at 3.
		int i = typeIndex.getAndIncrement();
		try {
			getDatabase().getType(i);
		} catch (SQLNotExistsException e) {
			return i;
		}
		return getNewTypeIndex();
	}

	public SqlInfo getSqlInfo() {
		return si;
	}

	public boolean isReadable() {
		return readable;
	}

	public void save(OutputStream xml) throws XmlParserException {
		SqlParser.INSTANCE.store(this, xml);
	}

	public void saveTableCreateSql(Dialect dialect, OutputStream os) throws SqlFormatException, IOException {
		// Writes each create statement followed by a blank line, using the platform default
		// charset. Closing the writer also closes os. The caller's dialect is used rather than the
		// database's own.
		OutputStreamWriter osw = new OutputStreamWriter(os);
		for (SqlTable t : getDatabase().getTables()) {
			osw.write(dialect.getSqlDialect().getCreateTableSql(t) + "\n\n");
		}
		osw.close();
	}

	/**
	 * 设置是否支持所有数据库
	 * 
	 * @param issupport
	 */
	public void setAsSupportAllDatabases(boolean issupport) {
		// Sets the flag on the database's SqlInfo, which the factory shares.
		getDatabase().getSqlInfo().setAsSupportAllDatabases(issupport);
	}

	/**
	 * The flag is only stored and reported here.
	 */
	public void setReadable(boolean readable) {
		this.readable = readable;
	}
}
