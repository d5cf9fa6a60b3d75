/*
 * Copies every row of the result set into DynaBeans through RowSetDynaClass, without needing a
 * ResultMap.
 */
package me.bellano.libra.jdbc.query.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.bellano.libra.jdbc.JdbcAccessException;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.RowSetDynaClass;

public class DynaBeanResult implements Result<List<DynaBean>> {
	@Override
	public List<DynaBean> handle(final ResultSet rs)
			throws JdbcAccessException {
		try {
			// Reads the whole result set; the rows stay usable after the ResultSet is closed.
			return new RowSetDynaClass(rs).getRows();
		} catch (final SQLException e) {
			throw new JdbcAccessException(e);
		}
	}

	@Override
	public int max() {
		// 0 matches what ListResult reports for a non-positive size.
		return 0;
	}
}
