/*
 * Moves bean properties to and from SQL by position: names[i] and types[i] drive placeholder i+1
 * when binding and column i+1 when reading a row into a new cls instance. Properties are read and
 * written through a ConvertingWrapDynaBean.
 */
package me.bellano.libra.jdbc.query.param;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.dialect.Dialect;
import me.bellano.libra.jdbc.dialect.type.AbstractSettingObject;
import me.bellano.libra.jdbc.model.Column;
import me.bellano.libra.jdbc.model.data.Mapping;
import me.bellano.libra.jdbc.query.result.ResultMap;

import org.apache.commons.beanutils.ConvertingWrapDynaBean;

public class WrapDynabeanParameterAndResultMap<P> extends AbstractSettingObject
		implements Parameter<P>, ResultMap<P> {
	/**
	 * Bean property names; their order fixes the placeholder and column positions.
	 */
	private final String[] names;
	private final int[] types;
	private final Class<P> cls;

	public WrapDynabeanParameterAndResultMap(Column[] cols, final Mapping maps,
			final Class<P> cls, final Dialect dialect) {
		super(dialect);
		// A null column list yields an empty mapping, which binds and reads nothing.
		if (cols == null)
			cols = new Column[0];
		this.names = new String[cols.length];
		this.types = new int[cols.length];
		final Map<String, String> namemap = new LinkedHashMap<String, String>();
		final Map<String, Integer> typemap = new LinkedHashMap<String, Integer>();
		// Renames and type overrides come from the given Mapping or, failing that, from a fresh
		// instance of cls when that class itself implements Mapping.
		if (maps != null)
			maps.filter(namemap, typemap);
		else
			try {
				final P p = cls.newInstance();
				if (p instanceof Mapping)
					((Mapping) p).filter(namemap, typemap);
			} catch (final Exception e) {
				// Instantiation failures, and any other exception raised here, surface as
				// JdbcAccessException.
				throw new JdbcAccessException(e);
			}
		// A column missing from the maps keeps its own name and type; for example, if namemap maps
		// "user_name" to "userName", names[i] becomes "userName".
		for (int i = 0; i < cols.length; i++) {
			final String n = cols[i].getName();
			final String name = namemap.get(n);
			names[i] = name == null ? n : name;
			final Integer type = typemap.get(n);
			types[i] = type == null ? cols[i].getTypes() : type;
		}
		this.cls = cls;
	}

	public WrapDynabeanParameterAndResultMap(String[] names, int[] types,
			final Class<P> cls, final Dialect dialect) {
		super(dialect);
		if (names == null)
			names = new String[0];
		this.names = names;
		if (types == null)
			types = new int[0];
		this.types = types;
		// The two arrays pair up by index, so unequal lengths are rejected before any use.
		if (names.length != types.length)
			throw new JdbcAccessException("参数不匹配！\n" + Arrays.toString(names)
					+ "\n" + Arrays.toString(types));
		this.cls = cls;
	}

	@Override
	public void handle(final PreparedStatement statement, final P bean)
			throws JdbcAccessException {
		try {
			// The bean is wrapped rather than copied, so property reads see its current values.
			final ConvertingWrapDynaBean wdb = new ConvertingWrapDynaBean(bean);
			for (int i = 0; i < names.length; i++) {
				// Each property value goes into placeholder i+1 with the SQL type types[i].
				super.setObject(statement, i + 1, types[i],
						wdb.get(names[i]));
			}
		} catch (final SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

	@Override
	public P handle(final ResultSet rs, final int index)
			throws JdbcAccessException {
		try {
			// Without a target class there is nothing to instantiate, so row mapping fails at
			// once.
			if (cls == null)
				throw new JdbcAccessException("该方法不受支持，因为没有设定类型");
			final P p = cls.newInstance();
			final ConvertingWrapDynaBean wdb = new ConvertingWrapDynaBean(p);
			for (int i = 0; i < names.length; i++) {
				// Columns are read by position, not by name, and the index argument is not used.
				wdb.set(names[i], super.getObject(rs, i + 1, types[i]));
			}
			return p;
		} catch (final SQLException e) {
			throw new JdbcAccessException(e);
		} catch (final InstantiationException e) {
			throw new JdbcAccessException(e);
		} catch (final IllegalAccessException e) {
			throw new JdbcAccessException(e);
		}
	}
}
