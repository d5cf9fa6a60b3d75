/*
 * Resolves column names to a bean's public getter and setter methods by reflection. At
 * construction it indexes every public get/set method by the lowercased name after its prefix,
 * parses an optional "column=property" text into an override map, and creates one instance to
 * check that the class can be built. A lookup lowercases the column name, swaps it for a
 * registered property if one exists, then finds that key in the getter or setter index. The first
 * instance that implements DataMapping receives one filterMapping call with this mapping.
 */
package me.bellano.libra.sage.model.orm;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import me.bellano.libra.sage.model.SqlVar;

/**
 * 此类用于设置特殊的字段和域的映射关系
 * 
 * @see Mappings
 *
 * @param <T>
 *            映射的实体类型
 */
public class MappingImpl<T> extends PropertyEditorSupport implements Mapping<T> {

	/**
	 * Keys are lowercased method-name suffixes: setUserName becomes "username". Among overloaded
	 * setters, the last one returned by getMethods wins.
	 */
	private final Map<String, Method> set;
	private final Map<String, Method> get;

	private static Map<String, Method> getGetters(Class<?> cls) {
		Map<String, Method> map = new LinkedHashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			// Object's getClass also qualifies and is indexed as "class".
			if (m.getName().startsWith("get") && m.getParameterTypes().length == 0) {
				map.put(m.getName().substring(3).toLowerCase(), m);
			}
		}
		return map;
	}

	private static Map<String, Method> getSetters(Class<?> cls) {
		Map<String, Method> map = new LinkedHashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
				map.put(m.getName().substring(3).toLowerCase(), m);
			}
		}
		return map;
	}

	/**
	 * Maps column names to property keys; a column with no entry maps to itself.
	 */
	private final Map<String, String> map = new LinkedHashMap<String, String>();
	private final Class<T> cls;
	private boolean flag = false;

	/**
	 * 构建映射
	 * 
	 * @param cls
	 *            登记的类型
	 * @throws MappingException
	 *             映射异常
	 */
	public MappingImpl(Class<T> cls) throws MappingException {
		this(cls, "");
	}

	/**
	 * 构建映射
	 * 
	 * @param cls
	 *            登记的类型
	 * @param text
	 *            映射字符窜
	 * @throws MappingException
	 *             映射异常
	 */
	public MappingImpl(Class<T> cls, String text) throws MappingException {
		this.cls = cls;
		set = getSetters(cls);
		get = getGetters(cls);
		// Parsing runs before the instance check, so malformed text fails with
		// IllegalArgumentException before any object is created.
		setAsText(text);
		try {
			// The instance is discarded; the call turns a missing or inaccessible no-arg
			// constructor into a MappingException, and it may also trigger the one filterMapping
			// call.
			newInstance();
		} catch (InstantiationException e) {
			throw new MappingException(cls+"映射表注册失败!\n请检查该类是否具有无参数构造器。", e);

		} catch (IllegalAccessException e) {
			throw new MappingException(cls+"映射表注册失败!\n请检查该类是否具有无参数构造器。", e);
		}
	}

	@Override
	public String getAsText() {
		return toString();
	}

	@Override
	public Class<T> getDefinedClass() {
		return cls;
	}

	@Override
	public Method getGetterMethod(SqlVar sqlVar) throws NoSuchMethodException {
		Method m = get.get(map(sqlVar));
		if (m == null) {
			throw new NoSuchMethodException("无法找到字段" + sqlVar.getName() + "对应的Getter方法\n" + map(sqlVar));
		}
		return m;
	}

	@Override
	public Method getSetterMethod(SqlVar sqlVar) throws NoSuchMethodException {
		Method m = set.get(map(sqlVar));
		if (m == null) {
			throw new NoSuchMethodException("无法找到字段" + sqlVar.getName() + "对应的Setter方法");
		}
		return m;
	}

	private String map(SqlVar sqlVar) {
		return map(lowerName(sqlVar));
	}

	private String map(String name) {
		String x = map.get(name);
		// Column "USER_ID" is lowercased to "user_id"; with "user_id=userid" registered, the
		// method key becomes "userid", otherwise "user_id" is used as is.
		return x == null ? name : x;
	}

	@Override
	public T newInstance() throws InstantiationException, IllegalAccessException {
		T t = cls.newInstance();
		return newInstance(t);
	}

	@Override
	public T newInstance(T t) throws InstantiationException, IllegalAccessException {
		// The flag limits filterMapping to one call per mapping across all instances. Objects that
		// are not DataMapping leave the flag unset, so a later DataMapping instance can still
		// trigger the call.
		if (!flag && t instanceof DataMapping) {
			((DataMapping) t).filterMapping(this);
			flag = true;
		}
		return t;
	}

	@Override
	public void register(SqlVar sqlVar, String property) {
		register(sqlVar.getName(), property);
	}

	@Override
	public void register(String name, String property) {
		map.put(name, property);
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		map.clear();
		// Text is space-separated "key=value" pairs, such as "user_id=userid name=title". An entry
		// without "=" raises ArrayIndexOutOfBoundsException, rethrown as IllegalArgumentException,
		// and a repeated key is rejected.
		if (text.trim().length() > 0) {
			try {
				for (String entry : text.split(" ")) {
					String[] key = entry.split("=");
					if (map.containsKey(key[0])) {
						throw new IllegalArgumentException("参数有重复" + key[0]);
					}
					map.put(key[0], key[1]);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	private String lowerName(SqlVar sqlVar) {
		return sqlVar.getName().toLowerCase();
	}

	@Override
	public String toString() {
		// Builds text in the format setAsText reads, so getAsText output can be parsed back.
		String text = "";
		for (String key : map.keySet()) {
			text += " " + key + "=" + map.get(key);
		}
		text = text.trim();
		return text;
	}

	@Override
	public void unregister(SqlVar sqlVar) {
		unregister(sqlVar.getName());
	}

	@Override
	public void unregister(String name) {
		map.remove(name);
	}
}
