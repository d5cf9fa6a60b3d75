/*
 * Keeps an array of objects that are found by a key. Subclasses supply how the key is read from
 * each object (getName) and how two keys are compared (isEqual). add refuses a key that is already
 * present, so keys stay unique under isEqual. A lookup by key runs getIndexOf and then get(int),
 * and a missing key or a bad index comes back as SQLNotExistsException.
 */
package me.bellano.libra.sage.model.operator;

import java.lang.reflect.Array;
import java.util.Arrays;

import me.bellano.libra.sage.utils.ArrayUtils;

/**
 * @param <V>
 *            参见重载的isEqual方法以获取该对象查找时的相等判定标准。
 */
public abstract class ManagerArray<T, V> {

	private T[] objs;

	private final Class<T> cls;

	@SuppressWarnings("unchecked")
	public ManagerArray(T[] objs, Class<T> cls) {
		this.cls = cls;
		if (objs == null) {
			// A null array becomes an empty one, so getSize and the scans work on an empty list.
			objs = (T[]) Array.newInstance(cls, 0);
		}

		this.objs = objs;
	}

	public void add(T t) throws SQLExistsException {
		try {
			// The lookup doubles as the existence test: it throws SQLNotExistsException when the
			// key is free, and the catch block then appends.
			this.get(this.getName(t));
			throw new SQLExistsException("相同名称的Sql对象" + this.getName(t)
					+ "已经存在！");
		} catch (SQLNotExistsException e) {
			this.objs = ArrayUtils.concat(this.objs, t);
		}
	}

	public void addAll(T[] ts) {
		// Entries whose key is already held are skipped quietly, so only the first object with a
		// given key stays.
		for (T t : ts)
			try {
				this.add(t);
			} catch (SQLExistsException e) {
				// already present; skipped
			}
	}

	@SuppressWarnings("unchecked")
	public void clear() {
		this.objs = (T[]) Array.newInstance(cls, 0);
	}

	public void del(T t) {
		try {
			// The stored object's array position, which getIndexOf need not give (see ManagerTypes).
			int ind = Arrays.asList(this.objs).indexOf(this.get(this.getName(t)));
			// copyOf keeps the first length-1 entries, and shifting the tail left over position
			// ind removes the entry. For example, deleting b from [a,b,c] gives [a,b], then c is
			// written at position 1, which yields [a,c].
			T[] vvs = Arrays.copyOf(this.objs, this.objs.length - 1);
			if (ind > 0)
				System.arraycopy(this.objs, 0, vvs, 0, ind - 1);
			if (ind < this.objs.length - 1)
				System.arraycopy(this.objs, ind + 1, vvs, ind, this.objs.length
						- ind - 1);

			this.objs = vvs;
		} catch (SQLNotExistsException e) {
			// nothing to delete
		}
	}

	public T get(int ind) throws SQLNotExistsException {
		try {
			// Any index outside 0..size-1, negative ones included, is turned into
			// SQLNotExistsException.
			return objs[ind];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SQLNotExistsException("数组超出界限了", e);
		}
	}

	public T get(V name) throws SQLNotExistsException {
		return this.get(this.getIndexOf(name));
	}

	public T[] getAll() {
		// Returns the backing array itself, not a copy.
		return this.objs;
	}

	public int getIndexOf(V name) throws SQLNotExistsException {
		// A linear scan that returns the first position whose key matches.
		for (int i = 0; i < objs.length; i++) {
			if (this.isEqual(this.getName(objs[i]), name)) {
				return i;
			}
		}
		throw new SQLNotExistsException("未找到名称为" + name + "的Sql对象。");
	}

	protected abstract V getName(T t);

	public int getSize() {
		return objs.length;
	}

	/**
	 * 实现该方法以获取该对象查找的比较标准
	 * @param v1
	 * @param v2
	 * @return
	 */
	protected abstract boolean isEqual(V v1, V v2);
}
