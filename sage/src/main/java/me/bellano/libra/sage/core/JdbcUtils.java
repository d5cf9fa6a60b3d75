/*
 * Adds methods that take plain SQL strings on top of JdbcSupport, so each call is one transaction
 * on its own connection. Reads bundle the SQL, a ResultHandler, a row limit, JDBC types and values
 * into a Query. Writes bundle them into an Execute. The load methods turn each row into an object
 * through Mappings.pack, and the update methods go the other way through Mappings.unpack. SqlVar
 * arrays give the value order, and getTypes turns them into the matching JDBC type codes.
 */
package me.bellano.libra.sage.core;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import me.bellano.libra.sage.core.query.Execute;
import me.bellano.libra.sage.core.query.Query;
import me.bellano.libra.sage.core.result.ArrayListResult;
import me.bellano.libra.sage.core.result.ArrayResult;
import me.bellano.libra.sage.core.result.ResultHandler;
import me.bellano.libra.sage.core.result.ScalarListResult;
import me.bellano.libra.sage.core.result.ScalarResult;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.orm.DataPack;
import me.bellano.libra.sage.model.orm.Mappings;
import me.bellano.libra.sage.model.orm.PackException;
import me.bellano.libra.sage.model.orm.PackUtils;

public class JdbcUtils extends JdbcSupport {

	/**
	 * Maps each SqlVar to its JDBC type code in order; a null array gives a zero-length array
	 * instead of null.
	 */
	public static int[] getTypes(SqlVar[] vs) {
		if (vs == null)
			return new int[] {};
		int[] t = new int[vs.length];
		for (int i = 0; i < vs.length; i++) {
			t[i] = vs[i].getType().getJdbcType();
		}
		return t;
	}

	private final Mappings mps = new Mappings(new PackUtils());

	public JdbcUtils(DataSource ds) {
		super(ds);
	}

	/**
	 * 
	 * @param ds
	 *            数据源
	 * @param database
	 *            数据库名称（默认连接的数据库如果不存在那么会自动创建此数据库）
	 */
	public JdbcUtils(DataSource ds, String database) {
		super(ds, database);
	}

	public void execute(String sql) throws SQLException {
		// Passes null for both the types and the parameter batch: a statement without parameters.
		executeBatch(sql, null, (Object[][]) null);
	}

	public void execute(String sql, int[] types, Object... param)
			throws SQLException {
		// One parameter row is sent as a batch of one.
		executeBatch(sql, types, new Object[][] { param });
	}

	public void executeBatch(String sql, int[] types, Object[]... param)
			throws SQLException {

		super.execute(new Execute(sql, types, param));
	}

	public Mappings getMappings() {
		return mps;
	}

	public <T> T load(String sql, Class<T> cls, SqlVar[] vs, SqlVar[] key,
			Object... param) throws SQLException {

		try {
			// Requests offset 1 and at most one row; an empty list makes get(0) throw, which is
			// caught, so no row found returns null.
			return loadList(sql, cls, vs, 1, 1, key, param).get(0);
		} catch (IndexOutOfBoundsException e) {
			// no row found
		}
		return null;
	}

	public DataPack load(String sql, SqlVar[] vs, SqlVar[] key, Object... param)
			throws PackException, SQLException {
		return load(sql, DataPack.class, vs, key, param);
	}

	public <T> List<T> loadList(String sql, Class<T> cls, SqlVar[] vs,
			int offset, int maxRows, SqlVar[] key, Object... param)
			throws SQLException {
		List<T> list = new LinkedList<>();
		// key supplies the parameter types for param, while vs tells pack how to read each row.
		// One row that fails to pack aborts the whole list with an SQLException carrying the SQL,
		// the SqlVars, the row and the parameters.
		for (Object[] objs : queryArrayList(sql, offset, maxRows,
				getTypes(key), param)) {
			try {
				list.add(mps.pack(objs, vs, cls));
			} catch (PackException e) {
				throw new SQLException("执行语句:" + sql + '\n' + Arrays.toString(vs)
						+ '\n' + Arrays.toString(objs) + '\n' + sql + '\n'
						+ Arrays.toString(param), e);
			}
		}
		return list;
	}

	public List<DataPack> loadList(String sql, SqlVar[] vs, int offset,
			int maxRows, SqlVar[] key, Object... param) throws SQLException {
		return loadList(sql, DataPack.class, vs, offset, maxRows, key, param);
	}

	public <T> T query(String sql) throws SQLException {
		// The cast selects the overload with types; no parameters are passed.
		return query(sql, (int[]) null);
	}

	public <T> T query(String sql, int[] types, Object... param)
			throws SQLException {
		// Scalar reads cap maxRows at 1.
		return queryTemplate(sql, new ScalarResult<T>(), 1, types, param);
	}

	public Object[] queryArray(String sql) throws SQLException {
		return queryArray(sql, null);
	}

	public Object[] queryArray(String sql, int[] types, Object... param)
			throws SQLException {
		return queryTemplate(sql, new ArrayResult<>(Object.class), 1, types,
				param);
	}

	public List<Object[]> queryArrayList(String sql, int offset, int maxRows)
			throws SQLException {
		return queryArrayList(sql, offset, maxRows, null);
	}

	public List<Object[]> queryArrayList(String sql, int offset, int maxRows,
			int[] types, Object... param) throws SQLException {
		return queryTemplate(sql, new ArrayListResult<>(Object.class, offset),
				maxRows, types, param);
	}

	public <T> List<T> queryList(String sql, int offset, int maxRows)
			throws SQLException {
		return queryList(sql, offset, maxRows, null);
	}

	public <T> List<T> queryList(String sql, int offset, int maxRows,
			int[] types, Object... param) throws SQLException {
		return queryTemplate(sql, new ScalarListResult<T>(offset), maxRows,
				types, param);
	}

	protected <T> T queryTemplate(String sql, ResultHandler<T> rh, int maxRows,
			int[] types, Object... params) throws SQLException {

		// Every read in this class ends here: Query carries everything, and query runs it through
		// queryCore's transaction.
		return query(new Query<T>(sql, rh, maxRows, types, params));
	}

	public <T> void update(String sql, SqlVar[] vs, T t) throws SQLException {
		try {
			// Values and types both come from vs, so each parameter lines up with its JDBC type.
			execute(sql, getTypes(vs), mps.unpack(t, vs));
		} catch (PackException e) {
			throw new SQLException("属性" + t + "卸箱失败！", e);
		}
	}

	public <T> void updateBatch(String sql, SqlVar[] vs, Collection<T> coll)
			throws SQLException {

		// All rows are unpacked before anything runs, so a failed unpack of any element aborts
		// with no statement executed; an empty collection gives a zero-row batch.
		Object[][] objs = new Object[coll.size()][];
		int i = 0;
		for (T t : coll) {
			try {
				objs[i++] = mps.unpack(t, vs);
			} catch (PackException e) {
				throw new SQLException("属性" + t + "卸箱失败！", e);
			}
		}
		executeBatch(sql, getTypes(vs), objs);
	}

}
