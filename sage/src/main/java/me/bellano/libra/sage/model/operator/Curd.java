package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import me.bellano.libra.sage.model.orm.DataPack;

/**
 * ORM支持
 *
 */
public interface Curd {

	/**
	 * 删除一条记录
	 *
	 * @param obj
	 * @throws SQLException
	 */
	public <T> void delete(T obj) throws SQLException;

	/**
	 * 根据主键删除一条记录
	 *
	 * @param obj
	 * @throws SQLException
	 */
	public <T> void deleteByKey(T obj) throws SQLException;

	/**
	 * 插入记录
	 *
	 * @param obj
	 */
	public <T> void insert(T obj) throws SQLException;

	/**
	 * 批量插入
	 *
	 * @param obj
	 */
	public <T> void insertAll(Collection<T> obj) throws SQLException;

	/**
	 * 返回全表记录，数据包
	 *
	 * @return
	 */
	public List<DataPack> query() throws SQLException;

	/**
	 * 返回全表记录，映射对象
	 *
	 * @param cls
	 * @return
	 */
	public <T> List<T> query(Class<T> cls) throws SQLException;

	/**
	 * 分页方法，数据包返回
	 *
	 * @param offset
	 * @param limit
	 * @return
	 * @throws SQLException
	 */
	public List<DataPack> query(int offset, int limit) throws SQLException;

	/**
	 * 分页方法，映射对象返回
	 *
	 * @param offset
	 * @param limit
	 * @return
	 * @throws SQLException
	 */
	public <T> List<T> query(Class<T> cls, int offset, int limit)
			throws SQLException;

	/**
	 * 查询单条记录，数据包返回
	 *
	 * @param keys
	 * @return
	 */
	public DataPack queryByKey(Object... keys) throws SQLException;

	/**
	 * 查询单条记录，映射类返回
	 *
	 * @param cls
	 * @param keys
	 * @return
	 */
	public <T> T queryByKey(Class<T> cls, Object... keys) throws SQLException;

	/**
	 * 返回多条记录，数据包
	 *
	 * @param names
	 * @param vals
	 * @return
	 */
	public List<DataPack> queryByName(String[] names, Object... vals)
			throws SQLException;

	/**
	 * 返回多条记录，映射类返回
	 *
	 * @param cls
	 * @param names
	 * @param vals
	 * @return
	 */
	public <T> List<T> queryByName(Class<T> cls, String[] names,
			Object... vals) throws SQLException;

	/**
	 * 用数据库的数据同步对象。
	 *
	 * @param obj
	 * @throws SQLException
	 */
	public <T> T sync(T obj) throws SQLException;

	/**
	 * 更新一条记录
	 *
	 * @param obj
	 * @throws SQLException
	 */
	public <T> void update(T obj) throws SQLException;

	/**
	 * 批量更新
	 *
	 * @param objs
	 * @throws SQLException
	 */
	public <T> void updateAll(Collection<T> objs) throws SQLException;

}
