/*
 * SasException subclass with no data; SasConfig.output throws and catches it when a placeholder
 * has no value.
 */
package me.bellano.libra.sas.exception;

public class SasConfigException extends SasException{
	private static final long serialVersionUID = 3164626115653278705L;
}
