/*
 * Reads XML that must pass validation against an XSD into a value of type T, and writes T back out
 * as pretty-printed UTF-8 XML. On the reading side, parser(InputStream, V) calls validate0, which
 * loads the stream with dom4j and then checks the document against the xsd URL. Only a root
 * element with no recorded validation errors reaches the subclass's parser(Element, V). On the
 * writing side, store(T, OutputStream) builds the root and its schemaLocation with initHeader,
 * lets the subclass fill it through store(Element, T), then save passes the document through
 * filter and writes it.
 */
package me.bellano.libra.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.SAXValidator;
import org.dom4j.io.XMLWriter;
import org.dom4j.util.XMLErrorHandler;
import org.xml.sax.SAXException;

public abstract class AbstractXmlParser<T, V> implements XmlParser<T, V> {

	private final URL xsd;
	private final String rootName;
	private final String nameSpace;
	/**
	 * Joined after nameSpace with a space to form the xsi:schemaLocation value, e.g. namespace "N"
	 * and location "s.xsd" give "N s.xsd".
	 */
	private final String xsdLocation;

	/**
	 * @param xsd          xsd URL
	 * @param rootName     xml root命名
	 * @param nameSpace    xml的命名空间
	 * @param xsdLocation  schemaLocation , location = [URI reference]
	 */
	protected AbstractXmlParser(final URL xsd, final String rootName, final String nameSpace,
			final String xsdLocation) {
		this.xsd = xsd;
		this.rootName = rootName;
		this.nameSpace = nameSpace;
		this.xsdLocation = xsdLocation;
	}

	/**
	 * 用来过滤Document
	 */
	protected Document filter(Document doc) {
		// Subclass hook; save writes whatever this returns, and the default returns the document
		// unchanged.
		return doc;
	}

	/**
	 * 处理xml的头
	 */
	protected Element initHeader() {
		DocumentFactory factory = DocumentFactory.getInstance();
		Element root = factory.createElement(rootName, nameSpace);
		Namespace ns = factory.createNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.addAttribute(factory.createQName("schemaLocation", ns), nameSpace + " " + xsdLocation);
		return root;
	}

	protected abstract T parser(Element rootElement, V arg) throws XmlParserException;

	@Override
	public T parser(InputStream is, V arg) throws XmlParserException {
		Element root = validate0(is);
		// A null root means validation failed, so the subclass parser never sees an invalid
		// document and the caller gets null.
		return root == null ? null : this.parser(root, arg);
	}

	protected void save(Element root, OutputStream os) throws XmlParserException {
		try {
			final OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// Keeps whitespace inside text content as the subclass stored it.
			format.setTrimText(false);
			format.setIndent("\t");
			XMLWriter writer = new XMLWriter(os, format);
			Document doc = DocumentFactory.getInstance().createDocument(root);
			writer.write(this.filter(doc));
		} catch (UnsupportedEncodingException e) {
			throw new XmlParserException(e);
		} catch (IOException e) {
			throw new XmlParserException(e);
		}
	}

	protected abstract void store(Element rootElement, T settings) throws XmlParserException;

	@Override
	public void store(T settings, OutputStream os) throws XmlParserException {
		final Element root = this.initHeader();
		// The header must exist before the subclass adds content, and saving comes last so the
		// filled root is written.
		this.store(root, settings);
		this.save(root, os);
	}

	@Override
	public boolean validate(InputStream xml) throws XmlParserException {
		// Returns false only on validation errors; read or configuration failures throw
		// XmlParserException instead.
		return this.validate0(xml) != null;
	}

	/**
	 * 验证
	 * @return 返回root element, 验证不通过时返回null
	 * @throws XmlParserException 读取或解析失败
	 */
	private Element validate0(InputStream xml) throws XmlParserException {
		XMLErrorHandler errorHandler = new XMLErrorHandler();

		// 校验工厂
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With the schemaLanguage property set below, validation uses XML Schema rather than a
		// DTD.
		factory.setValidating(true);
		factory.setNamespaceAware(true);

		try {
			SAXParser parser = factory.newSAXParser();
			// 对要校验的文件进行读取
			SAXReader xmlReader = new SAXReader();
			xmlReader.setEncoding("UTF-8");
			// 不解析外部实体
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The document is read first; the validator then replays it through the parser's
			// reader, so the schema properties set afterwards still govern the check.
			Document xmlDocument = xmlReader.read(xml);

			parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
					"http://www.w3.org/2001/XMLSchema");
			// Given as a URI, the schema is opened and closed by the parser itself.
			parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", xsd.toExternalForm());

			SAXValidator validator = new SAXValidator(parser.getXMLReader());
			validator.setErrorHandler(errorHandler);
			validator.validate(xmlDocument);

			XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());
			// The handler collects every reported problem as content of one element, so any
			// content rejects the document.
			if (errorHandler.getErrors().hasContent()) {
				writer.write(errorHandler.getErrors());
				return null; // xml验证不通过
			} else {
				return xmlDocument.getRootElement();
			}
		} catch (ParserConfigurationException e) {
			throw new XmlParserException(e);
		} catch (SAXException e) {
			throw new XmlParserException(e);
		} catch (DocumentException e) {
			throw new XmlParserException(e);
		} catch (UnsupportedEncodingException e) {
			throw new XmlParserException(e);
		} catch (IOException e) {
			throw new XmlParserException(e);
		}
	}

}
