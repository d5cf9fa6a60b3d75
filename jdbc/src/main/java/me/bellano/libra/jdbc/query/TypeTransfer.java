/*
 * Builds a two-way lookup between the int constants of java.sql.Types and their field names. It
 * answers queries from either side through one shared instance, and throws JdbcAccessException
 * when no entry matches.
 */
package me.bellano.libra.jdbc.query;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import me.bellano.libra.jdbc.JdbcAccessException;

public class TypeTransfer implements Transfer<Integer, String> {
	/**
	 * The holder class is initialised on the first getInstance call, so the maps are built once,
	 * lazily.
	 */
	private static class TypeTransferHolder {
		private static TypeTransfer instance = new TypeTransfer();
	}

	public static TypeTransfer getInstance() {
		return TypeTransferHolder.instance;
	}

	private Map<Integer, String> imap;
	private Map<String, Integer> smap;

	private TypeTransfer() {
		imap = new LinkedHashMap<Integer, String>();
		smap = new LinkedHashMap<String, Integer>();
		try {
			for (Field f : Types.class.getFields()) {
				// The target is null because the public fields of Types are static.
				Integer i = f.getInt(null);
				if (this.imap.containsKey(i)) {
					throw new Exception(f.getName() + "和类型" + this.imap.get(i) + "对应相同的数值" + i);
				}
				this.imap.put(i, f.getName());
				if (this.smap.containsKey(f.getName())) {
					throw new Exception(i + "和类型" + this.smap.get(f.getName()) + "对应相同的名称" + f.getName());
				}
				this.smap.put(f.getName(), i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String query(Integer t) throws JdbcAccessException {
		String v = this.imap.get(t);
		if (v != null) {
			return v;
		}
		throw new JdbcAccessException("未找到" + t + "对应的JDBC类型。");
	}

	@Override
	public Integer reverse(String t) throws JdbcAccessException {
		Integer v = this.smap.get(t);
		if (v != null) {
			return v;
		}
		throw new JdbcAccessException("未找到类型为" + t + "的JDBC类型。");
	}
}
