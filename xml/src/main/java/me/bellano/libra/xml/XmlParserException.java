package me.bellano.libra.xml;

/**
 * Checked failure of reading, validating or writing an XML file.
 */
public class XmlParserException extends Exception {

	private static final long serialVersionUID = 2731046128529873414L;

	public XmlParserException(String message) {
		super(message);
	}

	public XmlParserException(String message, Throwable cause) {
		super(message, cause);
	}

	public XmlParserException(Throwable cause) {
		super(cause);
	}

}
