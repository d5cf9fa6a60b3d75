package me.bellano.libra.sage.model.object;

import me.bellano.libra.sage.model.SqlInfo;

/**
 * 所有SQL对象的接口
 */
public interface SqlObject {

	/**
	 * 获取对象的唯一标识。
	 * @return
	 */
	public String getId();

	/**
	 * 获取对象名称
	 * @return
	 */
	public String getName();
	
	/**
	 * 获取对象的前缀字符串。
	 * @return
	 */
	public String getPrefix();
	
	/**
	 * 获取对象对应的SqlInfo对象
	 * @return
	 */
	public SqlInfo getSqlInfo();


	/**
	 * 获取输出是否被掩码掩盖。
	 * 需要同时检测Info和本身两个对象。
	 * @return
	 */
	public boolean isMask();


	/**
	 * 该对象输出时的字符串形式
	 * @return
	 */
	public String toString();
}
