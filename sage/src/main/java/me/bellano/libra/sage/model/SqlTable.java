/*
 * Models a table: TableManagerObject supplies its columns, and this class adds primary keys,
 * not-null and unique columns, foreign keys and an auto-increment flag. Schema statements come
 * from the dialect and run through JdbcUtils. Row operations go to the one TableCurd built for
 * this table, and aggregate queries go through AdvancedQueryImpl. The constraint setters depend on
 * each other: a foreign or unique column is also made not-null, and a column that becomes a
 * primary key leaves the unique set.
 */
package me.bellano.libra.sage.model;

import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.bellano.libra.sage.core.dialect.query.AdvancedQuery;
import me.bellano.libra.sage.core.dialect.query.AdvancedQueryFactory;
import me.bellano.libra.sage.core.dialect.query.AdvancedQueryImpl;
import me.bellano.libra.sage.core.dialect.query.SqlInnerFunction;
import me.bellano.libra.sage.model.object.SqlObjectType;
import me.bellano.libra.sage.model.object.TableManagerObject;
import me.bellano.libra.sage.model.operator.Curd;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.operator.SqlManager;
import me.bellano.libra.sage.model.orm.DataPack;
import me.bellano.libra.sage.model.orm.PackException;
import me.bellano.libra.sage.model.orm.TableCurd;

/**
 * 该类是模型定义的标准类。
 * 表模型是指数据库中存在的表的表达。
 *
 */
public class SqlTable extends TableManagerObject implements SqlManager,Curd{

	/**
	 * Holds the referenced table and its referenced column for one local column name.
	 */
	private static class ForeignKey{

		private final SqlTable st;

		private final SqlVar key;

		ForeignKey(SqlTable st, SqlVar key){
			this.st = st;
			this.key = key;
		}

		SqlVar getKey(){
			return key;
		}

		SqlTable getTable(){
			return st;
		}

	}

	private ManagerObjects<SqlVar> key = new ManagerObjects<SqlVar>(null, SqlVar.class);

	private ManagerObjects<SqlVar> notnull = new ManagerObjects<SqlVar>(null, SqlVar.class);

	/**
	 * Keyed by local column name in the order setForeignKey was called, which is also the order
	 * getForeignKeys returns.
	 */
	private Map<String, ForeignKey> foreignkey = new LinkedHashMap<String, ForeignKey>();
	
	private ManagerObjects<SqlVar> unique = new ManagerObjects<SqlVar>(null, SqlVar.class);
	
	private boolean autoIncrement = false;

	private final TableCurd tc;

	protected SqlTable(SqlInfo si, String prefix, String name, boolean isMask, SqlVar ... sv){
		super(si, prefix, name, isMask, sv);
		tc = new TableCurd(this);
	}

	/**
	 * 创建针对该表的高级查询。
	 */
	public <T> AdvancedQuery<T> advancedQuery(Class<T> cls) throws SQLException{
		return new AdvancedQueryImpl<T>(this, cls);
	}

	@Override
	public void create() throws SQLException{
		getJdbcUtils().execute(getDialect().getCreateTableSql(this));
	}

	@Override
	public void createIfNotExist() {
		try {
			create();
		} catch (SQLException e) {
		}
	}

	@Override
	public void delete() throws SQLException{
		getJdbcUtils().execute(getDialect().getDeleteTableSql(this));
	}

	@Override
	public <T> void delete(T t) throws SQLException{
		getCurdModel().delete(t);
	}

	@Override
	public <T> void deleteByKey(T t) throws SQLException{
		getCurdModel().deleteByKey(t);
	}

	public int getCounts() throws SQLException{
		// Runs a COUNT over the table and returns the value in the first row as an Integer.
		return advancedQuery(Integer.class).select(AdvancedQueryFactory.createQueryVar(this, SqlInnerFunction.COUNT)).commit().get(0);
	}

	protected TableCurd getCurdModel(){
		return tc;
	}

	public SqlVar getForeignKey(String local){
		// A local name that was never set has no entry, so get returns null and getKey fails;
		// check isForeignKey first.
		return foreignkey.get(local).getKey();
	}

	public SqlVar[] getForeignKeys() {
		SqlVar[] sv = new SqlVar[foreignkey.size()];
		int i=0;
		for(String v :foreignkey.keySet()){
			try {
				// i advances before getVar runs, so a local name that no longer resolves leaves
				// null at its position while later entries keep their places.
				sv[i++] = getVar(v);
			} catch (SQLNotExistsException e) {
			}
		}
		return sv;
	}

	public SqlTable getForeignTable(String local){
		return foreignkey.get(local).getTable();
	}

	public int getMax(SqlVar var) throws SQLException{
		return advancedQuery(Integer.class).select(AdvancedQueryFactory.createQueryVar(this, var, SqlInnerFunction.MAX)).commit().get(0);
	}

	public SqlVar[] getNotNullVars() {
		return notnull.getAll();
	}

	public SqlVar[] getPrimaryKeys() {
		return key.getAll();
	}

	@Override
	protected SqlObjectType getSqlObjectType() {
		return SqlObjectType.Table;
	}
	
	public SqlVar[] getUniqueVars() {
		return unique.getAll();
	}

	public <T> Object getValueOf(T t, SqlVar v){
		try {
			// A PackException yields null, the same result as a field whose value is null.
			return getJdbcUtils().getMappings().unpack(t, new SqlVar[]{v})[0];
		} catch (PackException e) {
			return null;
		}
	}

	@Override
	public <T> void insert(T t) throws SQLException{
		getCurdModel().insert(t);
	}

	@Override
	public <T> void insertAll(Collection<T> coll) throws SQLException{
		getCurdModel().insertAll(coll);
	}

	public boolean isAutoIncrement() {
		// All three conditions must hold: exactly one primary key, a key type the dialect can
		// auto-increment, and the flag set. With two keys the result is false whatever the flag
		// says.
		return getPrimaryKeys().length == 1 && getDialect().isAutoIncrement(getPrimaryKeys()[0].getType()) && autoIncrement;
	}

	public boolean isForeignKey(String local){
		return foreignkey.containsKey(local);
	}

	public boolean isKey(String name){
		try {
			// ManagerObjects signals a missing name with SQLNotExistsException, which becomes
			// false here; isNotNull and isUnique work the same way.
			key.get(name);
			return true;
		} catch (SQLNotExistsException e) {
			return false;
		}
	}

	public boolean isNotNull(String var){
		try {
			notnull.get(var);
			return true;
		} catch (SQLNotExistsException e) {
			return false;
		}
	}

	public boolean isUnique(String var) {
		try {
			unique.get(var);
			return true;
		} catch (SQLNotExistsException e) {
			return false;
		}
	}

	/**
	 * setForeignKey registers the referencing table on the referenced one, so level counts the
	 * longest chain of tables that refer to this one. If B references A, B is 0 and A is 1.
	 */
	public int level(){
		int level = 0;
		for(SqlTable t : getTables()){
			level = Math.max(level, t.level()+1);
		}
		return level;
	}

	@Override
	public List<DataPack> query() throws SQLException{
		return getCurdModel().query();
	}

	@Override
	public <T> List<T> query(Class<T> cls) throws SQLException{
		return getCurdModel().query(cls);
	}

	@Override
	public <T> List<T> query(Class<T> cls, int offset, int limit) throws SQLException{
		return getCurdModel().query(cls, offset, limit);
	}

	@Override
	public List<DataPack> query(int offset, int limit) throws SQLException{
		return getCurdModel().query(offset, limit);
	}

	@Override
	public <T> T queryByKey(Class<T> cls, Object... key)throws SQLException{
		return getCurdModel().queryByKey(cls, key);
	}

	@Override
	public DataPack queryByKey(Object... key)throws SQLException{
		return getCurdModel().queryByKey(key);
	}

	@Override
	public <T> List<T> queryByName(Class<T> cls, String[] vars, Object... values)throws SQLException {
		return getCurdModel().queryByName(cls, vars, values);
	}

	@Override
	public List<DataPack> queryByName(String[] vars, Object... values) throws SQLException {
		return getCurdModel().queryByName(vars, values);
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public void setForeignKey(String local, SqlTable t, String foreign) throws SQLException {
		SqlVar v;
		try {
			v = t.getVar(foreign);
		} catch (SQLNotExistsException e1) {
			throw new SQLException("表格"+t.getName()+"中不存在字段"+foreign, e1);
		}
		SqlVar n;
		try {
			n = getVar(local);
		} catch (SQLNotExistsException e1) {
			throw new SQLException("表格"+getName()+"中不存在字段"+local, e1);
		}
		// Types are compared by reference, so both columns must hold the same SqlType instance;
		// equal but separate instances are rejected.
		if(v.getType() != n.getType())throw new SQLException("字段类型不匹配！"+v.getType()+":"+n.getType());
		try {
			// Registering this table on t lets t.level see it; a repeated registration is ignored.
			t.addTable(this);
		} catch (SQLExistsException e) {
		}
		setNotNull(local);
		// Replaces any earlier foreign key on the same local column.
		foreignkey.put(local, new ForeignKey(t,v));
	}

	public void setNotNull(String v) throws SQLNotExistsException {
		try {
			notnull.add(getVar(v));
		} catch (SQLExistsException e) {
		}
	}

	public void setPrimaryKeys(String ... keys) throws SQLNotExistsException{
		for(String key : keys){
			// A column can't stay in both sets, so an existing unique entry is removed before it
			// becomes a key. An unknown name raises SQLNotExistsException from getVar.
			if(isUnique(key)){
				logger.error("删除已经为Unique字段的主键字段"+key+"。");
				unique.del(getVar(key));
			}
			try {
				this.key.add(getVar(key));
			} catch (SQLExistsException e) {
			}
		}
	}

	public void setUniqueVar(String v) throws SQLNotExistsException {
		// Primary key columns are skipped. If the column is already unique, the duplicate add
		// throws before setNotNull, which the first call already ran.
		if(!isKey(v)){
			try {
				unique.add(getVar(v));
				setNotNull(v);
			} catch (SQLExistsException e) {
			}
		}
	}

	public <T> void setValueOf(T t, SqlVar v, Object value) throws PackException{
		getJdbcUtils().getMappings().setValueOf(t, v, value);
	}

	@Override
	public <T> T sync(T t)throws SQLException{
		return getCurdModel().sync(t);
	}

	@Override
	public <T> void update(T t)throws SQLException{
		getCurdModel().update(t);
	}

	@Override
	public <T> void updateAll(Collection<T> t)throws SQLException{
		getCurdModel().updateAll(t);
	}

}
