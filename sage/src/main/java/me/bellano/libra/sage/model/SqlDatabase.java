/*
 * Models one database: tables, functions and procedures held through ProcedureManagerObject, plus
 * a registry of injectors keyed by supported class, a registry of types, and an optional queue of
 * procedure tokens used as initial data. build turns each model object into create SQL through the
 * dialect and executes it: tables first, then functions, then procedures, and finally it commits
 * the queued tokens. clean drops only the objects that the JDBC connection reports as present, in
 * the opposite order. rebuild runs clean and then build. inject finds an injector for an object by
 * climbing its class hierarchy.
 */
package me.bellano.libra.sage.model;

import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import me.bellano.libra.sage.model.format.SqlFormatException;
import me.bellano.libra.sage.model.object.ProcedureManagerObject;
import me.bellano.libra.sage.model.object.SqlObject;
import me.bellano.libra.sage.model.object.SqlObjectType;
import me.bellano.libra.sage.model.operator.ClassNotMatchException;
import me.bellano.libra.sage.model.operator.InjectException;
import me.bellano.libra.sage.model.operator.Injector;
import me.bellano.libra.sage.model.operator.ManagerArray;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.ManagerTypes;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.token.ProcedureToken;

/**
 * {@linkplain SqlDatabase 表格、存储过程、自定义函数}是一个数据库的所有信息<br/>
 * 数据库可以由SQL脚本或是JDBC构建
 */
public class SqlDatabase extends ProcedureManagerObject implements Injector {
	/** 注入器按其支持的类索引 */
	private ManagerArray<SqlInjector, Class<?>> injectors;
	/**
	 * Stays null until setInitialData is called; build skips the initial-data step while it is
	 * null.
	 */
	private Queue<ProcedureToken> precall = null;
	/**
	 * Filled through addType, which drops duplicates without notice.
	 */
	private ManagerObjects<SqlType> types;

	protected SqlDatabase(SqlInfo info, String prefix, String name, boolean isMask, SqlTable[] tables,
			SqlFunction[] functions, SqlProcedure[] procedures) {
		super(info, prefix, name, isMask, null, tables, functions, procedures);
		// Injectors are keyed by getSupportClass and compared with equals, so a lookup matches
		// only the exact class; inject adds the fallback to superclasses.
		injectors = new ManagerArray<SqlInjector, Class<?>>(null, SqlInjector.class) {
			@Override
			protected Class<?> getName(SqlInjector t) {
				return t.getSupportClass();
			}

			@Override
			protected boolean isEqual(Class<?> v1, Class<?> v2) {
				return v1.equals(v2);
			}
		};
		types = new ManagerTypes();
	}

	/**
	 * An SQLExistsException from the registry is passed on to the caller.
	 */
	public void addInjector(SqlInjector si) throws SQLExistsException {
		injectors.add(si);
	}

	public void addType(SqlType t) {
		// A type the registry rejects as existing is discarded silently, so the caller cannot tell
		// whether t was stored.
		try {
			types.add(t);
		} catch (SQLExistsException e) {
		}
	}

	/**
	 * 创建数据库，支持JDBC
	 * 
	 * @throws SQLException
	 */
	public void build() throws SQLException {
		// Each create statement runs immediately, so statements that ran before a failure are not
		// undone here. The procedure tokens run only after every table, function and procedure
		// statement has been executed.
		long start = System.currentTimeMillis();
		try {
			long stepStart = System.currentTimeMillis();
			for (String sql : crt(getTables()))
				getJdbcUtils().execute(sql);
			logger.debug("创建表格完毕！耗时" + (System.currentTimeMillis() - stepStart) + "ms");
			stepStart = System.currentTimeMillis();
			for (String sql : crf(getFunctions()))
				getJdbcUtils().execute(sql);
			logger.debug("创建自定义函数完毕！耗时" + (System.currentTimeMillis() - stepStart) + "ms");
			stepStart = System.currentTimeMillis();
			for (String sql : crp(getProcedures()))
				getJdbcUtils().execute(sql);
			logger.debug("创建存储过程完毕！耗时" + (System.currentTimeMillis() - stepStart) + "ms");
			stepStart = System.currentTimeMillis();
			// The tokens are committed in the queue's iteration order.
			if (precall != null) {
				for (ProcedureToken pt : precall)
					pt.commit();
			}
			logger.debug("初始化数据导入完毕！耗时" + (System.currentTimeMillis() - stepStart) + "ms");
		} catch (SQLException e1) {
			// The original exception is kept as the cause, and the outer message only marks the
			// stage.
			throw new SQLException("数据库创建失败！", e1);
		}
		logger.debug("创建数据库完毕！耗时" + (System.currentTimeMillis() - start) + "ms");
	}

	/**
	 * 删除数据库里的表格，存储过程，自定义函数
	 * 
	 * @throws SQLException
	 */
	public void clean() throws SQLException {
		long start = System.currentTimeMillis();
		// Drop order is procedures, then functions, then tables, which is the reverse of build.
		// select keeps only model objects whose names the database reports, so objects missing
		// from the database produce no drop statement.
		getJdbcUtils().executeBatchs(
				sqlp(select(getJdbcUtils().getProcedures(), getProcedures(), SqlProcedure.class).getAll()));
		getJdbcUtils().executeBatchs(
				sqlf(select(getJdbcUtils().getFunctions(), getFunctions(), SqlFunction.class).getAll()));
		getJdbcUtils()
				.executeBatchs(sqlt(select(getJdbcUtils().getTables(), getTables(), SqlTable.class).getAll()));
		logger.debug("删除数据库完毕！耗时" + (System.currentTimeMillis() - start) + "ms");
	}

	/**
	 * Produces one create statement per function, in array order; crp does the same for
	 * procedures.
	 */
	private String[] crf(SqlFunction[] all) throws SqlFormatException {
		String[] sql = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			sql[i] = getDialect().getCreateFunctionSql(all[i]);
		}
		return sql;
	}

	private String[] crp(SqlProcedure[] all) throws SqlFormatException {
		String[] sql = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			sql[i] = getDialect().getCreateProcedureSql(all[i]);
		}
		return sql;
	}

	/**
	 * Groups tables under the negated level, so the ascending TreeMap emits the highest level
	 * first. Example: tables with levels 0, 2 and 1 get keys 0, -2 and -1, so the order is -2, -1,
	 * 0, which means level 2, then 1, then 0. Tables with the same level keep their input order.
	 */
	private String[] crt(SqlTable[] all) throws SqlFormatException {
		Map<Integer, Collection<String>> map = new TreeMap<Integer, Collection<String>>();
		for (int i = 0; i < all.length; i++) {
			int level = -all[i].level();
			Collection<String> coll = map.get(level);
			if (coll == null) {
				coll = new LinkedList<String>();
				map.put(level, coll);
			}
			coll.add(getDialect().getCreateTableSql(all[i]));
		}
		List<String> coll = new LinkedList<String>();
		for (int i : map.keySet()) {
			coll.addAll(map.get(i));
		}
		return coll.toArray(new String[0]);
	}

	/**
	 * Returns the held queue itself, so changes made through it affect what build commits.
	 */
	public Queue<ProcedureToken> getInitialData() {
		return precall;
	}

	public SqlInjector[] getInjectors() {
		return injectors.getAll();
	}

	@Override
	protected SqlObjectType getSqlObjectType() {
		return SqlObjectType.Database;
	}

	/**
	 * Throws SQLNotExistsException when no type has this index; the name overload behaves the same
	 * way.
	 */
	public SqlType getType(int index) throws SQLNotExistsException {
		return types.get(index);
	}

	public SqlType getType(String name) throws SQLNotExistsException {
		return types.get(name);
	}

	public SqlType[] getTypes() {
		return types.getAll();
	}

	/**
	 * Variables are identified by their getId value.
	 */
	@Override
	protected String getVarId(SqlVar v) {
		return v.getId();
	}

	@Override
	public void inject(Object obj) throws ClassNotMatchException, InjectException {
		// Starts at the runtime class and moves to the superclass after each failed lookup.
		// Example: with only a Number injector registered, an Integer misses and then matches at
		// Number. Interfaces are never consulted. Reaching past Object logs an error and throws
		// ClassNotMatchException.
		Class<?> cls = obj.getClass();
		SqlInjector si = null;
		do {
			/* 如果找不到对应适配注入器 则使用父类 */
			try {
				si = injectors.get(cls);
			} catch (SQLNotExistsException e) {
				cls = cls.getSuperclass();
				if (cls == null) {
					logger.error("对象" + obj + "没有对应的适配注入器。");
					throw new ClassNotMatchException();
				}
			}
		} while (si == null);
		si.inject(obj);
	}

	/**
	 * 重建数据库，这则意味着数据清空
	 * 
	 * @throws SQLException
	 */
	public void rebuild() throws SQLException {
		// clean runs before build, so every table the model knows is dropped and recreated, and
		// its data is lost. A failure in build is wrapped twice, first by build and then here.
		try {
			long start = System.currentTimeMillis();
			clean();
			build();
			logger.debug("重建数据库完毕！耗时" + (System.currentTimeMillis() - start) + "ms");
			logger.debug("SQL目前执行次数" + getJdbcUtils().get());
		} catch (SQLException e) {
			throw new SQLException("数据库重建失败！", e);
		}
	}

	/**
	 * Starts from a copy holding all of origin and deletes each object whose lowercased toString
	 * is absent from names. The test is an exact contains check, so a name in names matches only
	 * if it is held in lower case.
	 */
	private <T extends SqlObject> ManagerObjects<T> select(List<String> names, T[] origin, Class<T> cls) {
		ManagerObjects<T> mo = new ManagerObjects<T>(origin, cls);
		for (T t : origin) {
			if (!names.contains(t.toString().toLowerCase())) {
				mo.del(t);
			}
		}
		return mo;
	}

	/**
	 * Stores the given queue by reference; passing null turns the initial-data step off.
	 */
	public void setInitialData(Queue<ProcedureToken> precall) {
		this.precall = precall;
	}

	private String[] sqlf(SqlFunction[] all) throws SqlFormatException {
		String[] sql = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			sql[i] = getDialect().getDeleteFunctionSql(all[i]);
		}
		return sql;
	}

	private String[] sqlp(SqlProcedure[] all) throws SqlFormatException {
		String[] sql = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			sql[i] = getDialect().getDeleteProcedureSql(all[i]);
		}
		return sql;
	}

	/**
	 * Groups by the level without negation, so the lowest level is dropped first, which is the
	 * reverse of crt. Example: levels 2, 0 and 1 are dropped in the order 0, 1, 2.
	 */
	private String[] sqlt(SqlTable[] all) throws SqlFormatException {
		Map<Integer, Collection<String>> map = new TreeMap<Integer, Collection<String>>();
		for (int i = 0; i < all.length; i++) {
			int level = all[i].level();
			Collection<String> coll = map.get(level);
			if (coll == null) {
				coll = new LinkedList<String>();
				map.put(level, coll);
			}
			coll.add(getDialect().getDeleteTableSql(all[i]));
		}
		List<String> coll = new LinkedList<String>();
		for (int i : map.keySet()) {
			coll.addAll(map.get(i));
		}
		return coll.toArray(new String[0]);
	}
}
