package org.apache.log4j;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The document is parsed once, in the constructor, and every makeAppender call looks up appenders
 * in that same DOM.
 */
public class XmlFileAppenderFactory extends FileAppenderFactory {

	/**
	 * Overrides only to re-declare the inherited lookup as public, so this factory can call it
	 * from another package.
	 */
	private class DOMConfiguratorAccessor extends DOMConfigurator {

		@Override
		public Appender findAppenderByName(Document theDoc, String appenderName) {
			return super.findAppenderByName(theDoc, appenderName);
		}
	}

	private DOMConfiguratorAccessor accessor = new DOMConfiguratorAccessor();
	private Document doc;
	private String filename;

	public XmlFileAppenderFactory(URL url) throws IOException, SAXException, ParserConfigurationException {
		this(url, null);
	}

	public XmlFileAppenderFactory(URL url, String filename) throws ParserConfigurationException, IOException,
			SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the parsed document
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		// The URL's file part is passed to the parser as a URI string; parse errors come out of
		// the constructor.
		doc = docBuilder.parse(url.getFile());
		this.filename = filename;
	}

	@Override
	public boolean appenderExists(String appenderName) {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public void setAppenderFilename(String appenderName, String filename) {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public String getAppenderFilename(String appenderName) {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public FileAppender makeAppender(String appenderName) {
		// A null result is reported as a parse failure, which also covers a name missing from the
		// document.
		Appender appender = accessor.findAppenderByName(doc, appenderName);
		if (appender != null) {
			if (appender instanceof FileAppender) {
				return (FileAppender) appender;
			} else {
				throw new RuntimeException(String.format("LOG4J appender %s is not a file appender", appenderName));
			}
		} else {
			throw new RuntimeException(String.format("LOG4J appender %s could not be parsed", appenderName));
		}
	}
}
