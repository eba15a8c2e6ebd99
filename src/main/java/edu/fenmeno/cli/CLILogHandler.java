/*
 * Connects command line logging flags to a log4j file appender. The constructor finds the log4j
 * configuration, picks a properties or XML appender factory by file extension, requires the named
 * file appender to exist, and records its configured file name as the default. processLogFlags
 * then reads the --log and --logfile choices, resolves a target file and checks that its directory
 * is writable. turnOnLogging points the appender at that file and attaches it to the root logger.
 * The error handler calls isLoggingOn and getLogName to decide what to print and log.
 */
package edu.fenmeno.cli;

import edu.fenmeno.cli.util.CLIConstants;
import edu.fenmeno.cli.util.OptionsUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.log4j.FileAppender;
import org.apache.log4j.FileAppenderFactory;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertiesFileAppenderFactory;
import org.apache.log4j.XmlFileAppenderFactory;
import org.apache.log4j.helpers.Loader;
import org.xml.sax.SAXException;

/**
 * LOG4J Configuration File Requirements:
 *
 * The LOG4J configuration file (log4j.properties or log4j.xml):
 * - must specify a file based appender called "mayo-commons-cli-log"
 *
 * This handler will:
 * - load a LOG4J FileAppender for the "mayo-commons-cli-log" appender if logging is turned on
 */
public class CLILogHandler {

    /**
     * Static, so each new instance overwrites the value every instance returns from
     * getDefaultLogName.
     */
    private static String defaultLogName;
    private String logName;
    /**
     * Becomes true only after the appender has been attached, so a failure inside turnOnLogging
     * leaves it false.
     */
    private boolean loggingTurnedOn = false;
    private FileAppenderFactory factory;

    /**
     * Construction fails when no configuration resource is found, when its extension is neither
     * .properties nor .xml, or when the required appender is missing.
     */
    public CLILogHandler() throws Exception {
        URL url = getLog4jConfigFileAsURL();
        if (url == null)
            throw new Exception("Failed to locate LOG4J configuration file (log4j.properties or log4j.xml)");
        factory = getAppenderFactory(url);
        if (!factory.appenderExists(CLIConstants.KEY_LOG4J_FILE_APPENDER_NAME)) {
            throw new Exception(String.format("LOG4J configuration is missing appender %s", 
                    CLIConstants.KEY_LOG4J_FILE_APPENDER_NAME));
        }
        defaultLogName = factory.getAppenderFilename(CLIConstants.KEY_LOG4J_FILE_APPENDER_NAME);
    }

    public boolean isLoggingOn() {
        return loggingTurnedOn;
    }

    /**
     * Changes the file name held in the shared factory before building, so the appender writes to
     * logFilename rather than the configured path.
     */
    private FileAppender loadFileAppender(String appenderName, String logFilename) {
        factory.setAppenderFilename(appenderName, logFilename);
        return factory.makeAppender(appenderName);
    }

    public void turnOnLogging(File logFile) throws IOException {

        // The canonical path is kept so error messages can show the user an absolute log file
        // location.
        logName = logFile.getCanonicalPath();
        FileAppender fileAppender = loadFileAppender(CLIConstants.KEY_LOG4J_FILE_APPENDER_NAME, logName);
        Logger.getRootLogger().addAppender(fileAppender);
        loggingTurnedOn = true;

    }

    private FileAppenderFactory getAppenderFactory(URL url) throws IOException, SAXException,
            ParserConfigurationException {
        // The choice rests only on the URL path suffix; the content is not inspected.
        if (url.getPath().endsWith(".properties")) 
            return new PropertiesFileAppenderFactory(url);
        if (url.getPath().endsWith(".xml")) 
            return new XmlFileAppenderFactory(url);
        throw new RuntimeException(String.format("Unsupported LOG4J config file: %s", url.getFile()));
    }

    public String getLogName() {
        return logName;
    }

    public String getDefaultLogName() {
        return defaultLogName; 
    }

    /**
     * Uses the log4j.configuration system property, or "log4j.properties" if it is unset. A value
     * that parses as a URL is used directly. Any other value is looked up on the class path, and
     * the result is null if nothing is found there.
     */
    private static URL getLog4jConfigFileAsURL() {
        String resource = System.getProperty("log4j.configuration");
        if (resource == null)
            resource = "log4j.properties";
        URL url;
        try {
          url = new URL(resource);
        }
        catch (MalformedURLException e) {
            // not a URL, look it up on the class path
            url = Loader.getResource(resource);
        }
        return url;
    }

    /**
     * Checks only the directory. An existing log file that cannot be written is not detected here.
     */
    private void testCanWriteLog(File logDir, String theLogName) throws IOException {
        if (!logDir.canWrite()) {
            throw new IOException("The directory for the log file is not writable. Unable to create and/or write to " +
                    "the log file: " + theLogName);
        }
    }

    /**
     * Expands a leading "~" to the user home, splits at the last separator and makes only the
     * directory part canonical. For example, a bare "run.log" has no separator, so lastIndexOf
     * gives -1, the directory string is empty, it resolves to the working directory, and the
     * result is that directory, a separator and "run.log".
     */
    private String constructCanonicalFileName(String file) throws IOException {
        if (file.startsWith("~")) {
            file = file.replaceFirst("^~", CLIConstants.USER_HOME);
        }

        String fileName = file.substring(file.lastIndexOf(CLIConstants.FILE_SEPARATOR) + 1);
        String directory = new File(file.substring(0, file.lastIndexOf(CLIConstants.FILE_SEPARATOR) + 1)).getCanonicalPath();
        return directory + CLIConstants.FILE_SEPARATOR + fileName;
   }

    /**
     * --log writes the default log name under the default directory. --logfile takes the value
     * after the last matching flag, because every match reassigns logFile. Both flags together
     * raise an exception, but only after the scan, so a --logfile with no value fails first with
     * an empty argument list. When neither flag is used, loggingDirectory stays null and logging
     * stays off.
     */
    public void processLogFlags(String[] cmdArgs, Options options, CLIUsageHandler usageHandler) throws Exception {

        File loggingDirectory = null;
        File logFile = null;
        boolean logOptionFound = false;
        boolean logFileOptionFound = false;

        if (usageHandler.isLogFlagUsed()) {
            logOptionFound = true;
            loggingDirectory = new File(CLIConstants.DEFAULT_LOG_DIRECTORY);
            logFile = new File(loggingDirectory, getDefaultLogName());
        }

        if (usageHandler.isLogFileFlagUsed()) {
            logFileOptionFound = true;
            Option logFileOption = OptionsUtil.getOptionByLongName(options, CLIConstants.OPTION_LOG_FILE_LONG);
            for (int i = 0; i < cmdArgs.length; i++) {
                if ((cmdArgs[i].equals("-" + logFileOption.getOpt()) ||
                     cmdArgs[i].equals("--" +logFileOption.getLongOpt()))) {

                    // A flag in the last position has no value to read, so this check keeps the
                    // i+1 index from going past the end of the array.
                    if (i + 1 >= cmdArgs.length) {
                        throw new InvalidNumberOfArgsException(new String[]{});
                    }
                    String logFilename = cmdArgs[i+1];
                    String name = constructCanonicalFileName(logFilename);
                    logFile = new File(name);
                    loggingDirectory = new File(name.substring(0, name.lastIndexOf(CLIConstants.FILE_SEPARATOR) + 1));
                }
            }
        }

        if (logOptionFound && logFileOptionFound) {
            throw new Exception("Cannot specify both --log and --logfile options.");
        }

        if (loggingDirectory != null) {
            testCanWriteLog(loggingDirectory, logFile.getName());
            turnOnLogging(logFile);
        }
    }

}
