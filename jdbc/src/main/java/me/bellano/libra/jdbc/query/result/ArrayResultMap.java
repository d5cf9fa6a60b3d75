/*
 * Maps the current row to an Object[] with one element per column, each read through the dialect's
 * getObject using the SQL type that the metadata reports.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.dialect.Dialect;
import me.bellano.libra.jdbc.dialect.type.AbstractSettingObject;

public class ArrayResultMap extends AbstractSettingObject implements
		ResultMap<Object[]> {

	public ArrayResultMap(Dialect dialect) {
		super(dialect);
	}

	@Override
	public Object[] handle(final ResultSet rs, final int index)
			throws JdbcAccessException {
		try {
			// Array slot i-1 holds column i, since JDBC columns start at 1; the index argument is
			// not used.
			final Object[] res = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 1; i <= res.length; i++)
				res[i-1] = super.getObject(rs, i, rs.getMetaData()
						.getColumnType(i));
			return res;
		} catch (final SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

}
