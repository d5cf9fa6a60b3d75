package me.bellano.libra.sas;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Points usr.dir at a new folder whose SDE.properties names the SAS stand-in of stubs/. Call
 * init() before any SAS class loads: the system config is read once.
 */
public class StandInSas {

	public static final File USR_DIR;

	static {
		try {
			USR_DIR = Files.createTempDirectory(Paths.get("target"), "usr").toFile().getAbsoluteFile();
			Files.write(new File(USR_DIR, "SDE.properties").toPath(),
					("SAS=" + new File("../stubs/sas").getAbsolutePath() + "\nG_CHECK_TYPE=1\n").getBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("usr.dir", USR_DIR.getPath());
	}

	public static void init() {
	}
}
