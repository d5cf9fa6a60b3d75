/*
 * An SQLException subtype that is only built with a message.
 */
package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;

public class SQLDuplicateException extends SQLException{
	public SQLDuplicateException(String msg){
		super(msg);
	}

	private static final long serialVersionUID = 4586275068317416376L;

}
