/*
 * Runs a SAS job against a SasConfig and gathers its results in a queue. execute first calls
 * initializeScanner, which checks the lock, creates the directories, sets the flag and writes the
 * program from sas(). It then calls scan about every 10 ms until the finish flag exists, scans
 * once more, and calls finallizeScanner, which throws if the error flag exists. Subclasses fill
 * the queue in scan, and take drains it.
 */
package me.bellano.libra.sas.scanner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.bellano.libra.sas.config.SasConfig;
import me.bellano.libra.sas.exception.SasAbortException;
import me.bellano.libra.sas.exception.SasCacheFileLockedException;
import me.bellano.libra.sas.exception.SasInterruptException;
import me.bellano.libra.sas.exception.SasNotRunException;
import me.bellano.libra.sas.exception.SasRunErrorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractScanner<V, T extends SasConfig> implements
		Scanner<V, T> {
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final T config;

	/**
	 * A thread-safe queue, so take can drain it on a thread other than the one running execute.
	 */
	protected final LinkedBlockingQueue<V> queue = new LinkedBlockingQueue<V>();
	
	public AbstractScanner(T config) {
		super();
		this.config = config;
	}
	@Override
	public void execute() throws
			SasRunErrorException, SasInterruptException, SasAbortException, SasNotRunException, SasCacheFileLockedException {
		this.initializeScanner(config);
		do {
			this.scan(config);
			try {
				// An interrupt is swallowed and polling continues until the finish flag appears.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (!config.isFinished());
		// Catches results written between the last loop scan and the appearance of the finish
		// flag.
		scan(config);
		this.finallizeScanner(config);
	}

	@Override
	public void finallizeScanner(T config) throws SasRunErrorException {
		if(config.isError()){
			throw new SasRunErrorException(config.getErrorFlag());
		}
	}

	public T getConfig(){
		return config;
	}
	@Override
	public void initializeScanner(T config) throws SasNotRunException, SasCacheFileLockedException {

		// An existing marker means the cache is held, so nothing is created and the cache root is
		// reported.
		if (config.isFlagExist())
			throw new SasCacheFileLockedException(config.getCacheRoot());
		config.getCacheRoot().mkdirs();
		config.getFlagRoot().mkdirs();
		config.getLogRoot().mkdirs();
		
		config.createFlag();
		
		config.output(sas());
		
	}

	/**
	 * Does nothing and does not create the stop flag.
	 */
	public void shutdown() {
		
	}

	@Override
	public V take() {
		// Returns null only once finished and empty. Otherwise it waits in 10 ms steps, so a finish
		// with no further item ends the wait; an interrupt is logged and the wait retried.
		if (config.isFinished() && queue.size() == 0)
			return null;
		try {
			V v;
			while ((v = queue.poll(10, TimeUnit.MILLISECONDS)) == null)
				if (config.isFinished() && queue.size() == 0)
					return null;
			return v;
		} catch (InterruptedException e) {
			logger.warn("结果获取被中断");
			return take();
		}
	}

}
