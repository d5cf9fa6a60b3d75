/*
 * Base scanner for one task run inside a session. It ties the task config to the session config:
 * initializeScanner creates the start marker, scan forwards session shutdown to the task and turns
 * a stop file into a finish flag, and finallizeScanner waits until the session has consumed the
 * command file before copying the check log to the error flag.
 */
package me.bellano.libra.sas.task;

import java.io.IOException;

import me.bellano.libra.sas.exception.SasAbortException;
import me.bellano.libra.sas.exception.SasCacheFileLockedException;
import me.bellano.libra.sas.exception.SasInterruptException;
import me.bellano.libra.sas.exception.SasNotRunException;
import me.bellano.libra.sas.exception.SasRunErrorException;
import me.bellano.libra.sas.scanner.AbstractScanner;
import me.bellano.libra.sas.session.SessionConfig;

import org.apache.commons.io.FileUtils;

public abstract class TaskScanner<V, T extends TaskConfig> extends AbstractScanner<V, T> {

	private final String sas;

	private final SessionConfig sc;

	public TaskScanner(SessionConfig sc, String sas, T tc) {
		super(tc);
		this.sas = sas;
		this.sc = sc;
	}

	@Override
	public void finallizeScanner(T config) throws SasRunErrorException {
		// wait until the session's command file is gone, or the session has finished and never
		// will remove it
		while (getSessionConfig().getCmdFile().exists() && !getSessionConfig().isFinished()) {
			// Polls in 10 ms steps; an interrupt ends the wait and stays set.
			synchronized (this) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		// The check log is copied only if it exists, and copy failures are ignored.
		if (config.getErrorLog().exists()) {
			try {
				FileUtils.copyFile(config.getErrorLog(), config.getErrorFlag());
			} catch (IOException e) {
			}
		}
		// The parent's cleanup runs last, after the wait and the copy.
		super.finallizeScanner(config);
	}

	public SessionConfig getSessionConfig() {
		return this.sc;
	}

	@Override
	public void initializeScanner(T config) throws SasCacheFileLockedException {
		try {
			super.initializeScanner(config);
			// The start flag is created only if the parent's initialization succeeds; a
			// SasNotRunException is only logged and leaves no start flag.
			config.createStartFlag();
		} catch (SasNotRunException e) {
			logger.error("奇怪的事情发生了。");
		}
	}

	@Override
	public String sas() {
		return this.sas;
	}

	@Override
	public void scan(T config) throws SasInterruptException, SasRunErrorException, SasAbortException {
		// A session shutdown also stops each task scanned after it.
		if (getSessionConfig().isShutdown())
			config.shutdown();
		// A stop file makes the task write its finish flag, ending the task.
		if (config.isStopped())
			config.createFinishFlag();
	}

}
