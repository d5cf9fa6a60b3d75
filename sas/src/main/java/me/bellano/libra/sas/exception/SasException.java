/*
 * Checked base of every exception in this package; it adds nothing to Exception.
 */
package me.bellano.libra.sas.exception;

public class SasException extends Exception{
	private static final long serialVersionUID = 442187990123950696L;
}
