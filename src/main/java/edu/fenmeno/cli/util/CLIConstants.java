/*
 * Shared constants for the command-line app: short and long option names with their help text,
 * exit codes, layout width, separator strings, log settings and object prefixes. Values such as
 * the separators and directories are read from JVM system properties once, when the class
 * initializes.
 */
package edu.fenmeno.cli.util;

/**
 * A class that defines a collection of constants used throughout the CommandLineApp.
 *
 */
public class CLIConstants
{
   public static final String HELP_MORE_INFO_MSG = "Execute the command with -h or --help to find out more information.";
   public static final String OPTION_VERSION = "v";
   public static final String OPTION_VERSION_LONG = "version";
   public static final String VERSION_MSG = "Display the version of the application and exit";

   /**
    * Exit status follows the usual process convention: zero means success, any non-zero value
    * signals failure.
    */
   public static final int EXIT_CODE_SUCCESS = 0;
   public static final int EXIT_CODE_ERROR = 1;
   public static final int MAX_WIDTH = 94;
   public static final String DASH = "-";
   public static final String DASH_DASH = "--";

   public static final String OPTION_HELP = "h";
   public static final String OPTION_HELP_LONG = "help";
   public static final String HELP_MSG = "Display help text and exit.";

   public static final String OPTION_REMOTE_DEBUG = "remote";
   public static final String OPTION_REMOTE_DEBUG_LONG = "remote-debug";
   public static final String REMOTE_DEBUG_MSG = "Setup this command for remote debugging session.";

   public static final String OPTION_LOG = "l";
   public static final String OPTION_LOG_LONG = "log";

   public static final String OPTION_LOG_FILE = "lf";
   public static final String OPTION_LOG_FILE_LONG = "logfile";
   /**
    * This help text names -l and -lf directly, so it must be edited by hand if OPTION_LOG or
    * OPTION_LOG_FILE change.
    */
   public static final String OPTION_LOG_FILE_MSG = "Generate the log file as specified by <logfile_name>, which " +
                                                    "overrides the default log file name, as shown in the -l, " +
                                                    "--log description. Only one logging option may be specified, " +
                                                    "either -l or -lf.";

   /**
    * Both separators depend on the host platform, e.g. "/" and "\n" on Unix-like systems versus
    * "\\" and "\r\n" on Windows.
    */
   public static final String FILE_SEPARATOR = System.getProperty("file.separator");
   public static final String NEW_LINE = System.getProperty("line.separator");

   public static final String TAB = "\t";
   /**
    * Ends with the separator so a file name can be appended directly, e.g. a working directory of
    * "/work" yields "/work/".
    */
   public static final String DEFAULT_LOG_DIRECTORY = System.getProperty("user.dir") + FILE_SEPARATOR;
   public static final String USER_HOME = System.getProperty("user.home");

   public static final String KEY_LOG4J_FILE_APPENDER_NAME = "mayo-commons-cli-log";

   public static final String FLAG = "flag.";     // Flag Object prefix
   public static final String ARG = "arg.";       // Arg Object prefix

   public static final String VERSION = "version";
   public static final String TILDE = "~";
   public static final String SPACE = " ";
   public static final String COMMA = ",";
   public static final String QUOTE = "\"";
   
   public static final String OPTION_SHORT = "opt";
   public static final String OPTION_LONG = "longOpt";

}
