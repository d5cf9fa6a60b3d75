/*
 * An SQLException subtype with only the default constructor, so it carries no message.
 */
package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;

public class ClassNotMatchException extends SQLException {
	private static final long serialVersionUID = 2965292052876038948L;
}
