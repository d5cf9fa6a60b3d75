/*
 * Fixes the result type to Void, for statements run only for their effect.
 */
package me.bellano.libra.jdbc.query;

import java.sql.Statement;

public abstract class AbstractExecute<P, U extends Statement>
		extends AbstractQuery<Void, P, U> {

}
