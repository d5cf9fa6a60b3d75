/*
 * An SQLException subtype with only the default constructor and no message.
 */
package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;

public class CurdException extends SQLException {

	private static final long serialVersionUID = 6283440944814296152L;

}
