/*
 * Configuration for one submitted task: it places log and log-check files under the log root,
 * records their paths and the finish file under SDE_ keys, writes the task's code into the shared
 * session command file using a bundled cmd.sas resource, and creates start and finish marker
 * files.
 */
package me.bellano.libra.sas.task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.bellano.libra.sas.config.SasConfig;

public class TaskConfig extends SasConfig {

	private static final long serialVersionUID = -5596393947563278682L;

	/**
	 * This is the session's command file, shared by all of its tasks, so each output replaces the
	 * previous task's command.
	 */
	private final File cmd;

	private final File log;

	private final File log_check;

	public TaskConfig(File cache, File cmd) {
		super(cache);
		this.cmd = cmd;
		this.log = new File(getLogRoot(), LOG);
		this.log_check = new File(getLogRoot(), LOG_CHECK);
		// Absolute paths are stored so they do not depend on the working directory of whatever
		// reads them.
		put("SDE_LOG", log.getAbsolutePath());
		put("SDE_LOG_CHECK", log_check.getAbsolutePath());
		put("SDE_FINISH", getFinishFile().getAbsolutePath());
	}

	public void createFinishFlag() {
		createNewFile(getFinishFile());
	}

	/**
	 * IO failures are ignored, so a marker can be silently missing.
	 */
	private void createNewFile(File f) {
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
	}

	public void createStartFlag() {
		createNewFile(getStartFile());

	}

	public File getErrorLog() {
		return this.log_check;
	}

	public File getLog() {
		return this.log;
	}

	public boolean isStopped() {
		return super.getStopFile().exists();
	}

	@Override
	public void output(String sas) {
		try {
			// The resource is looked up relative to TaskConfig's package, and FileOutputStream
			// truncates the command file before writing.
			super.output(sas, TaskConfig.class.getResourceAsStream("cmd.sas"), new FileOutputStream(this.cmd));
		} catch (FileNotFoundException e) {
		}
	}

}
