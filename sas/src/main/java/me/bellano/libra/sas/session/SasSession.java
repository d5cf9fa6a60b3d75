/*
 * Runs one long-lived SAS session and hands it submitted code one task at a time. The static block
 * creates a shared cache root, and each instance claims a free numbered directory under it and
 * builds a SessionScanner whose invoke hook, when a submission is pending, takes it from a
 * SynchronousQueue and executes it. Submitters call invoke, which marks the submission pending and
 * blocks on put until the scanner takes it. run or execute drives the scanner, and shutdown takes
 * effect once no submission is pending.
 */
package me.bellano.libra.sas.session;

import java.io.File;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import me.bellano.libra.sas.SasExecutorService;
import me.bellano.libra.sas.config.SasConfig;
import me.bellano.libra.sas.config.SasSystemConfig;
import me.bellano.libra.sas.exception.SasAbortException;
import me.bellano.libra.sas.exception.SasCacheFileLockedException;
import me.bellano.libra.sas.exception.SasInterruptException;
import me.bellano.libra.sas.exception.SasNotRunException;
import me.bellano.libra.sas.exception.SasRunErrorException;
import me.bellano.libra.sas.task.SasSubmit;
import me.bellano.libra.sas.task.TaskConfig;
import me.bellano.libra.sas.task.TaskScanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SasSession implements Runnable {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Shared root for every session directory; it is also the lock used when picking a free name,
	 * so the static block must set it before any constructor runs.
	 */
	private static File CACHE = null;

	static {
		SasSystemConfig ssc = SasConfig.SAS_SYSTEM_CONFIG;
		// Built as G_ROOT/G_LIB_DIR with G_CACHE inside it; the result of mkdirs is ignored, so an
		// existing directory is fine.
		CACHE = new File(ssc.getProperty("G_ROOT") + File.separator + ssc.getProperty("G_LIB_DIR"),
				ssc.getProperty("G_CACHE"));
		CACHE.mkdirs();
	}

	/**
	 * Has no capacity, so put in invoke blocks until the scanner's take, handing each task over
	 * directly.
	 */
	private final SynchronousQueue<SasExecutorService> sq = new SynchronousQueue<SasExecutorService>();

	private SessionScanner ss;

	private volatile boolean shutdown = false;

	private AtomicBoolean waiting = new AtomicBoolean();

	/**
	 * Set by a submitter before put and cleared by the scanner before take, so at most one
	 * submission is between those two steps.
	 */
	private AtomicBoolean pending = new AtomicBoolean(false);

	public SasSession() {
		File f = getSessionCache();
		ss = new SessionScanner(f, f.getName()) {
			@Override
			public void invoke(SasConfig config) throws InterruptedException, SasInterruptException,
					SasRunErrorException, SasAbortException, SasCacheFileLockedException {
				// Clearing pending before take lets the next submitter win its compareAndSet and
				// queue behind this task.
				if (SasSession.this.pending.get()) {
					SasSession.this.pending.set(false);
					try {
						SasSession.this.waiting.set(true);
						SasExecutorService task;
						// waiting stays true only while the scanner is blocked in take, waiting for a
						// submitter.
						synchronized (SasSession.this.waiting) {
							task = SasSession.this.sq.take();
							SasSession.this.waiting.set(false);
						}
						task.execute();
					} catch (SasNotRunException e) {
						logger.error("奇怪的事情发生了。");
					}
					// Another submitter may have set pending while the task ran; isShutdown stays
					// false then, so that submission is served first.
					if (SasSession.this.isShutdown())
						config.shutdown();
				}

			}
		};
	}

	public void execute()
			throws SasRunErrorException, SasInterruptException, SasAbortException, SasNotRunException {
		try {
			ss.execute();
		} catch (SasCacheFileLockedException e) {
			logger.error("SAS缓存目录被占用了!");
			// A lock failure is reported as SasNotRunException, so callers see one exception type
			// for a session that never ran.
			throw new SasNotRunException();
		}
	}

	public String getName() {
		return ss.getName();
	}

	/**
	 * Picks the lowest unused index: with -0 and -1 present it returns -2; holding CACHE keeps two
	 * sessions in this JVM from claiming the same name.
	 */
	private File getSessionCache() {
		int i = 0;
		File cache;
		synchronized (CACHE) {
			while (true) {
				cache = new File(CACHE, "SAS会话-" + i++);
				if (!cache.exists())
					break;
			}
			cache.mkdirs();
		}
		return cache;
	}

	/**
	 * The submission is built on the session config, so its task directory lies under the
	 * session's task cache; the call blocks until the scanner takes it.
	 */
	public TaskScanner<String, TaskConfig> invoke(String sas) throws InterruptedException {
		SasSubmit submit = new SasSubmit(ss.getConfig(), sas);
		invoke(submit);
		return submit;
	}

	/**
	 * Waits in 10 ms steps until the previous task is claimed and this one marks itself pending, in
	 * one step, so of two submitters only one goes on; put then blocks until the scanner takes it.
	 */
	protected <V, T extends TaskConfig> void invoke(TaskScanner<V, T> ts) throws InterruptedException {
		while (!pending.compareAndSet(false, true))
			Thread.sleep(10);
		sq.put(ts);
	}

	public boolean isShutdown() {
		return !pending.get() && shutdown;
	}

	@Override
	public void run() {
		ss.run();
	}

	public void shutdown() {
		this.shutdown = true;
		ss.shutdown();
	}

}
