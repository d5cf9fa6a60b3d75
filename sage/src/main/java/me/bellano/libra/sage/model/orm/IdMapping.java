package me.bellano.libra.sage.model.orm;

/**
 * Id映射接口，实现该接口可以自行比较与获取自己的Id
 * 
 *
 * @param <V>
 *            Id泛型
 */
public interface IdMapping<V> {

	/**
	 * Id比较器
	 * 
	 * @param id1
	 *            第一个Id
	 * @param id2
	 *            第二个Id
	 * @return 是否相等
	 */
	public boolean equal(V id1, V id2);

	/**
	 * 获取当前Id的技术回调方法
	 * 
	 * @return 当前Id
	 */
	public V fetchId();
}
