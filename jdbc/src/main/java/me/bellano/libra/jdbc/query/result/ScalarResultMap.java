/*
 * Returns the value of the first column in the current row, read through the dialect using that
 * column's metadata SQL type.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;
import java.sql.SQLException;

import me.bellano.libra.jdbc.JdbcAccessException;
import me.bellano.libra.jdbc.dialect.Dialect;
import me.bellano.libra.jdbc.dialect.type.AbstractSettingObject;

public class ScalarResultMap extends AbstractSettingObject implements
		ResultMap<Object> {

	public ScalarResultMap(Dialect dialect) {
		super(dialect);
	}

	@Override
	public Object handle(final ResultSet rs, final int index)
			throws JdbcAccessException {
		try {
			// Always column 1; extra columns and the index argument are ignored.
			return super.getObject(rs, 1, rs.getMetaData().getColumnType(1));
		} catch (final SQLException e) {
			throw new JdbcAccessException(e);
		}
	}
}
