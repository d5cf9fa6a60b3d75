/*
 * Converts single values between database form and Java form, using PropertyEditors registered per
 * target class. The pack method turns a String into the registered class's value through setAsText
 * and getValue. It turns any other non-null value into an entity through a public fetchById on the
 * target class when one exists; otherwise the value passes through unchanged. The unpack method
 * works the other way: editor text for a registered class, fetchId for an IdMapping, and the
 * object itself otherwise. The editors are shared, so each conversion sets state on an editor and
 * then reads it back.
 */
package me.bellano.libra.sage.model.orm;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import me.bellano.libra.sage.model.orm.pe.PropertyEditorSupports;

/**
 * 封装提取工具，用于复杂Java类型与数据库存储类型中间磨合的工具
 */
public class PackUtils extends PropertyEditorSupport {

	/**
	 * Keyed by the exact class an editor produces; a subclass finds no editor.
	 */
	private final Map<Class<?>, PropertyEditor> map = new LinkedHashMap<Class<?>, PropertyEditor>();

	/**
	 * 存储转换，主要将数据库存储类型转化为Java的可操作类型
	 * 
	 * @param obj
	 *            数据库类型
	 * @param cls
	 *            Java类型
	 * @return Java对象
	 * @throws PackException
	 *             提取时异常
	 */
	public Object pack(Object obj, Class<?> cls) throws PackException {
		if (obj == null) {
			return obj;
		} else if (obj instanceof String) {
			// A String with no editor for cls is returned unchanged.
			PropertyEditor pe = map.get(cls);
			if (pe != null) {
				pe.setAsText((String) obj);
				return pe.getValue();
			}
		} else {
			// Needs fetchById declared with exactly the value's runtime class, such as Integer
			// rather than int. cls is passed as the receiver, which reflection ignores for a
			// static method.
			Method m = Mappings.findMethod(cls, Mappings.FETCH_BY_ID, obj.getClass());
			if (m != null) {
				try {
					obj = m.invoke(cls, obj);
				} catch (IllegalArgumentException e) {
					throw new PackException(e);
				} catch (IllegalAccessException e) {
					throw new PackException(e);
				} catch (InvocationTargetException e) {
					throw new PackException(e);
				}
			}
		}
		return obj;
	}

	/**
	 * 注册一个类型选择器
	 * 
	 * @param pe
	 *            选择器
	 * @param cls
	 *            选择器所选择的类
	 */
	public void register(PropertyEditor pe, Class<?> cls) {
		map.put(cls, pe);
	}

	/**
	 * 注册一个类型选择器：PropertyEditorSupports注册在其转换的类之下，其他选择器注册在自身的类之下
	 * 
	 * @param pe
	 *            选择器
	 */
	public void register(PropertyEditor pe) {
		// A PropertyEditorSupports instance is keyed by its getType(); any other editor is keyed
		// by its own class.
		register(pe, pe instanceof PropertyEditorSupports ? ((PropertyEditorSupports<?>) pe).getType() : pe.getClass());
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		map.clear();
		if (text.trim().length() > 0) {
			// "a.B,c.D" registers two editors, each needing a public no-arg constructor. Because
			// the map was cleared first, a failure stops parsing and keeps only the editors
			// registered before it.
			String[] parts = text.split(",");
			for (String className : parts) {
				try {
					Class<?> clazz = Class.forName(className);
					Object o = clazz.newInstance();
					if (o instanceof PropertyEditor) {
						register((PropertyEditor) o);
					} else {
						throw new IllegalArgumentException("类" + className + "非法");
					}
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException("类" + className + "没有找到", e);
				} catch (InstantiationException e) {
					throw new IllegalArgumentException(text, e);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(text, e);
				}
			}
		}
	}

	@Override
	public String toString() {
		String txt = "";
		for (PropertyEditor pe : map.values()) {
			// Writes the editor class names in registration order, comma-joined, in the form
			// setAsText reads.
			txt += "," + pe.getClass().getName();
		}
		if (txt.startsWith(",")) {
			txt = txt.substring(1);
		}
		return txt;
	}

	/**
	 * 解包装过程，将Java对象转换为数据库存储类型
	 * 
	 * @param obj
	 *            Java对象
	 * @return 数据库存储
	 */
	public Object unpack(Object obj) {
		if (obj == null) {
			return obj;
		}
		// The lookup uses the exact runtime class, and a matching editor takes precedence over the
		// IdMapping branch.
		PropertyEditor pe = map.get(obj.getClass());
		if (pe != null) {
			pe.setValue(obj);
			return pe.getAsText();
		} else if (obj instanceof IdMapping<?>) {
			@SuppressWarnings("unchecked")
			IdMapping<Object> x = (IdMapping<Object>) obj;
			return x.fetchId();
		} else {
			return obj;
		}
	}

	/**
	 * 注销一个编辑器
	 * 
	 * @param pe
	 *            编辑器
	 */
	public void unregister(PropertyEditor pe) {
		// Removes the key for the class of the editor's current value, so the entry goes only if
		// that class matches its key; an editor holding null throws NullPointerException.
		map.remove(pe.getValue().getClass());
	}

	/**
	 * 获取当前所有的设置类
	 * 
	 * @return 类集合
	 */
	public Collection<Class<?>> values() {
		// Collects the editor classes, not the converted classes that serve as keys.
		Collection<Class<?>> coll = new LinkedList<Class<?>>();
		for (PropertyEditor pe : map.values()) {
			coll.add(pe.getClass());
		}
		return coll;
	}
}
