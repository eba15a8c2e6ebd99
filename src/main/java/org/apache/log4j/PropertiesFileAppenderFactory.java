/*
 * Loads a log4j properties configuration from a URL and answers questions about one named
 * appender: whether any key belongs to it, and what its File property holds. It can also change
 * that property in memory. makeAppender hands the loaded, possibly edited, properties to
 * PropertyConfigurator, so a filename set earlier is part of what gets parsed. Appender names and
 * the File suffix are matched without regard to case.
 */
package org.apache.log4j;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesFileAppenderFactory extends FileAppenderFactory {

	private static final String FILE_APPENDER_FILE_ATTR = "File";
	private Properties props = new Properties();

	private class KeyValuePair {

		String key;
		String value;
	}

	/**
	 * Reads the URL's own stream, so a configuration inside a jar is read too.
	 */
	public PropertiesFileAppenderFactory(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			props.load(in);
		}
	}

	@Override
	public boolean appenderExists(String appenderName) {
		Enumeration keySet = props.keys();
		while (keySet.hasMoreElements()) {
			String key = (String) keySet.nextElement();
			if (isAppenderKey(key, appenderName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAppenderFilename(String appenderName, String filename) {
		// Updates only an existing key, written back under its own spelling, so an appender
		// without a File key stays without one.
		KeyValuePair kvPair = extractFilenameProperty(appenderName);
		if (kvPair != null) {
			props.setProperty(kvPair.key, filename);
		}
	}

	@Override
	public String getAppenderFilename(String appenderName) {
		KeyValuePair kvPair = extractFilenameProperty(appenderName);
		if (kvPair != null) {
			return kvPair.value;
		}
		return null;
	}

	/**
	 * Scans every key and returns the first one that belongs to the appender and ends in ".file"
	 * in any case, with its value. For "R" that would be "log4j.appender.R.file". Returns null if
	 * there is none.
	 */
	private KeyValuePair extractFilenameProperty(String appenderName) {

		Enumeration keySet = props.keys();
		while (keySet.hasMoreElements()) {
			String key = (String) keySet.nextElement();
			if (isAppenderKey(key, appenderName) && key.toLowerCase().endsWith("."
					+ FILE_APPENDER_FILE_ATTR.toLowerCase())) {
				KeyValuePair kvPair = new KeyValuePair();
				kvPair.key = key;
				kvPair.value = props.getProperty(key);
				return kvPair;
			}
		}
		return null;
	}

	private boolean isAppenderKey(String key, String appenderName) {
		// The name must end at the key's end or at a dot, so "R" does not match "log4j.appender.R2.File".
		String appenderKey = String.format("log4j.appender.%s", appenderName.toLowerCase());
		return key.toLowerCase().equals(appenderKey) || key.toLowerCase().startsWith(appenderKey + ".");
	}

	@Override
	public FileAppender makeAppender(String appenderName) {
		PropertyConfigurator c = new PropertyConfigurator();
		// A null result and a non-file appender both become a RuntimeException, so callers receive
		// either a FileAppender or an exception.
		Appender appender = c.parseAppender(props, appenderName);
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
