/*
 * Turns any failure raised while a command runs into a message on standard error, and for
 * unexpected failures also writes diagnostics to the log. The constructor copies the script name,
 * raw arguments, option set, argument definitions and usage synopsis from the initialization and
 * usage handlers, so those must already be set up. processError is the single entry point: it
 * picks a private handler by exception type, and each handler prints its own layout of synopsis,
 * details and help hint. Runtime and unknown throwables also log environment variable names and
 * the command line, and consult the log handler to tell the user where the log is.
 */
package edu.fenmeno.cli;

import com.google.gson.JsonSyntaxException;

import edu.fenmeno.cli.util.CLIConstants;
import edu.fenmeno.cli.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public class CLIErrorHandler {

    private static Logger sLogger = Logger.getLogger(CLIInitialization.class);

    /**
     * Heading printed above a required option group when none of its members was given; the
     * group's options follow it.
     */
    private static final String MISSING_REQUIRED_OPTION_OG =
            "Missing a required option. One and only one of the following options must be specified:";
    /**
     * Heading printed by the already-selected handler above the group whose options were given
     * together.
     */
    private static final String TOO_MANY_REQUIRED_OPTIONS_OG =
            "2 or more of the following options have been found. One and only one of the can be specified:";

    private CLIInitialization initialization;
    private CLILogHandler logHandler;

    String scriptName;
    String[] cmdArgs;
    Options opts;
    List<ArgumentDefinition> argDefs;
    String synopsis;

    /**
     * Line ending used when building option help text; the runtime, exception and throwable paths
     * use CLIConstants.NEW_LINE instead.
     */
    private static String EOL =  "\n";

    public CLIErrorHandler(CLIInitialization initialization, CLILogHandler logHandler, CLIUsageHandler usageHandler)
            throws IOException {
        this.initialization = initialization;
        this.logHandler = logHandler;

        this.scriptName = initialization.getScriptName();
        this.cmdArgs = initialization.getCmdArgs();
        this.opts = initialization.getOptions();
        this.argDefs = initialization.getArgumentDefinitions();
        this.synopsis = usageHandler.getSynopsisText();
    }

    /**
     * The order of the checks matters. Gson's JsonSyntaxException is a RuntimeException, so it
     * must be caught before the runtime branch. Commons CLI's MissingOptionException and
     * AlreadySelectedException extend ParseException, so they must come before the generic parse
     * branch. Exception and then Throwable catch whatever is left.
     */
    public void processError(Throwable t) throws IOException {
        if (t instanceof JsonSyntaxException) {
            jsonErrorHandler((JsonSyntaxException)t);
            return;
        }

        if (t instanceof MissingOptionException) {
            missingOptionExceptionHandler((MissingOptionException)t);
        } else if (t instanceof AlreadySelectedException) {
            alreadySelectedExceptionHandler((AlreadySelectedException)t);
        } else if (t instanceof ParseException) {
            parseExceptionHandler((ParseException)t);
        } else if (t instanceof InvalidNumberOfArgsException) {
            invalidNumberOfArgsExceptionHandler((InvalidNumberOfArgsException) t);
        } else if (t instanceof RuntimeException) {
            runtimeExceptionHandler((RuntimeException)t);
        } else if (t instanceof Exception) {
            exceptionHandler((Exception)t);
        } else {
            throwableHandler(t);
        }
    }

    /**
     * Builds a heading line followed by the help block of each option in the group, in the group's
     * own iteration order.
     */
    private String getMissingOptionGroupText(OptionGroup og, String message) throws IOException {
        Collection<Option> options = og.getOptions();
        String txt = message + EOL;
        for (Option opt : options) {
            txt += getMissingOptionText(opt);
        }
        return txt;
    }

    private String getMissingOptionText(Option opt) throws IOException {
        String optStr = "-" + opt.getOpt() + ", " + "--" + opt.getLongOpt();
        if (opt.hasArg()) {
            optStr += " <" + opt.getArgName() + ">";
        }

        return StringUtils.indent(optStr, 1) + EOL
                + StringUtils.indent(StringUtils.wrap(opt.getDescription(), CLIConstants.MAX_WIDTH), 2) + EOL;
    }

    private void jsonErrorHandler(JsonSyntaxException je) {
        System.err.println("Error in command properties file.");
        je.printStackTrace(System.err);
    }

    /**
     * Commons CLI reports each missing entry either as an OptionGroup or as a short option name
     * String. Each entry's text is keyed by a short flag in a TreeMap, so the output is sorted
     * alphabetically by flag. If two entries share a key, the later one replaces the earlier.
     */
    private void missingOptionExceptionHandler(MissingOptionException moe) throws IOException {
        System.err.println("Usage: " + synopsis);
        System.err.println();
        System.err.println("The command requires the following options:");
        System.err.println();
        TreeMap<String, String> sortedShortflagToTextMap = new TreeMap<String, String>();
        List missingOptions = moe.getMissingOptions();
        for (Object missingOption : missingOptions) {
            if (missingOption instanceof OptionGroup) {
                List<Option> optionsInGroup = new ArrayList<Option>(((OptionGroup) missingOption).getOptions());
                // A group is keyed by its first short option after sorting with the usage
                // comparator, so it is listed where that flag sorts among single options.
                Collections.sort(optionsInGroup, CLIUsageHandler.mShortOptionComparator);
                String firstShortOptionInGroup = optionsInGroup.get(0).getOpt();
                String missingOptionText =
                        getMissingOptionGroupText((OptionGroup) missingOption, MISSING_REQUIRED_OPTION_OG);
                sortedShortflagToTextMap.put(firstShortOptionInGroup, missingOptionText);
            } else {
                String shortOptionName = (String)missingOption;
                String missingOptionText = getMissingOptionText(opts.getOption(shortOptionName));
                sortedShortflagToTextMap.put(shortOptionName, missingOptionText);
            }
        }
        for (String key : sortedShortflagToTextMap.keySet()) {
            System.err.println(sortedShortflagToTextMap.get(key));
        }
        System.err.println(CLIConstants.HELP_MORE_INFO_MSG);
        System.err.println();
    }

    private void alreadySelectedExceptionHandler(AlreadySelectedException e) throws IOException {
        OptionGroup og =  e.getOptionGroup();
        // Lists every option of the group, not just the ones the user gave together.
        System.err.println(getMissingOptionGroupText(og, TOO_MANY_REQUIRED_OPTIONS_OG));
    }

    private void parseExceptionHandler(ParseException pe) {
        System.err.println("Usage: " + synopsis);
        System.err.println(pe.getMessage());
        System.err.println();
        System.err.println(CLIConstants.HELP_MORE_INFO_MSG);

        System.err.println();
    }

    private void invalidNumberOfArgsExceptionHandler(InvalidNumberOfArgsException inae) {

        // A null actual-argument list selects the plain message layout. A non-null list, even an
        // empty one such as a log file flag given with no value, selects the detailed layout that
        // lists required and given arguments.
        if (inae.getActualArgs() == null) {
            // Wrong num of args error message
            System.err.println("Usage: " + synopsis);
            System.err.println();
            System.err.println(inae.getMessage());
            System.err.println();
            System.err.println(CLIConstants.HELP_MORE_INFO_MSG);
            System.err.println();
        } else {
            // Invalid arguments error message
            System.err.println("Usage: " + synopsis);
            System.err.println();
            System.err.println("Invalid number of argument values specified.");
            System.err.println();
            System.err.println("Arguments that are required:");
            for (ArgumentDefinition argDef : argDefs) {
                System.err.println("\t" + argDef.getName());
            }
            System.err.println();
            System.err.println("Arguments specified by user:");
            for (String actualArg : inae.getActualArgs()) {
                System.err.println("\t" + actualArg);
            }
            System.err.println();
            System.err.println(CLIConstants.HELP_MORE_INFO_MSG);
            System.err.println();
        }

    }

    /**
     * Logging here goes through sLogger whether or not the user turned on file logging. The steps
     * run in this order so the log shows context before the stack trace, and the user message
     * comes last.
     */
    private void runtimeExceptionHandler(RuntimeException re) {
        // Environment variable names, command and arguments are logged at the error level.
        logUnixEnvironment();
        logCommandsWithArgs();
        sLogger.error(re.getMessage(), re);
        printRuntimeErrorMessage(re);
    }

    /**
     * Builds one multi-line entry so the names appear together in the log rather than as separate
     * records.
     */
    private void logUnixEnvironment() {
        // Log Unix Environment Variables
        StringBuilder environmentVariables = new StringBuilder();
        environmentVariables.append(CLIConstants.NEW_LINE);
        environmentVariables.append("ENVIRONMENT VARIABLES:" + CLIConstants.NEW_LINE);
        // Only the names are written: values can hold passwords and tokens.
        for (String name : System.getenv().keySet()) {
            environmentVariables.append(String.format("\t%s" + CLIConstants.NEW_LINE, name));
        }
        environmentVariables.append(CLIConstants.NEW_LINE);
        sLogger.error(environmentVariables.toString());
    }

    /**
     * Each raw argument goes on its own tab-indented line under the script name, in the order
     * given.
     */
    private void logCommandsWithArgs() {
        // Log the command and arguments
        String cmd = CLIConstants.NEW_LINE;
        cmd += "COMMAND:" + CLIConstants.NEW_LINE;
        cmd += "\t" + "Script=" + scriptName + CLIConstants.NEW_LINE;
        for (String cmdArg : cmdArgs) {
            cmd += "\t" + "Arg=" + cmdArg + CLIConstants.NEW_LINE;
        }
        sLogger.error(cmd);
    }

    /**
     * A null exception message prints an empty line. Otherwise the message is prefixed with ": ".
     * The closing hint names the log file when logging is on, and otherwise tells the user how to
     * enable it.
     */
    private void printRuntimeErrorMessage(RuntimeException re) {
        System.err.println("Application error " + initialization.getScriptName() + ":");
        String message = re.getMessage() == null ? "" : ": " + re.getMessage();
        System.err.println(message);
        System.err.println();
        String logMessage;
        if (logHandler.isLoggingOn()) {
            logMessage = String.format("See the log file '%s'", logHandler.getLogName());
        }
        else {
            logMessage = String.format("Execute %s with logging enabled using the -l or --log option", scriptName);
        }
        System.err.println(logMessage);
        System.err.println();
        System.err.println("Command executed " + getCmdWithArgsForErrorMsg());
        System.err.println();

    }

    /**
     * Joins the script and arguments with single spaces, leaving a trailing space: script "run.sh"
     * with args "-i" and "a.txt" gives "run.sh -i a.txt ".
     */
    private String getCmdWithArgsForErrorMsg() {
        String cmdLine = scriptName + " ";
        for (String cmdArg : cmdArgs) {
            cmdLine += cmdArg + " ";
        }
        return cmdLine;
    }

    /**
     * Checked exceptions reach the log only when logging is on, and no environment or command
     * context is logged with them.
     */
    private void exceptionHandler(Exception e) {
        System.err.println("Error in " + initialization.getScriptName() + CLIConstants.NEW_LINE + e.getMessage());
        System.err.println();
        if (logHandler.isLoggingOn()) {
            sLogger.error(e.getMessage(), e);
        }
    }

    private void throwableHandler(Throwable t) {
        System.err.println("Error in " + initialization.getScriptName() + CLIConstants.NEW_LINE + t.getMessage());
        System.err.println();
        if (logHandler.isLoggingOn()) {
            sLogger.error(t.getMessage(), t);
        }
        // Only an Exception from the diagnostic logging is caught, so this handler can still
        // finish its own reporting. The fallback line records that the context is missing.
        try {
            logUnixEnvironment();
            logCommandsWithArgs();
        } catch (Exception e) {
            sLogger.error("Error: Could not log unix environment and command args");
        }
    }
}
