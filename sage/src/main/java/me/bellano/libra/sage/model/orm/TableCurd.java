/*
 * Runs create, read, update and delete on one table, using SQL built by the table's dialect and
 * executed through its JdbcUtils. Each operation pairs a statement with an ordered column array,
 * and the values bound to it are read from the passed object in that order. Inserts on
 * auto-increment tables leave the key columns out, and updates put the key columns last for the
 * condition. Query overloads without a type return DataPack rows.
 */
package me.bellano.libra.sage.model.orm;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import me.bellano.libra.sage.core.JdbcUtils;
import me.bellano.libra.sage.core.dialect.SqlDialect;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.operator.Curd;
import me.bellano.libra.sage.utils.ArrayUtils;

public class TableCurd implements Curd {

	private final SqlTable st;
	private final JdbcUtils ju;
	private final SqlDialect sd;

	public TableCurd(SqlTable t) {
		this.st = t;
		this.ju = st.getJdbcUtils();
		this.sd = st.getDialect();
	}

	@Override
	public <T> void delete(T t) throws SQLException {
		// Every column of the table is used in the condition, so each of t's values must match the
		// stored row.
		ju.update(sd.getDeleteByNames(st, st.getVars()), st.getVars(), t);
	}

	@Override
	public <T> void deleteByKey(T t) throws SQLException {
		ju.update(sd.getDeleteByNames(st, st.getPrimaryKeys()), st.getPrimaryKeys(), t);
	}
	
	/**
	 * Drops primary-key columns only when the table is auto-increment, so the database supplies
	 * the key; otherwise the array is returned unchanged. For example, 5 columns with 1 key give a
	 * 4-slot array. If more non-key columns turn up than the slots allow, the copy overflows and
	 * is reported as a SQLException naming the table.
	 */
	protected SqlVar[] filter(SqlVar[] vs) throws SQLException {
		if (st.isAutoIncrement()) {
			try {
				SqlVar[] vvs = new SqlVar[vs.length - st.getPrimaryKeys().length];
				int i = 0;
				for (SqlVar v : vs) {
					if (!st.isKey(v.getName())) {
						vvs[i++] = v;
					}
				}
				vs = vvs;
			} catch(ArrayIndexOutOfBoundsException e) {
				throw new SQLException("表格" + st.getName() + "可能不正常", e);
			}
		}
		return vs;
	}

	/**
	 * Does the same key removal as filter but on every table; sync and update use it to split
	 * value columns from key columns.
	 */
	protected SqlVar[] filterKey(SqlVar[] vs) throws SQLException {
		try {
			SqlVar[] vvs = new SqlVar[vs.length - st.getPrimaryKeys().length];
			int i = 0;
			for (SqlVar v : vs) {
				if (!st.isKey(v.getName())) {
					vvs[i++] = v;
				}
			}
			vs = vvs;
		} catch(ArrayIndexOutOfBoundsException e) {
			throw new SQLException("表格" + st.getName() + "可能不正常", e);
		}
		return vs;
	}

	@Override
	public <T> void insert(T t) throws SQLException {
		// On auto-increment tables t's key value is never bound, because filter has removed the
		// key columns.
		ju.update(sd.getInsert(st), filter(st.getVars()), t);
	}

	@Override
	public <T> void insertAll(Collection<T> coll) throws SQLException {
		// Uses the same statement and filtered columns as insert, applied to each element of coll
		// in one batch.
		ju.updateBatch(sd.getInsert(st), filter(st.getVars()), coll);
	}

	@Override
	public List<DataPack> query() throws SQLException {
		return query(DataPack.class);
	}

	@Override
	public <T> List<T> query(Class<T> cls) throws SQLException {
		// Passes 1 as the offset and 0 as the limit to the paged overload.
		return query(cls, 1, 0);
	}

	@Override
	public <T> List<T> query(Class<T> cls, int offset, int limit) throws SQLException {
		// Selects every table column and passes null where a condition would go.
		return ju.loadList(sd.getQueryAll(st), cls, st.getVars(), offset, limit, null);
	}

	@Override
	public List<DataPack> query(int offset, int limit) throws SQLException {
		return query(DataPack.class, offset, limit);
	}

	@Override
	public <T> T queryByKey(Class<T> cls, Object... key) throws SQLException {
		// Key values are matched to st.getPrimaryKeys() by position.
		return ju.load(sd.getQueryByNames(st, st.getPrimaryKeys()), cls, st.getVars(), st.getPrimaryKeys(), key);
	}

	@Override
	public DataPack queryByKey(Object... key) throws SQLException {
		return queryByKey(DataPack.class, key);
	}

	/**
	 * values pair with vs by position, and every table column is selected.
	 */
	protected <T> List<T> queryByName(Class<T> cls, SqlVar[] vs, Object... values) throws SQLException {
		return ju.loadList(sd.getQueryByNames(st, vs), cls, st.getVars(), 1, 0, vs, values);
	}

	@Override
	public <T> List<T> queryByName(Class<T> cls, String[] vars, Object... values) throws SQLException {
		SqlVar[] vs = new SqlVar[vars.length];
		for (int i = 0; i < vs.length; i++) {
			// Column names are resolved one by one, so vars and values must line up in the same
			// order.
			vs[i] = st.getVar(vars[i]);
		}
		return queryByName(cls, vs, values);
	}

	@Override
	public List<DataPack> queryByName(String[] vars, Object... values) throws SQLException {
		return queryByName(DataPack.class, vars, values);
	}

	/* Looks up the row by its non-key columns and copies the generated key into t. */
	@Override
	public <T> T sync(T t) throws SQLException {
		// A null t, or a table without auto-increment, is returned untouched with no query run.
		if (t != null && st.isAutoIncrement()) {
			SqlVar[] vs = filterKey(st.getVars());
			try {
				// t's non-key values are unpacked in vs order to bind the lookup.
				DataPack dp = ju.load(sd.getQueryByNames(st, vs), st.getVars(), vs, ju.getMappings().unpack(t, vs));
				// Only the first primary key is copied back into t.
				SqlVar v = st.getPrimaryKeys()[0];
				st.setValueOf(t, v, dp.getValue(v));
			} catch (PackException e) {
				throw new SQLException(e);
			}
		}
		return t;
	}

	@Override
	public <T> void update(T t) throws SQLException {
		// Non-key columns form the SET list and primary keys form the condition, bound in that order.
		SqlVar[] vs = filterKey(st.getVars());
		// For example, columns id, name and age with key id give the SET list name, age and the
		// binding order name, age, id.
		ju.update(sd.getUpdate(st, vs, st.getPrimaryKeys()), ArrayUtils.concat(vs, st.getPrimaryKeys()), t);
	}

	@Override
	public <T> void updateAll(Collection<T> t) throws SQLException {
		SqlVar[] vs = filterKey(st.getVars());
		// Each element of t is bound with the same non-key-then-key order as update.
		ju.updateBatch(sd.getUpdate(st, vs, st.getPrimaryKeys()), ArrayUtils.concat(vs, st.getPrimaryKeys()), t);
	}

}
