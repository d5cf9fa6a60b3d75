/*
 * Carries the directory found locked; getMessage always builds its text from that file and ignores
 * any superclass message.
 */
package me.bellano.libra.sas.exception;

import java.io.File;

public class SasCacheFileLockedException extends SasException {
	private static final long serialVersionUID = -7423192857463965701L;
	private final File lock;
	public SasCacheFileLockedException(File lock) {
		super();
		this.lock = lock;
	}
	public File getLockFile(){
		return this.lock;
	}
	
	@Override
	public String getMessage(){
		return "缓存文件"+lock+"被锁定！";
	}
}
