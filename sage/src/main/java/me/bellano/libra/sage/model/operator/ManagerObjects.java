/*
 * A ManagerArray for SqlObject values, keyed by getName with keys matched ignoring case, so
 * "Orders" and "orders" count as one name.
 */
package me.bellano.libra.sage.model.operator;

import me.bellano.libra.sage.model.object.SqlObject;

public class ManagerObjects<T extends SqlObject> extends ManagerArray<T, String> {
	public ManagerObjects(Class<T> cls) {
		this(null, cls);
	}

	public ManagerObjects(T[] objs, Class<T> cls) {
		super(objs, cls);
	}

	@Override
	protected String getName(T t){
		return t.getName();
	}

	@Override
	protected boolean isEqual(String v1, String v2) {
		return v1.toLowerCase().equals(v2.toLowerCase());
	}
}
