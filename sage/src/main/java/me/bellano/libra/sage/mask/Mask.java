package me.bellano.libra.sage.mask;

/**
 * {@linkplain Mask }是加密算法的接口。<br/>
 * 系统提供默认加密算法的接口{@linkplain DefaultMask}。强烈建议每个项目都使用独立的加密算法。
 */
public interface Mask {
	/** 默认加密算法 不做任何变换 用于初次使用 */
	public static final Mask DEFAULT = new DefaultMask();

	/**
	 * 使用密钥对加密后的SQL脚本进行解码
	 * 
	 * @param encode
	 *            加密后的字符串
	 * @param key
	 *            密钥
	 * @return 解码结果
	 */
	public String decode(String encode, String key);

	/**
	 * 使用密钥对SQL脚本进行加密
	 * 
	 * @param source
	 *            原始SQL语句
	 * @param key
	 *            密钥匙
	 * @return 加密结果
	 */
	public String encode(String source, String key);

	/**
	 * 对任意字符串进行加密操作，结果一定要有唯一性
	 * 
	 * @param str
	 *            字符串
	 * @return 加密结果
	 */
	public String mask(String str);
}
