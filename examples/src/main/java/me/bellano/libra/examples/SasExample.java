package me.bellano.libra.examples;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

import me.bellano.libra.sas.session.SasSession;
import me.bellano.libra.sas.task.TaskConfig;
import me.bellano.libra.sas.task.TaskScanner;

/**
 * Starts a SAS session, submits two short programs, prints each task's log and shuts down. Run it
 * from the repository root with -Dusr.dir=examples/sas, whose SDE.properties names the SAS program.
 */
public class SasExample {

	public static void main(String[] args) throws Exception {
		SasSession session = new SasSession();
		Thread thread = new Thread(session);
		thread.start();
		for (String code : new String[] { "%put Hello from SAS;", "%let n=42;\n%put n is &n;" }) {
			TaskScanner<String, TaskConfig> task = session.invoke(code);
			while (!task.getConfig().isFinished() || task.getSessionConfig().getCmdFile().exists())
				Thread.sleep(10);
			File log = task.getConfig().getLog();
			System.out.println("== " + log);
			System.out.println(FileUtils.readFileToString(log, Charset.forName("GBK")));
		}
		session.shutdown();
		thread.join();
		System.out.println("session " + session.getName() + " ended");
	}
}
