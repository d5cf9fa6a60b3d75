/*
 * An SQLException subtype with only the default constructor, carrying no message.
 */
package me.bellano.libra.sage.model.operator;

import java.sql.SQLException;

public class InjectException extends SQLException{

	private static final long serialVersionUID = 2425735661346824073L;

}
