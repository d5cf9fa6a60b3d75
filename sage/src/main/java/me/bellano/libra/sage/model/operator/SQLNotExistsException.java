/*
 * Raised when a key or index matches no held object; it takes a message and, if wanted, a cause.
 */
package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;

public class SQLNotExistsException extends SQLException{
	public SQLNotExistsException(String msg){
		super(msg);
	}

	public SQLNotExistsException(String msg,Throwable e){
		super(msg,e);
	}

	private static final long serialVersionUID = 6717001109615888363L;

}
