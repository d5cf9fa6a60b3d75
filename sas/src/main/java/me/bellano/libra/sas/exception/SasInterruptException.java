/*
 * SasException subclass with no message or data, told apart only by type.
 */
package me.bellano.libra.sas.exception;

public class SasInterruptException extends SasException {
	private static final long serialVersionUID = 1367104715806570627L;
}
