package me.bellano.libra.sage.model.orm;

/**
 * 组装异常
 *
 */
public class PackException extends Exception {
	/**
	 * ID
	 */
	private static final long serialVersionUID = 3788972560427054778L;

	/**
	 * 组装异常
	 * 
	 * @param e
	 *            提示信息
	 */
	public PackException(String e) {
		super(e);
	}

	/**
	 * 组装异常
	 * 
	 * @param string
	 *            提示信息
	 * @param e
	 *            包含异常
	 */
	public PackException(String string, Throwable e) {
		super(string, e);
	}

	/**
	 * 组装异常
	 * 
	 * @param e
	 *            包含异常
	 */
	public PackException(Throwable e) {
		// Wraps reflection and conversion failures from Mappings and PackUtils while keeping the
		// cause.
		super(e);
	}

}
