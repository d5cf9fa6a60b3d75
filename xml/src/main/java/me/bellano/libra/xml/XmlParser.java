package me.bellano.libra.xml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads T from an XML stream with the help of V, and writes T back as XML.
 */
public interface XmlParser<T, V> {

	/**
	 * @return the parsed object, or null when the stream fails validation
	 */
	public T parser(InputStream is, V arg) throws XmlParserException;

	public void store(T settings, OutputStream os) throws XmlParserException;

	public boolean validate(InputStream xml) throws XmlParserException;

}
