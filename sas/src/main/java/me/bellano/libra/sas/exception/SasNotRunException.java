/*
 * SasException subclass with no message or data, told apart only by type.
 */
package me.bellano.libra.sas.exception;

public class SasNotRunException extends SasException {
	private static final long serialVersionUID = 5627500454967595099L;
}
