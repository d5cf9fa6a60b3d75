/*
 * Thrown by ManagerArray.add when an object with an equal key is already held; it takes a message
 * and, if wanted, a cause.
 */
package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;

public class SQLExistsException extends SQLException{
	public SQLExistsException(String msg){
		super(msg);
	}

	public SQLExistsException(String msg,Throwable e){
		super(msg,e);
	}

	private static final long serialVersionUID = -7346622054271171689L;

}
