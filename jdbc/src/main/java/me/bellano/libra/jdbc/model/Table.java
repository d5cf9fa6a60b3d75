package me.bellano.libra.jdbc.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.model.data.Mapping;

public class Table extends SqlObject {

	/**
	 * 表格持有对象
	 */
	class TableHolder {

		/**
		 * 字段对应的类型
		 */
		final int[] typesOfColumns;

		/**
		 * 去掉自增序列后的字段对应的类型
		 */
		final int[] typesOfColumnsWithoutAutoIncrement;

		/**
		 * 去掉KEY字段的其它字段对应的类型
		 */
		final int[] typesOfNotKeys;

		/**
		 * 排序后的字段(先非KEY，再KEY字段)对应的类型
		 */
		final int[] typesOfOrderedColumns;

		/**
		 * KEY字段对应的类型
		 */
		final int[] typesOfKeys;

		/**
		 * 没有排序的所有字段
		 */
		final Column[] columns;

		/**
		 * 去掉自增序列的所有字段
		 */
		final Column[] columnsWithoutAutoIncrement;

		/**
		 * 去掉KEY字段的其他字段
		 */
		final Column[] notKeys;

		/**
		 * 先其他字段后key的所有字段
		 */
		final Column[] orderedColumns;

		/**
		 * key字段
		 */
		final Column[] keys;

		/**
		 * Snapshot of the column arrays for the current columns and keys. It is rebuilt only after
		 * setColumns or setKeys clears the cached holder.
		 */
		private TableHolder() {
			keys = Table.this.getKeys().toArray(new Column[0]);
			typesOfKeys = typeOf(keys);
			columns = Table.this.getColumns().toArray(new Column[0]);
			int i;
			// The size assumes every key is one of the columns. setKeys enforces this by looking
			// each key up in columnsByName.
			notKeys = new Column[columns.length - keys.length];
			i = 0;
			for (Column c : columns) {
				// Checks the outer table's key set, not the local keys array. Non-key columns
				// therefore keep their column order.
				if (!Table.this.keys.contains(c)) {
					notKeys[i++] = c;
				}
			}
			typesOfNotKeys = typeOf(notKeys);
			// Non-keys first, then keys. With columns a, b(key), c this gives a, c, b.
			orderedColumns = new Column[columns.length];
			System.arraycopy(notKeys, 0, orderedColumns, 0, notKeys.length);
			System.arraycopy(keys, 0, orderedColumns, notKeys.length, keys.length);
			typesOfOrderedColumns = typeOf(orderedColumns);
			if (hasAutoIncrement()) {
				// Sized for exactly one auto-increment column.
				columnsWithoutAutoIncrement = new Column[columns.length - 1];
				int j = 0;
				for (Column c : columns) {
					if (!c.isAutoIncrement()) {
						columnsWithoutAutoIncrement[j++] = c;
					}
				}
			} else {
				// With no auto-increment column, this shares the same array as columns.
				columnsWithoutAutoIncrement = columns;
			}
			typesOfColumns = typeOf(columns);
			typesOfColumnsWithoutAutoIncrement = typeOf(columnsWithoutAutoIncrement);
		}

		/**
		 * The types come back in the same order as the given columns.
		 */
		int[] typeOf(Column[] cols) {
			int[] ts = new int[cols.length];
			for (int i = 0; i < cols.length; i++) {
				ts[i] = cols[i].getTypes();
			}
			return ts;
		}
	}

	/**
	 * Cached column arrays. Null means they must be rebuilt on next use.
	 */
	private TableHolder holder = null;
	private final LinkedHashMap<String, Column> columnsByName = new LinkedHashMap<String, Column>();
	private final LinkedHashMap<String, Index> indexes = new LinkedHashMap<String, Index>();
	private final LinkedHashMap<String, ForeignKey> foreignKeys = new LinkedHashMap<String, ForeignKey>();
	private final LinkedHashSet<Column> keys = new LinkedHashSet<Column>();

	private Database parent = null;

	private final LinkedHashMap<String, Unique> uniques = new LinkedHashMap<String, Unique>();

	private boolean hasAutoIncrement = false;

	/**
	 * 添加外键
	 * 
	 * @param fk
	 *            外键信息
	 * @throws JdbcAccessException
	 *             外键获取异常时
	 */
	public void addForeignKey(ForeignKey fk) throws JdbcAccessException {
		// The parent must already be set, and the referenced table must belong to the same
		// database.
		Table t = getParent().getTable(fk.foreignTable());
		if (t == null) {
			throw new JdbcAccessException("外键配置不准确，无法找到名称为" + fk.foreignTable() + "的表格");
		}
		if (getColumn(fk.getLocalColumn()) == null) {
			throw new JdbcAccessException("外键配置不准确，无法找到名称为" + fk.getLocalColumn() + "的字段");
		}
		if (t.getColumn(fk.getForeignColumn()) == null) {
			throw new JdbcAccessException("外键配置不准确，无法找到名称为" + fk.getForeignColumn() + "的字段");
		}
		// Foreign keys are keyed by the referenced table, so each table can hold only one foreign
		// key to a given table. The lookup is repeated under the lock so two concurrent adds
		// cannot both insert.
		ForeignKey ifk = this.foreignKeys.get(fk.foreignTable());
		if (ifk == null) {
			synchronized (this.foreignKeys) {
				ifk = this.foreignKeys.get(fk.foreignTable());
				if (ifk == null) {
					this.foreignKeys.put(fk.foreignTable(), fk);
					return;
				}
			}
		}
		throw new JdbcAccessException("外表" + fk.foreignTable() + "对应的外键配置已经存在！");
	}

	/**
	 * 添加索引
	 * 
	 * @param index
	 *            索引
	 * @throws JdbcAccessException
	 *             索引字段不存在时
	 */
	public void addIndex(Index index) throws JdbcAccessException {
		for (String c : index.getColumns()) {
			if (this.getColumn(c) == null) {
				throw new JdbcAccessException("索引字段" + c + "不存在！");
			}
		}
		// Index names must be unique within the table. The recheck under the lock stops a
		// concurrent duplicate.
		Index ind = this.indexes.get(index.getName());
		if (ind == null) {
			synchronized (this.indexes) {
				ind = this.indexes.get(index.getName());
				if (ind == null) {
					this.indexes.put(index.getName(), index);
					return;
				}
			}
		}
		throw new JdbcAccessException("名称为" + index.getName() + "的索引已经存在！");
	}

	/**
	 * 添加补偿索引
	 * 
	 * @param unique
	 *            补偿索引
	 * @throws JdbcAccessException
	 *             补偿索引字段不存在时
	 */
	public void addUnique(Unique unique) throws JdbcAccessException {

		for (String c : unique.getColumns()) {
			if (this.getColumn(c) == null) {
				throw new JdbcAccessException("索引字段" + c + "不存在！");
			}
		}
		// Unique names must be unique within the table. The recheck under the lock stops a
		// concurrent duplicate.
		Unique ind = this.uniques.get(unique.getName());
		if (ind == null) {
			synchronized (this.uniques) {
				ind = this.uniques.get(unique.getName());
				if (ind == null) {
					this.uniques.put(unique.getName(), unique);
					return;
				}
			}
		}
		throw new JdbcAccessException("名称为" + unique.getName() + "的Unique已经存在！");
	}

	/**
	 * 判断该表有多少行记录
	 * 
	 * @return 该表的记录条数
	 */
	public long count() {
		return this.getTemplate().count(this);
	}

	/**
	 * 创建该表格
	 */
	public void create() {
		this.getTemplate().create(this);
	}

	/**
	 * 使用标明的KEY值删除行数，适用于常规删除
	 * 
	 * @param param
	 *            参数一定要对应到Key字段
	 */
	public void deleteByKey(Object... param) {
		this.getTemplate().deleteByKey(this, param);
	}

	/**
	 * 使用列名字段指定的数据删除该表
	 * 
	 * @param cols
	 *            字段名
	 * @param param
	 *            字段数据
	 */
	public void deleteByName(String[] cols, Object... param) {
		this.getTemplate().deleteByName(this, cols, param);
	}

	/**
	 * 通知模板删除该表的所有数据
	 */
	public void deletes() {
		this.getTemplate().deletes(this);
	}

	/**
	 * 删除该表格
	 */
	public void drop() {
		this.getTemplate().drop(this);
	}

	/**
	 * 验证该表是否存在
	 * 
	 * @return 表格存在返回true，否则返回false
	 */
	public boolean exists() {
		return this.getTemplate().exists(this);
	}

	/**
	 * 验证该Key字段是否存在
	 * 
	 * @param keys
	 *            要进行验证的KEY字段
	 * @return 该KEY字段存在返回true，否则返回false
	 */
	public boolean existsKey(Object... keys) {
		return this.getTemplate().keyExists(this, keys);
	}

	/**
	 * 获取表格持有对象，尚未创建时重新创建
	 * 
	 * @return TableHolder对象
	 */
	protected TableHolder fetchTableHolder() {
		// Built on first use after the columns or keys changed.
		if (this.holder == null) {
			this.holder = new TableHolder();
		}
		return this.holder;
	}

	/**
	 * 根据名称获取字段
	 * 
	 * @param name
	 *            字段名
	 * @return 字段对象
	 */
	public Column getColumn(String name) {
		return this.columnsByName.get(name);
	}

	/**
	 * 获取指定序号的字段
	 * 
	 * @param index
	 *            序号
	 * @return 指定字段
	 * @throws JdbcAccessException
	 *             找不到字段时
	 */
	public Column getColumnAtIndex(int index) throws JdbcAccessException {
		// Positions follow the order in which setColumns put the columns, starting at 0. A
		// negative or too-large index throws.
		int i = 0;
		for (Column col : this.columnsByName.values()) {
			if (i++ == index) {
				return col;
			}
		}
		throw new JdbcAccessException("无法找到序号为" + index + "的字段。");
	}

	/**
	 * 获取所有字段
	 * 
	 * @return 字段集合
	 */
	public Collection<Column> getColumns() {
		// Returns the live map view, so later setColumns calls show through it.
		return this.columnsByName.values();
	}

	/**
	 * 获取外键
	 * 
	 * @return 所有外键
	 */
	public Collection<ForeignKey> getForeignKeys() {
		return this.foreignKeys.values();
	}

	/**
	 * 获取所有索引
	 * 
	 * @return 索引集合
	 */
	public Collection<Index> getIndexes() {
		return this.indexes.values();
	}

	/**
	 * 返回表格的KEY字段
	 * 
	 * @return 表格的所有KEY
	 */
	public Collection<Column> getKeys() {
		// Returns the live key set, not a copy.
		return this.keys;
	}

	/**
	 * 返回该表格所属的上级对象
	 * 
	 * @return 上级对象
	 */
	public Database getParent() {
		return this.parent;
	}

	/**
	 * 获取该表格所有补偿索引
	 * 
	 * @return 补偿索引集合
	 */
	public Collection<Unique> getUniques() {
		return this.uniques.values();
	}

	/**
	 * 判断是否拥有自增字段
	 * 
	 * @return 存在返回true，否则返回false
	 */
	public boolean hasAutoIncrement() {
		return this.hasAutoIncrement;
	}

	/**
	 * 插入数据
	 * 
	 * @param t
	 *            要插入的数据
	 */
	public <T> void insert(T t) {
		this.insert(t, null);
	}

	/**
	 * 插入数据
	 * 
	 * @param t
	 *            要插入的数据
	 * @param map
	 *            JavaType与SqlType的对照规则
	 */
	public <T> void insert(T t, Mapping map) {
		this.insertAll(Collections.singletonList(t), map);
	}

	/**
	 * 同时插入多行数据
	 * 
	 * @param ts
	 *            要插入的数据
	 */
	public <T> void insertAll(Collection<T> ts) {
		insertAll(ts, null);
	}

	/**
	 * 同时插入多行数据
	 * 
	 * @param ts
	 *            要插入的数据
	 * @param map
	 *            JavaType与SqlType的对照规则
	 */
	public <T> void insertAll(Collection<T> ts, Mapping map) {
		this.getTemplate().insertAll(this, map, ts);
	}

	/**
	 * 返回表格的层级
	 * 
	 * @return 外键层级
	 */
	protected int level() {
		// A table with no foreign keys is level 0. Otherwise its level is one more than the
		// highest level among the tables it references. For A→B→C, C is 0, B is 1 and A is 2.
		int level = 0;
		for (ForeignKey fk : this.getForeignKeys()) {
			level = Math.max(level, this.getParent().getTable(fk.foreignTable()).level() + 1);
		}
		return level;
	}

	/**
	 * 快速查找数据
	 * 
	 * @param cls
	 *            目标类型
	 * @param map
	 *            目标类型与表格之间的对应
	 * @param param
	 *            KEY字段的数据
	 * @return 目标类型实例
	 */
	public <T> T queryByKey(Class<T> cls, Mapping map, Object... param) {
		return this.getTemplate().queryByKey(this, cls, map, param);
	}

	/**
	 * 快速查找数据
	 * 
	 * @param cls
	 *            目标类型
	 * @param param
	 *            KEY字段的数据
	 * @return 目标类型实例
	 */
	public <T> T queryByKey(Class<T> cls, Object... param) {
		return this.queryByKey(cls, null, param);
	}

	/**
	 * 查询数据
	 * 
	 * @param cls
	 *            目标类型
	 * @param offset
	 *            从多少开始
	 * @param size
	 *            查询集合的容量
	 * @param map
	 *            目标类型与表格之间的对应
	 * @param cols
	 *            查询对应的字段名称
	 * @param param
	 *            查询匹配的数据
	 * @return 查询结果集合
	 */
	public <T> List<T> queryByName(Class<T> cls, int offset, int size, Mapping map, String[] cols, Object... param) {
		// An unknown column name becomes a null entry here and is passed on as is.
		Column[] ccc = new Column[cols.length];
		for (int i = 0; i < cols.length; i++) {
			ccc[i] = this.getColumn(cols[i]);
		}
		return this.getTemplate().queryByName(this, offset, size, cls, map, ccc, param);
	}

	/**
	 * 查询数据
	 * 
	 * @param cls
	 *            目标类型
	 * @param offset
	 *            从多少开始
	 * @param size
	 *            查询集合的容量
	 * @param cols
	 *            查询对应的字段名称
	 * @param param
	 *            查询匹配的数据
	 * @return 查询结果集合
	 */
	public <T> List<T> queryByName(Class<T> cls, int offset, int size, String[] cols, Object... param) {
		return queryByName(cls, offset, size, null, cols, param);
	}

	/**
	 * 查询数据，使用offset为1、size为0
	 * 
	 * @param cls
	 *            目标类型
	 * @param map
	 *            目标类型与表格之间的对应
	 * @param cols
	 *            查询对应的字段名称
	 * @param param
	 *            查询匹配的数据
	 * @return 查询结果集合
	 */
	public <T> List<T> queryByName(Class<T> cls, Mapping map, String[] cols, Object... param) {
		return queryByName(cls, 1, 0, map, cols, param);
	}

	/**
	 * 查询数据，使用offset为1、size为0
	 * 
	 * @param cls
	 *            目标类型
	 * @param cols
	 *            查询对应的字段名称
	 * @param param
	 *            查询匹配的数据
	 * @return 查询结果集合
	 */
	public <T> List<T> queryByName(Class<T> cls, String[] cols, Object... param) {
		return queryByName(cls, 1, 0, cols, param);
	}

	/**
	 * 直接设置字段对象，不要随意使用该方法进行设置。 使用该方法后，原有的字段会被完全删除
	 * 
	 * @param cols
	 *            字段对象
	 */
	protected void setColumns(Column[] cols) {
		// Replaces every column and recomputes the auto-increment flag from the new set. Keys are
		// not touched.
		this.columnsByName.clear();
		hasAutoIncrement = false;
		for (Column col : cols) {
			this.columnsByName.put(col.getName(), col);
			if (col.isAutoIncrement()) {
				hasAutoIncrement = true;
			}
		}
		// Drops the cached arrays so they are rebuilt from the new columns.
		this.holder = null;
	}

	/**
	 * 直接设置所有Key字段，不要乱使用该方法
	 * 
	 * @param keys
	 *            Key字段名称
	 * @throws JdbcAccessException
	 *             字段不存在时
	 */
	protected void setKeys(String[] keys) throws JdbcAccessException {
		// Keys are cleared first. If a name is missing, the keys added before it stay in place
		// when the exception is thrown.
		this.keys.clear();
		this.holder = null;
		for (String key : keys) {
			Column k = this.columnsByName.get(key);
			if (k == null) {
				throw new JdbcAccessException("名称为" + key + "的字段不存在！");
			}
			this.keys.add(k);
		}
	}

	/**
	 * 设置上级结构
	 * 
	 * @param database
	 *            上级结构对象
	 */
	protected void setParent(Database database) {
		this.parent = database;
	}

	/**
	 * 清除表格中的数据
	 */
	public void trunc() {
		// The truncate statement comes from the dialect and is run through the template.
		this.getTemplate().execute(this.getDialect().truncTable(this));
	}

	/**
	 * 更新数据
	 * 
	 * @param t
	 *            要更新的数据
	 */
	public <T> void update(T t) {
		update(t, null);
	}

	/**
	 * 更新数据
	 * 
	 * @param t
	 *            要更新的数据
	 * @param map
	 *            目标类型与表格字段的对应
	 */
	public <T> void update(T t, Mapping map) {
		updateAll(Collections.singletonList(t), map);
	}

	/**
	 * 更新数据
	 * 
	 * @param ts
	 *            要更新的数据
	 */
	public <T> void updateAll(Collection<T> ts) {
		updateAll(ts, null);
	}

	/**
	 * 更新数据
	 * 
	 * @param ts
	 *            要更新的数据
	 * @param map
	 *            目标类型与表格字段的对应
	 */
	public <T> void updateAll(Collection<T> ts, Mapping map) {
		this.getTemplate().updateAll(this, map, ts);
	}
}
