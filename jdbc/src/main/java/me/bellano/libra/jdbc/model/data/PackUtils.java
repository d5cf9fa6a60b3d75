/*
 * Converts a value read through JDBC to a requested Java type. pack handles null first, where a
 * primitive target needs a fallback. It returns a value of exactly the target class as is and
 * makes Strings with String.valueOf. Otherwise it maps primitives to wrappers and calls the static
 * valueOf(String) of the wrapper, Date or Timestamp through reflection. The two static tables,
 * filled once at class load, decide which targets are accepted, and conversion failures surface as
 * JdbcAccessException.
 */
package me.bellano.libra.jdbc.model.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import me.bellano.libra.jdbc.JdbcAccessException;

public class PackUtils {

	/**
	 * Keys are the eight primitive classes; containsValue on this map is how pack recognises a
	 * wrapper target.
	 */
	private static Map<Class<?>, Class<?>> primitiveToWrapper = new LinkedHashMap<Class<?>, Class<?>>();
	static {
		primitiveToWrapper.put(int.class, Integer.class);
		primitiveToWrapper.put(long.class, Long.class);
		primitiveToWrapper.put(float.class, Float.class);
		primitiveToWrapper.put(double.class, Double.class);
		primitiveToWrapper.put(byte.class, Byte.class);
		primitiveToWrapper.put(short.class, Short.class);
		primitiveToWrapper.put(char.class, Character.class);
		primitiveToWrapper.put(boolean.class, Boolean.class);
	}

	/**
	 * These are java.sql types, whose valueOf(String) accepts only the JDBC escape format.
	 */
	private static Set<Class<?>> sqlTypes = new LinkedHashSet<Class<?>>();
	static {
		sqlTypes.add(Date.class);
		sqlTypes.add(Timestamp.class);
	}

	@SuppressWarnings("unchecked")
	public static <T> T pack(Object value, Class<T> type, T fallback) {
		if (value == null) {
			if (type.isPrimitive()) {
				// A primitive can't hold null, so the fallback stands in and a missing fallback is
				// an error.
				if (fallback == null) {
					throw new JdbcAccessException("查询为空");
				} else {
					return fallback;
				}
			} else {
				return null;
			}
		} else {
			// The exact class is returned unchanged, and any value can become a String. A char takes
			// the one character of the value's text; all other targets go through valueOf(String).
			if (value.getClass().equals(type)) {
				return (T) value;
			} else if (type.equals(String.class)) {
				return (T) String.valueOf(value);
			}
			// Primitives map to their wrapper. Wrappers, Date and Timestamp are used directly, and
			// any other type throws.
			Class<?> targetType = primitiveToWrapper.get(type);
			// Example: Long 7 with int.class maps to Integer and becomes Integer.valueOf("7"); an
			// Integer.class target is no key and is found through containsValue.
			if (targetType == null) {
				if (sqlTypes.contains(type) || primitiveToWrapper.containsValue(type)) {
					targetType = type;
				}
			}
			if (targetType == null) {
				throw new JdbcAccessException("无法返回该值。" + value);
			} else if (targetType.equals(Character.class)) {
				// Character has no valueOf(String)
				String text = String.valueOf(value);
				// 'x' gives text of length 1 and passes, while 12 gives "12" and throws.
				if (text.length() != 1) {
					throw new JdbcAccessException("无法返回该值。" + value);
				}
				return (T) Character.valueOf(text.charAt(0));
			} else {
				try {
					// 通过目标类型的静态valueOf(String)方法转换
					Method method = targetType.getMethod("valueOf", String.class);
					// A text the parser rejects fails here: Double 3.0 to Integer calls
					// Integer.valueOf("3.0"), whose NumberFormatException arrives wrapped in
					// InvocationTargetException.
					return (T) method.invoke(targetType, String.valueOf(value));
				} catch (SecurityException e) {
					throw new JdbcAccessException(e);
				} catch (NoSuchMethodException e) {
					throw new JdbcAccessException(e);
				} catch (IllegalArgumentException e) {
					throw new JdbcAccessException(e);
				} catch (IllegalAccessException e) {
					throw new JdbcAccessException(e);
				} catch (InvocationTargetException e) {
					throw new JdbcAccessException(e);
				}
			}
		}
	}
}
