package me.bellano.libra.sage.core.query;

/**
 * Base for statements run only for effect; query returns null.
 */
public abstract class AbstractExecute<S> extends AbstractQuery<Void, S> {

	protected AbstractExecute(String sql) {
		super(sql);
	}
}
