/*
 * Starts the external SAS executable for a session and runs the scanner hooks around it.
 * initializeScanner launches the process with the config's SAS file as input and its main log,
 * then polls until the config reports the start. scan calls the invoke hook, turns its exceptions
 * into logging or a shutdown, and once the process has exited without a finish mark, writes the
 * finish file and throws SasAbortException. run wraps execute and logs each failure type.
 */
package me.bellano.libra.sas.session;

import java.io.File;
import java.io.IOException;

import me.bellano.libra.sas.config.SasConfig;
import me.bellano.libra.sas.exception.SasAbortException;
import me.bellano.libra.sas.exception.SasCacheFileLockedException;
import me.bellano.libra.sas.exception.SasInterruptException;
import me.bellano.libra.sas.exception.SasNotRunException;
import me.bellano.libra.sas.exception.SasRunErrorException;
import me.bellano.libra.sas.scanner.AbstractScanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionScanner extends AbstractScanner<String, SessionConfig> implements Runnable {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private volatile boolean shutdown = false;

	/**
	 * Set in initializeScanner; scan reads it, so scan must only run after initialization.
	 */
	private Process p = null;

	private final String name;

	public SessionScanner(File session, String name) {
		super(new SessionConfig(session));
		this.name = name;
	}

	@Override
	public void finallizeScanner(SessionConfig config) throws SasRunErrorException {
		logger.debug(getName() + "运行结束");
		super.finallizeScanner(config);
	}

	public String getName() {
		return this.name;
	}

	@Override
	public void initializeScanner(SessionConfig config) throws SasNotRunException, SasCacheFileLockedException {
		super.initializeScanner(config);
		config.getTaskCache().mkdirs();
		try {
			p = Runtime.getRuntime()
					.exec(config.getSystemConfig().getSasExePath() + " -NOSPLASH -ICON -SYSIN \""
							+ config.getSasFile() + "\" -log \"" + config.getMainLog() + "\"");
		} catch (IOException e) {
			// A failed launch is reported as SAS not running.
			throw new SasNotRunException();
		}
		// Polls in 10 ms steps until the config reports that the process has started. A process
		// that ends first, or an interrupt, means SAS does not run.
		while (!config.isStarted()) {
			synchronized (p) {
				try {
					p.wait(10L);
				} catch (InterruptedException e) {
					// Destroying the process keeps it from outliving a start that was given up.
					p.destroy();
					throw new SasNotRunException();
				}
			}
			// isStarted is checked again after isAlive because the process may have reported its
			// start just before exiting.
			if (!p.isAlive() && !config.isStarted())
				throw new SasNotRunException();
		}
		logger.debug(getName() + "开始运行...");
	}

	/**
	 * No-op by default; SasSession overrides it, and scan calls it on each pass.
	 */
	protected void invoke(SasConfig config) throws InterruptedException, SasInterruptException,
			SasRunErrorException, SasAbortException, SasCacheFileLockedException {
	}

	@Override
	public void run() {
		try {
			execute();
		} catch (SasRunErrorException e) {
			logger.error("SAS运行出错！");
			e.printStackTrace();
		} catch (SasInterruptException e) {
			logger.error("SAS被安全终止！");
			e.printStackTrace();
		} catch (SasAbortException e) {
			logger.error("SAS异常中断！");
			e.printStackTrace();
		} catch (SasNotRunException e) {
			logger.error("SAS未运行！");
			e.printStackTrace();
		} catch (SasCacheFileLockedException e) {
			logger.error("SAS指定缓存文件夹被锁定。");
			e.printStackTrace();
		}
	}

	@Override
	public String sas() {
		return "SDK_SAS_LOADER";
	}

	@Override
	public void scan(SessionConfig config) throws SasRunErrorException, SasAbortException {
		try {
			invoke(config);
		} catch (InterruptedException e) {
			// An interrupt shuts the scanner down instead of propagating, and the thread's
			// interrupt status is not restored here.
			shutdown();
		} catch (SasInterruptException e) {
			//do nothing
		} catch (SasCacheFileLockedException e) {
			logger.error(e.getMessage() + "\n" + "该任务停止运行。");
		} catch (SasRunErrorException e) {
			logger.error("子过程运行有误！ ");
			e.printErrorLog();
		}
		if (shutdown) {
			config.shutdown();
		}
		try {
			// exitValue throws IllegalThreadStateException while the process still runs, so this
			// pass ends normally.
			p.exitValue();
		} catch (IllegalThreadStateException e) {
			return;
		}
		// The process has exited without a finish mark: the finish file is written, ignoring IO
		// failure, before the abort is thrown.
		if (!config.isFinished()) {
			try {
				config.getFinishFile().createNewFile();
			} catch (IOException e) {
			}
			throw new SasAbortException();
		}
	}

	@Override
	public void shutdown() {
		this.shutdown = true;
		super.shutdown();
	}

}
