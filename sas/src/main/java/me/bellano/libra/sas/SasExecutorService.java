/*
 * Declares one run operation, execute, whose checked exceptions cover interruption, run errors,
 * abort, a locked cache directory and a job that did not run.
 */
package me.bellano.libra.sas;

import me.bellano.libra.sas.exception.SasAbortException;
import me.bellano.libra.sas.exception.SasCacheFileLockedException;
import me.bellano.libra.sas.exception.SasInterruptException;
import me.bellano.libra.sas.exception.SasNotRunException;
import me.bellano.libra.sas.exception.SasRunErrorException;

public interface SasExecutorService {
	void execute() throws SasInterruptException,
			SasRunErrorException,SasAbortException,SasCacheFileLockedException, SasNotRunException;
}
