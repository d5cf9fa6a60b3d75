package me.bellano.libra.sage.core.dialect;

import java.sql.SQLException;

/**
 * Thrown while writing a query whose parts don't fit together, such as a selected column of a
 * table the query doesn't hold.
 */
public class SQLSyntaxException extends SQLException {

	private static final long serialVersionUID = -3871165025469183312L;

}
