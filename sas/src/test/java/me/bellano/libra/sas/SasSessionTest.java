package me.bellano.libra.sas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import me.bellano.libra.sas.config.SasConfig;
import me.bellano.libra.sas.exception.SasNotRunException;
import me.bellano.libra.sas.session.SasSession;
import me.bellano.libra.sas.session.SessionConfig;
import me.bellano.libra.sas.session.SessionScanner;
import me.bellano.libra.sas.task.SasSubmit;
import me.bellano.libra.sas.task.TaskConfig;
import me.bellano.libra.sas.task.TaskScanner;

public class SasSessionTest {

	static {
		StandInSas.init();
	}

	private static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, Charset.forName("GBK"));
	}

	private static void waitFinished(TaskScanner<String, TaskConfig> ts) throws InterruptedException {
		while (!ts.getConfig().isFinished() || ts.getSessionConfig().getCmdFile().exists())
			Thread.sleep(10);
	}

	@Test(timeout = 60000)
	public void sessionRunsSubmittedCodeAndShutsDown() throws Exception {
		SasSession session = new SasSession();
		Thread thread = new Thread(session);
		thread.start();

		TaskScanner<String, TaskConfig> ok = session.invoke("%put hello;");
		assertNull(ok.take());
		waitFinished(ok);
		// The echoed source line is "1    %put hello;", and the printed text follows on its own
		// line, so "\nhello" matches only the output.
		assertTrue(read(ok.getConfig().getLog()).contains("\nhello"));
		assertFalse(ok.getConfig().isError());

		TaskScanner<String, TaskConfig> bad = session.invoke("data x; set nothing; run;\n%put ERROR: File WORK.NOTHING.DATA does not exist.;");
		while (!bad.getConfig().isError())
			Thread.sleep(10);
		// Only the printed line starts with ERROR; the echoed source line starts with its number,
		// so the check file holds exactly one line.
		assertEquals("ERROR: File WORK.NOTHING.DATA does not exist.", read(bad.getConfig().getErrorFlag()).trim());

		session.shutdown();
		thread.join();
		File cache = new File(SasConfig.SAS_SYSTEM_CONFIG.getProperty("G_ROOT"), "lib/cache");
		// Sessions are expected to be named by a running count: this one is "SAS会话-0" and the next
		// one built is "SAS会话-1".
		assertEquals("SAS会话-0", session.getName());
		assertTrue(new File(cache, "SAS会话-0/运行标志/FINISH.FLAG").exists());
		assertEquals("SAS会话-1", new SasSession().getName());
	}

	@Test(timeout = 60000)
	public void aSasThatEndsBeforeItStartsDoesNotRun() throws Exception {
		Object sas = SasConfig.SAS_SYSTEM_CONFIG.put("SAS", "false");
		try {
			new SessionScanner(new File(StandInSas.USR_DIR, "no-start"), "no-start").execute();
			fail();
		} catch (SasNotRunException e) {
		} finally {
			SasConfig.SAS_SYSTEM_CONFIG.put("SAS", sas);
		}
	}

	@Test(timeout = 60000)
	public void aTaskOfAnEndedSessionStillEnds() throws Exception {
		SessionConfig sc = new SessionConfig(new File(StandInSas.USR_DIR, "ended"));
		sc.getFlagRoot().mkdirs();
		// With FINISH.FLAG present and shutdown called first, execute must still return with the
		// task finished, and CMD.SAS is left because no SAS reads it.
		sc.getFinishFile().createNewFile();
		sc.shutdown();
		SasSubmit task = new SasSubmit(sc, "%put x;");
		task.execute();
		assertTrue(task.getConfig().isFinished());
		assertTrue(sc.getCmdFile().exists());
	}
}
