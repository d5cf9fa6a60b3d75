/*
 * Builds the system-wide property set that SasConfig falls back on, layering several
 * SDE.properties sources so that later loads override earlier ones. It also derives G_ROOT and
 * rewrites G_CHECK_TYPE. getSasExePath prefers a registry command over the SAS property.
 */
package me.bellano.libra.sas.config;

import com.registry.RegistryKey;
import com.registry.RegistryValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SasSystemConfig extends Properties {
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private static final long serialVersionUID = -1192762076079791662L;
	private final String name;
	
	public SasSystemConfig() throws IOException {
		this("SDE",null);
	}
	
	/**
	 * Loads in this order: the bundled resource, then root/SDE.properties or, only if that file is
	 * absent, root/name/SDE.properties, then the given stream. When usr.dir is unset, root is null
	 * and the files resolve against the working directory.
	 */
	public SasSystemConfig(String name, InputStream is) throws IOException {
		this.name=name;
		try (InputStream bundled = this.getClass().getResourceAsStream("SDE.properties")) {
			load(bundled);
		}
		String root = System.getProperty("usr.dir");
		if(!replaceLoad(new File(root,"SDE.properties")))
			replaceLoad(new File(new File(root,name),"SDE.properties"));
		if(is!=null)
			load(is);
		
		put("G_ROOT", new File(root,name).getAbsolutePath());
		
		// "0" becomes ","; any other value, including a missing one, becomes ",1".
		if("0".equals(getProperty("G_CHECK_TYPE"))){
			setProperty("G_CHECK_TYPE", ",");
		}else setProperty("G_CHECK_TYPE", ",1");
	}
	public String getName(){
		return name;
	}
	
	/**
	 * Reads the default value of the command key under root key index 0 and strips the fixed text
	 * that RegistryValue.toString puts before the value; without a value it uses the SAS property.
	 */
	public String getSasExePath(){
		RegistryKey rootKey = RegistryKey.getRootKeyForIndex(0);
		RegistryKey commandKey = new RegistryKey(rootKey, "SAS.Application\\shell\\Open\\command");
		if(commandKey.hasValues()){
			RegistryValue command = commandKey.getValue("");
			if(command!=null){
				// 去掉注册表值描述的前缀，只保留命令本身
				return command.toString().substring(
					"Name:  Type: REG_SZ Value: ".length());
			}
		}
		
		return getProperty("SAS");
	}
	
	/**
	 * Returns false only when the file cannot be opened as not found; other IO errors propagate.
	 */
	private boolean replaceLoad(File file) throws IOException{
		try (InputStream in = new FileInputStream(file)) {
			load(in);
			return true;
		}catch(FileNotFoundException e){
			return false;
		}
	}
}
