/*
 * Defines a SAS job that yields results of type V. initializeScanner prepares it, scan is called
 * repeatedly to move new results into a queue, and finallizeScanner reports a failed run. take
 * hands out results until it returns null. sas supplies the program text for the run.
 */
package me.bellano.libra.sas.scanner;

import me.bellano.libra.sas.SasExecutorService;
import me.bellano.libra.sas.config.SasConfig;
import me.bellano.libra.sas.exception.SasAbortException;
import me.bellano.libra.sas.exception.SasCacheFileLockedException;
import me.bellano.libra.sas.exception.SasInterruptException;
import me.bellano.libra.sas.exception.SasNotRunException;
import me.bellano.libra.sas.exception.SasRunErrorException;

/**
 * 
 * @param <V>
 *            返回结果的类型
 * 
 */
public interface Scanner<V, T extends SasConfig> extends SasExecutorService{
	/**
	 * 结束扫描器
	 * 
	 * @throws SasRunErrorException
	 */
	public void finallizeScanner(T config) throws SasRunErrorException;

	/**
	 * 初始化扫描器
	 * 
	 * @throws SasCacheFileLockedException
	 * @throws SasNotRunException
	 */
	public void initializeScanner(T config) throws SasNotRunException,SasCacheFileLockedException;
	
	/**
	 * Program text that SasConfig.output puts in place of ${SDE_CONTENT} when that property is
	 * unset.
	 */
	public String sas();
	
	/**
	 * 扫描方法，将结果匹配到队列中
	 * @throws SasAbortException 
	 * @throws SasRunErrorException 
	 * @throws SasInterruptException 
	 */
	public void scan(T config) throws SasInterruptException, SasRunErrorException, SasAbortException;

	/**
	 * 获取下一个结果 若结束返回null
	 * 
	 * @throws InterruptedException
	 */
	public V take() throws InterruptedException;

}
