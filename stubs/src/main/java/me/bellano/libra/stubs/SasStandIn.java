package me.bellano.libra.stubs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SAS program with its SDE macro library (the loader and the log check), which
 * these machines can't have; the script stubs/sas starts it. It takes -SYSIN and -log as SAS does,
 * starts the session that BIN.SAS names and then runs each CMD.SAS the session writes: every
 * source line goes into the task's log, a %put statement writes its text, and the log's ERROR
 * lines go into the check file. STOP.FLAG ends the session with FINISH.FLAG.
 */
public class SasStandIn {

	private static final Charset GBK = Charset.forName("GBK");
	private static final Pattern LET = Pattern.compile("^\\s*%let\\s+(\\w+)=(.*);\\s*$", Pattern.CASE_INSENSITIVE);
	private static final Pattern PUT = Pattern.compile("%put\\s+(.*?);", Pattern.CASE_INSENSITIVE);

	public static void main(String[] args) throws Exception {
		String sysin = null, log = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equalsIgnoreCase("-SYSIN"))
				sysin = unquote(args[i + 1]);
			else if (args[i].equalsIgnoreCase("-log"))
				log = unquote(args[i + 1]);
		}
		List<String> bin = Files.readAllLines(Paths.get(sysin), GBK);
		Map<String, String> let = lets(bin);
		Path session = Paths.get(let.get("G_MLIB_DIR"));
		Path flags = session.resolve("运行标志");
		Path mainLog = Paths.get(log);
		Files.createDirectories(mainLog.getParent());
		Files.write(mainLog, run(bin, let), GBK);
		touch(flags.resolve("START.FLAG"));
		Path cmd = session.resolve("CMD.SAS");
		while (!Files.exists(flags.resolve("STOP.FLAG"))) {
			if (Files.exists(cmd))
				task(cmd);
			Thread.sleep(10);
		}
		touch(flags.resolve("FINISH.FLAG"));
	}

	/**
	 * Runs a command file once its task has started, which the session marks only after the file
	 * is whole.
	 */
	private static void task(Path cmd) throws IOException {
		List<String> lines;
		try {
			lines = Files.readAllLines(cmd, GBK);
		} catch (IOException e) {
			return; // still being written
		}
		Map<String, String> let = lets(lines);
		String dir = let.get("G_MLIB_DIR");
		if (dir == null || !Files.exists(Paths.get(dir, "运行标志", "START.FLAG")))
			return;
		lines = Files.readAllLines(cmd, GBK);
		let = lets(lines);
		List<String> log = run(lines, let);
		Files.write(Paths.get(let.get("SDE_LOG")), log, GBK);
		List<String> errors = new ArrayList<String>();
		for (String line : log)
			if (line.startsWith("ERROR"))
				errors.add(line);
		if (!errors.isEmpty())
			Files.write(Paths.get(let.get("SDE_LOG_CHECK")), errors, GBK);
		touch(Paths.get(let.get("SDE_FINISH")));
		Files.delete(cmd);
	}

	private static Map<String, String> lets(List<String> lines) {
		Map<String, String> let = new LinkedHashMap<String, String>();
		for (String line : lines) {
			Matcher m = LET.matcher(line);
			if (m.matches())
				let.put(m.group(1).toUpperCase(), m.group(2).trim());
		}
		return let;
	}

	/**
	 * The log SAS writes: each source line numbered, and after it what its %put statements print,
	 * with macro variables resolved.
	 */
	private static List<String> run(List<String> lines, Map<String, String> let) {
		List<String> log = new ArrayList<String>();
		int n = 1;
		for (String line : lines) {
			log.add(String.format("%-5d%s", n++, line));
			if (LET.matcher(line).matches())
				continue;
			Matcher m = PUT.matcher(line);
			while (m.find()) {
				String text = m.group(1);
				for (Map.Entry<String, String> e : let.entrySet())
					text = text.replaceAll("(?i)&" + e.getKey() + "\\.?", Matcher.quoteReplacement(e.getValue()));
				log.add(text);
			}
		}
		return log;
	}

	private static void touch(Path p) throws IOException {
		Files.createDirectories(p.getParent());
		if (!Files.exists(p))
			Files.createFile(p);
	}

	private static String unquote(String s) {
		return s.replaceAll("^\"|\"$", "");
	}
}
