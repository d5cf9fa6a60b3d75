/*
 * A JavaBeans property editor base that holds values of one class only and returns them already
 * cast to that type.
 */
package me.bellano.libra.sage.model.orm.pe;

import java.beans.PropertyEditorSupport;

public class PropertyEditorSupports<T> extends PropertyEditorSupport {
	
	private final Class<T> cls;

	public PropertyEditorSupports(Class<T> cls) {
		this.cls = cls;
	}

	/**
	 * The type this editor converts.
	 */
	public Class<T> getType() {
		return cls;
	}

	@Override
	public T getSource() {
		return (T) super.getSource();
	}

	@Override
	public T getValue() {
		return (T) super.getValue();
	}

	@Override
	public void setValue(Object value) {
		// Null fails isInstance, so setting a null value throws as well.
		if (cls.isInstance(value)) {
			super.setValue(value);
		} else {
			throw new IllegalArgumentException("对象" + value + "参数不正确！");
		}
	}
	
}
