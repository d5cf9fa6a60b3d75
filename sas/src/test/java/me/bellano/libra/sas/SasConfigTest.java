package me.bellano.libra.sas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import me.bellano.libra.sas.config.SasConfig;
import me.bellano.libra.sas.config.SasSystemConfig;
import me.bellano.libra.sas.exception.SasCacheFileLockedException;
import me.bellano.libra.sas.session.SessionConfig;
import me.bellano.libra.sas.task.SasSubmit;

public class SasConfigTest {

	static {
		// Runs StandInSas's static setup, which writes SDE.properties and sets usr.dir, before any
		// SAS config class reads it.
		StandInSas.init();
	}

	@Test
	public void settingsLayerBundledThenUsrDirThenStream() throws Exception {
		SasSystemConfig files = new SasSystemConfig();
		assertEquals("lib", files.getProperty("G_LIB_DIR"));
		assertEquals(new File("../stubs/sas").getAbsolutePath(), files.getSasExePath());
		// The usr.dir file holds G_CHECK_TYPE=1, and the getter is expected to return ",1"; the
		// stream's 0 below is expected to come back as ",".
		assertEquals(",1", files.getProperty("G_CHECK_TYPE"));
		assertEquals(new File(StandInSas.USR_DIR, "SDE").getAbsolutePath(), files.getProperty("G_ROOT"));

		SasSystemConfig stream = new SasSystemConfig("SDE",
				new ByteArrayInputStream("G_CACHE=mine\nG_CHECK_TYPE=0\nG_ROOT=elsewhere".getBytes()));
		assertEquals("mine", stream.getProperty("G_CACHE"));
		assertEquals(",", stream.getProperty("G_CHECK_TYPE"));
		// The stream's G_ROOT=elsewhere must not win: the root is expected to stay the one from
		// the file layer.
		assertEquals(files.getProperty("G_ROOT"), stream.getProperty("G_ROOT"));
	}

	@Test
	public void emptyKeysFallBackToTheSystemConfig() {
		SessionConfig sc = new SessionConfig(new File(StandInSas.USR_DIR, "fallback"));
		// An empty value counts as unset, so the read below is expected to fall back to the system
		// config's "cache".
		sc.put("G_CACHE", "");
		assertEquals("cache", sc.getProperty("G_CACHE"));
		assertEquals(sc.getCacheRoot().getAbsolutePath(), sc.getProperty("G_MLIB_DIR"));
	}

	/**
	 * Renders template the way the session does, with sas for ${SDE_CONTENT}.
	 */
	private static String render(String template, String sas) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The anonymous subclass's initializer calls output while the object is built, so no
		// session has to run; /a/b is what ${G_MLIB_DIR} renders to.
		new SessionConfig(new File("/a/b")) {
			{
				output(sas, new ByteArrayInputStream(template.getBytes()), os);
			}
		};
		return os.toString();
	}

	@Test
	public void aKeyWithoutValueStopsTheRender() {
		// Trace: "x=${G_MLIB_DIR};" becomes "x=/a/b;" and the ${SDE_CONTENT} line becomes "%put
		// hi;".
		assertEquals("x=/a/b;\n%put hi;\n", render("x=${G_MLIB_DIR};\n${SDE_CONTENT}\n", "%put hi;"));
		// ${NO_SUCH_KEY} has no value, so rendering stops there and "last" is never written.
		assertFalse(render("${SDE_CONTENT}\n${NO_SUCH_KEY}\nlast\n", "%put hi;").contains("last"));
	}

	@Test
	public void aLockedCacheIsRefused() throws Exception {
		SasSubmit task = new SasSubmit(new SessionConfig(new File(StandInSas.USR_DIR, "locked")), "%put x;");
		// The flag folder must exist before createFlag, and the flag then marks the cache as in
		// use, so execute has to throw.
		task.getConfig().getFlagRoot().mkdirs();
		task.getConfig().createFlag();
		try {
			task.execute();
			fail();
		} catch (SasCacheFileLockedException e) {
			assertTrue(e.getLockFile().equals(task.getConfig().getCacheRoot()));
		}
	}
}
