package org.apache.log4j;

/**
 * Creates instances of {@link FileAppender}.
 * Abstract so other implementations (XML, etc) can be added.
 */
public abstract class FileAppenderFactory {

	public abstract boolean appenderExists(String appenderName);

	public abstract void setAppenderFilename(String appenderName, String filename);

	public abstract String getAppenderFilename(String appenderName);

	/**
	 * Implementations here throw RuntimeException when the name is unknown or is not a
	 * FileAppender.
	 */
	public abstract FileAppender makeAppender(String appenderName);

}
