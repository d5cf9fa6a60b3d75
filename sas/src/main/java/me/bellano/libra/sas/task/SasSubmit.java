/*
 * Wraps one piece of submitted SAS code as a task whose config lives in a fresh numbered directory
 * under the session's task cache and writes to the session's command file.
 */
package me.bellano.libra.sas.task;

import java.io.File;

import me.bellano.libra.sas.session.SessionConfig;

public class SasSubmit extends TaskScanner<String, TaskConfig> {

	/**
	 * Static, so directory picking is serialized across all sessions in the JVM.
	 */
	private static Object lock = new Object();

	/**
	 * Returns the lowest unused index, the same way SasSession picks session directories.
	 */
	private static TaskConfig getTaskConfig(SessionConfig config) {
		int i = 0;
		File f;
		synchronized (lock) {
			while (true) {
				f = new File(config.getTaskCache(), "SAS任务-" + i++);
				if (!f.exists()) {
					break;
				}
			}
			f.mkdirs();
		}
		return new TaskConfig(f, config.getCmdFile());
	}

	public SasSubmit(SessionConfig config, String sas) {
		super(config, sas, getTaskConfig(config));
	}

}
