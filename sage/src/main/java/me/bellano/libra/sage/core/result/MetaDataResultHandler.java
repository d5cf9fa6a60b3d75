package me.bellano.libra.sage.core.result;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A handler that also picks the metadata ResultSet it reads.
 */
public interface MetaDataResultHandler<T> extends ResultHandler<T> {
	ResultSet queryResultSet(DatabaseMetaData metadata) throws SQLException;
}
