package org.apache.log4j;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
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

	private static final String FILE_APPENDER_FILE_ATTR = "File";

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
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		// The whole URL is passed to the parser as a URI string, so a configuration inside a jar is
		// read too; parse errors come out of the constructor.
		doc = docBuilder.parse(url.toString());
		this.filename = filename;
	}

	@Override
	public boolean appenderExists(String appenderName) {
		return findAppenderElement(appenderName) != null;
	}

	@Override
	public void setAppenderFilename(String appenderName, String filename) {
		this.filename = filename;
	}

	@Override
	public String getAppenderFilename(String appenderName) {
		Element fileParam = findFileParam(appenderName);
		if (fileParam != null) {
			return fileParam.getAttribute("value");
		}
		return null;
	}

	private Element findAppenderElement(String appenderName) {
		NodeList appenders = doc.getElementsByTagName("appender");
		for (int i = 0; i < appenders.getLength(); i++) {
			Element appender = (Element) appenders.item(i);
			if (appender.getAttribute("name").equals(appenderName)) {
				return appender;
			}
		}
		return null;
	}

	/**
	 * Returns the appender's param named File, in any case, or null if there is none.
	 */
	private Element findFileParam(String appenderName) {
		Element appender = findAppenderElement(appenderName);
		if (appender != null) {
			NodeList params = appender.getElementsByTagName("param");
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element) params.item(i);
				if (param.getAttribute("name").equalsIgnoreCase(FILE_APPENDER_FILE_ATTR)) {
					return param;
				}
			}
		}
		return null;
	}

	@Override
	public FileAppender makeAppender(String appenderName) {
		// A filename set earlier goes into the document, so the appender built from it opens that
		// file and never the configured one.
		Element fileParam = findFileParam(appenderName);
		if (filename != null && fileParam != null) {
			fileParam.setAttribute("value", filename);
		}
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
