package me.bellano.libra.sage.model.operator;

/**
 * 对象注入器
 *
 */
public interface Injector{

	/**
	 * 将数据包拼装为对象
	 * @throws ClassNotMatchException
	 * @throws InjectException
	 */
	public void inject(Object target) throws ClassNotMatchException, InjectException;
}
