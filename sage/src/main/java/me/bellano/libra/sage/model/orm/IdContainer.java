package me.bellano.libra.sage.model.orm;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Id容器，用于静态整理对象
 *
 * @param <T>
 *            支持的实体类型
 * @param <V>
 *            Id类型
 */
public class IdContainer<T extends IdMapping<V>, V> {
	private final V def;
	private final Set<T> set = new LinkedHashSet<T>();
	private final Map<V, T> map = new LinkedHashMap<V, T>();

	/**
	 * 创建一个Id容器
	 * 
	 * @param def
	 *            默认空Id值
	 */
	public IdContainer(V def) {
		this.def = def;
	}

	/**
	 * 通过id获取指定实体
	 * 
	 * @param id
	 *            Id
	 * @return 指定实体
	 */
	public T fetchById(V id) {
		return map.get(id);
	}

	/**
	 * 默认空Id值
	 * 
	 * @return 默认空Id值
	 */
	public V getDefaultNullValue() {
		return def;
	}

	/**
	 * 注册一个实体
	 * 
	 * @param t
	 *            实体
	 * @param old
	 *            旧Id值
	 */
	public void registerObject(T t, V old) {
		// Entities whose id equals def are kept in set, and all others in map keyed by id. All
		// comparisons go through the entity's own equal.
		if (t == null)
			return;
		V n = t.fetchId();
		if (t.equal(n, old))
			return;
		if (t.equal(old, def))
			set.remove(t);
		else
			map.remove(old);
		if (t.equal(n, def))
			set.add(t);
		else if (!map.containsKey(n))
			map.put(n, t);
	}
}
