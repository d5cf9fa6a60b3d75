/*
 * Binds a cache directory to a fixed layout of flag files, a log directory and a generated program
 * file, and renders program templates into that layout. Each instance holds its own properties,
 * and lookups fall back to a shared or given SasSystemConfig. AbstractScanner.initializeScanner
 * creates the directories, calls createFlag and then output. Afterwards the run is followed by
 * polling isFinished and isError, which only test whether files exist. shutdown asks for a stop by
 * creating the stop flag.
 */
package me.bellano.libra.sas.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bellano.libra.sas.exception.SasConfigException;

import org.apache.commons.io.IOUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SasConfig extends Properties {
	private static final long serialVersionUID = -4036378860219124879L;
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	
	public static final char G_ = File.separatorChar;
	public static final String GL = System.getProperty("line.separator");
	public static final String STOP = "STOP.FLAG";
	public static final String START = "START.FLAG";
	public static final String ERROR = "ERROR.FLAG";
	public static final String FINISH = "FINISH.FLAG";
	public static final String SAS = "BIN.SAS";
	public static final String LOG = "MAIN_LOG.TXT";
	public static final String LOG_CHECK = "MAIN_LOG_CHECK.TXT";
	private final File cache;
	/**
	 * Shared default used by every instance built without its own system config; it stays null if
	 * loading threw IOException in the static block below.
	 */
	public static SasSystemConfig SAS_SYSTEM_CONFIG;
	private SasSystemConfig ssc;
	
	private final File flag;
	private final File flagfile;
	private final File start;
	private final File stop;
	private final File error;
	private final File finish;
	private final File logdir;
	private final File sas;
	private final File mainlog;
	
	static{
		// A load failure is only printed, so class initialisation still completes and the pattern
		// is still compiled.
		try {
			SAS_SYSTEM_CONFIG = new SasSystemConfig();
		} catch (IOException e) {
			System.out.println("SAS系统配置出错！");
			e.printStackTrace();
		}
		
		// 匹配 ${KEY} 形式的占位符
		pattern = Pattern.compile("[$]\\{([_a-zA-Z]+?)\\}");

		
	}
	/**
	 * Has no initializer, so the value assigned in the static block above is kept; the earlier
	 * assignment is legal because it only writes the field.
	 */
	private static Pattern pattern;
	
	
	/**
	 * Escapes each "~" as "\~" and adds a trailing separator to directories that lack one; on
	 * Windows, directory C:\a~b becomes C:\a\~b\ and a file path is only escaped.
	 */
	public static String getSDEPath(File file){
		String path = file.getPath().replace("~", "\\~");
		if(file.isDirectory()&&!path.matches(".*\\"+G_))
			path += G_;
		return path;
	}

	public SasConfig(File cache) {
		this(cache,null);
	}
	
	/**
	 * Only builds File paths and touches no disk; G_MLIB_DIR is stored as the cache's absolute
	 * path so templates can refer to it.
	 */
	public SasConfig(File cache, SasSystemConfig ssc) {
		super();
		this.cache = cache;
		

		flag = new File(cache,"运行标志");
		
		// Its existence marks the cache as in use; AbstractScanner refuses to start while it
		// exists.
		this.flagfile = new File(flag,".FLAG");
		
		start = new File(flag,START);

		stop = new File(flag,STOP);
		error = new File(flag,ERROR);
		finish = new File(flag,FINISH);

		logdir= new File(cache,"日志");
		mainlog = new File(logdir,LOG);
		sas = new File(cache,SAS);
		
		if(ssc == null)
			ssc = SAS_SYSTEM_CONFIG;
		this.ssc = ssc;
		
		put("G_MLIB_DIR", cache.getAbsolutePath());
		
		
	}

	/**
	 * Creates the flag directory and the empty marker; IO failures are only printed, so callers
	 * cannot tell whether the marker exists.
	 */
	public void createFlag() {
		try {
			flag.mkdirs();
			flagfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	public File getCacheRoot() {
		return cache;
	}

	public File getErrorFlag(){
		return error;
	}
	public File getFinishFile(){
		return finish;
	}

	public File getFlagRoot() {
		return flag;
	}
	


	public File getLogRoot(){
		return logdir;
	}

	public File getMainLog(){
		return mainlog;
	}

	/**
	 * Empty counts as missing at both levels: local "" with system "x" gives "x", and local ""
	 * with system "" gives null.
	 */
	@Override
	public String getProperty(String key) {
		String value = super.getProperty(key);
		if(value==null||value.equals("")){
			value = ssc.getProperty(key);
			if(value!=null&&value.equals(""))
				value = null;
		}
		return value;
	}

	public File getSasFile() {
		return sas;
	}

	protected File getStartFile() {
		return start;
	}


	protected File getStopFile() {
		return stop;
	}
	
	public SasSystemConfig getSystemConfig(){
		return this.ssc;
	}
	public boolean isError(){
		return error.exists();
	}
	
	
	public boolean isFinished(){
		return finish.exists();
	}
	
	public boolean isFlagExist() {
		return flagfile.exists();
	}
	
	public boolean isStarted(){
		return start.exists();
	}
	
	public abstract void output(String sas);
	/**
	 * Copies the template line by line, using the bundled bin.sas when is is null, and replaces
	 * each ${KEY} with getProperty(KEY), turning "/" into the platform separator. For example,
	 * with cache /tmp/c the line x='${G_MLIB_DIR}' becomes x='/tmp/c'. An unset SDE_CONTENT takes
	 * sasText, so "/" in the program text is converted too. Any other unset key stops the render,
	 * and the offending line is logged.
	 */
	protected void output(String sasText, InputStream is, OutputStream os){
		if(is == null)
			is = SasConfig.class.getResourceAsStream("bin.sas");
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = null;
		BufferedWriter writer = null;
		try {
			
			// The output file is always GBK, while the template is read in the platform default
			// charset.
			writer = new BufferedWriter(new OutputStreamWriter(os,"GBK"));

			while((line = in.readLine())!=null){
				Matcher matcher = pattern.matcher(line);
				String result = line;
				// The matcher runs over the original line, and replace swaps every copy of the
				// matched text in result, so a repeated key is fully resolved on its first find.
				while(matcher.find()){
					String value = this.getProperty(matcher.group(1));
					if(value==null){
						if(!matcher.group(1).equals("SDE_CONTENT")){
							throw new SasConfigException();
						}else
							value = sasText;
					}
					result = result.replace(matcher.group(), value.replace("/", File.separator));
				}
				writer.append(result);
				writer.newLine();
			}
			writer.close();
			in.close();
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SasConfigException e) {
			logger.error("SAS配置不完全!\n"+line+"行无法识别");
			e.printStackTrace();
		} finally {
			// Also when a line stops the render: the lines before it are written out.
			IOUtils.closeQuietly(writer, in);
		}

	}
	/**
	 * Creates the stop flag only if it is absent; a creation failure is only printed.
	 */
	public void shutdown() {
		if(!stop.exists())
			try {
				stop.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

}
