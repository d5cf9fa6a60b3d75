package me.bellano.libra.sage.model.orm;

/**
 * 映射异常
 */
public class MappingException extends Exception {
	/**
	 * ID
	 */
	private static final long serialVersionUID = 6414057801484686588L;

	/**
	 * 映射异常
	 * 
	 * @param string
	 *            提示信息
	 */
	public MappingException(String string) {
		super(string);
	}

	/**
	 * 映射异常
	 * 
	 * @param string
	 *            提示信息
	 * @param e
	 *            包含异常
	 */
	public MappingException(String string, Throwable e) {
		// Keeps the cause, such as a failed instantiation, attached to the mapping error.
		super(string, e);
	}
}
