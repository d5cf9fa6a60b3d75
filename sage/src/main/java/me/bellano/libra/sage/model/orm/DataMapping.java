package me.bellano.libra.sage.model.orm;

/**
 * 数据映射接口，实现该接口可以通过实现其指定的方法对映射关系进行过滤和转换
 * 
 *
 */
public interface DataMapping {
	/**
	 * 过滤映射关系。当映射表通过newInstance返回一个实例时，每个映射表只调用一次该方法
	 * 
	 * @param <T>
	 *            泛型类型
	 * @param mapping
	 *            被过滤的映射表
	 * 
	 * @return 映射表
	 */
	public <T> Mapping<T> filterMapping(Mapping<T> mapping);
}
