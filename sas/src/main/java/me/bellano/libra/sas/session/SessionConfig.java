/*
 * Configuration for one session directory: it derives the command file and the task-run
 * subdirectory under the cache, writes the session's SAS code to the SAS file, and keeps a
 * shutdown flag that task scanners read through isShutdown.
 */
package me.bellano.libra.sas.session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import me.bellano.libra.sas.config.SasConfig;

public class SessionConfig extends SasConfig {

	private static final long serialVersionUID = -4564801577113821011L;

	public static final String CMD = "CMD.SAS";
	
	public static final String TASK_CACHE = "运行目录";

	private final File cmd;

	private final File task;
	
	private boolean shutdown = false;

	public SessionConfig(File cache) {
		super(cache);
		// Both paths are only derived here; SessionScanner creates the task directory when it
		// starts.
		this.cmd = new File(cache, CMD);
		this.task = new File(cache, TASK_CACHE);
	}

	public File getCmdFile() {
		return this.cmd;
	}

	public File getTaskCache() {
		return this.task;
	}
	
	public boolean isShutdown(){
		return this.shutdown;
	}

	@Override
	public void output(String sas) {
		try {
			super.output(sas, null, new FileOutputStream(getSasFile()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shutdown() {
		// The flag is set before delegating, so TaskScanner.scan sees it during the shutdown.
		this.shutdown = true;
		super.shutdown();
	}

}
