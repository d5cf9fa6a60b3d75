/*
 * Marks a failure as an SQLException, built with a message and, if wanted, the exception that
 * caused it.
 */
package me.bellano.libra.sage.model.format;

import java.sql.SQLException;

public class SqlFormatException extends SQLException{
	private static final long serialVersionUID = -5628961951292949301L;

	public SqlFormatException(String message){
		super(message);
	}

	public SqlFormatException(String message, Throwable cause){
		super(message, cause);
	}

}
