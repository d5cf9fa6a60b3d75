package me.bellano.libra.sage.model.orm;

import java.beans.PropertyEditor;
import java.lang.reflect.Method;

import me.bellano.libra.sage.model.SqlVar;

/**
 * 数据库映射接口，通过数据映射可以将指定字段名称映射类中的字段名称
 * 
 *
 *@param <T>
 *            映射泛型
 */
public interface Mapping<T> extends PropertyEditor {
	/**
	 * 返回映射关系对应的类
	 * 
	 * @return 对应类的Class实例
	 */
	public Class<T> getDefinedClass();

	/**
	 * 通过字段身份获取Getter方法
	 * 
	 * @param sqlVar
	 *            字段身份
	 * @return Getter方法
	 * @throws NoSuchMethodException
	 *             没有找到方法
	 */
	public Method getGetterMethod(SqlVar sqlVar) throws NoSuchMethodException;

	/**
	 * 通过字段身份获取Setter方法
	 * 
	 * @param sqlVar
	 *            字段身份
	 * @return Setter方法
	 * @throws NoSuchMethodException
	 *             无法找到方法
	 */
	public Method getSetterMethod(SqlVar sqlVar) throws NoSuchMethodException;

	/**
	 * 创建并返回实体对象
	 * 
	 * @return 实体对象
	 * @throws InstantiationException
	 *             获取对象异常
	 * @throws IllegalAccessException
	 *             获取对象异常
	 */
	public T newInstance() throws InstantiationException, IllegalAccessException;

	/**
	 * 将当前映射应用到实体对象
	 * 
	 * @param obj
	 *            实体对象
	 * @return 实体对象
	 * @throws InstantiationException
	 *             获取对象异常
	 * @throws IllegalAccessException
	 *             获取对象异常
	 */
	public T newInstance(T obj) throws InstantiationException, IllegalAccessException;

	/**
	 * 通过字段身份注册指定映射
	 * 
	 * @param sqlVar
	 *            字段身份
	 * @param property
	 *            变量名称
	 */
	public void register(SqlVar sqlVar, String property);

	/**
	 * 通过字段名称注册指定映射
	 * 
	 * @param name
	 *            字段名称
	 * @param property
	 *            变量名称
	 */
	public void register(String name, String property);

	/**
	 * 通过字段身份取消注册
	 * 
	 * @param sqlVar
	 *            字段身份
	 */
	public void unregister(SqlVar sqlVar);

	/**
	 * 通过字段名称取消注册
	 * 
	 * @param name
	 *            字段名称
	 */
	public void unregister(String name);
}
