/*
 * SasException subclass with no message or data, told apart only by type.
 */
package me.bellano.libra.sas.exception;

public class SasAbortException extends SasException {
	private static final long serialVersionUID = -61232698103566631L;
}
