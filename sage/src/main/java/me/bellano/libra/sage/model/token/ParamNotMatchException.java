/*
 * A SQLException subtype with only a message; ProcedureToken throws it for argument rows of the
 * wrong length.
 */
package me.bellano.libra.sage.model.token;

import java.sql.SQLException;

public class ParamNotMatchException extends SQLException {

	private static final long serialVersionUID = -3358701127970678908L;

	public ParamNotMatchException(String msg) {
		super(msg);
	}

}
