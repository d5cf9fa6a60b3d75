/*
 * Binds argument values to a prepared statement and returns that statement.
 */
package me.bellano.libra.sage.core.param;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface ParamHandler<U extends PreparedStatement> {
    U handle(U pps, int[] types, Object... param)throws SQLException;
}
