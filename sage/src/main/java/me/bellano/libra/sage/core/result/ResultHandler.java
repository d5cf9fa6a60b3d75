package me.bellano.libra.sage.core.result;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns a whole result set into T.
 */
public interface ResultHandler<T> {
	T handle(ResultSet rs) throws SQLException;
}
