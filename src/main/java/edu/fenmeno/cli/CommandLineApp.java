package edu.fenmeno.cli;

import edu.fenmeno.cli.util.CLIConstants;
import edu.fenmeno.cli.util.PropertiesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;

/**
 * Runs a {@link CommandPlugin}: parses and checks its command line, answers help, version and
 * logging flags, and reports every failure through {@link CLIErrorHandler}.
 */
public class CommandLineApp {

    private static final String ENCODING = "UTF-8";

    private PrintStream originalOut;
    private PrintStream originalErr;
    private ByteArrayOutputStream capturedOut;
    private ByteArrayOutputStream capturedErr;

    /**
     * @param args the plugin's class name, the script name, then the command's arguments
     */
    public static void main(String[] args) {
        int exitCode = new CommandLineApp().runApplication(args[0], args[1], Arrays.copyOfRange(args, 2, args.length));
        System.exit(exitCode);
    }

    /**
     * Runs the command.
     *
     * @param pluginClassName the fully qualified name of the plugin class
     * @param scriptName the name of the script that runs the command
     * @param cmdArgs the command's arguments
     * @return {@link CLIConstants#EXIT_CODE_SUCCESS} or {@link CLIConstants#EXIT_CODE_ERROR}
     */
    public int runApplication(String pluginClassName, String scriptName, String[] cmdArgs) {
        CLIErrorHandler errorHandler = null;
        try {
            CLILogHandler logHandler = new CLILogHandler();
            CLIInitialization initialization =
                    new CLIInitialization(pluginClassName, scriptName, cmdArgs, logHandler.getDefaultLogName());
            CLIUsageHandler usageHandler = new CLIUsageHandler(initialization);
            errorHandler = new CLIErrorHandler(initialization, logHandler, usageHandler);

            // Help and version are answered before anything is checked, so they work even when
            // required options are missing.
            if (usageHandler.isHelpFlagUsed()) {
                System.out.println(usageHandler.getHelpText());
                return CLIConstants.EXIT_CODE_SUCCESS;
            }
            if (usageHandler.isVersionFlagUsed()) {
                System.out.println(usageHandler.getVersionText());
                return CLIConstants.EXIT_CODE_SUCCESS;
            }

            Options options = initialization.getOptions();
            logHandler.processLogFlags(cmdArgs, options, usageHandler);
            initialization.verify();
            CommandLine line = new GnuParser().parse(options, cmdArgs);
            initialization.verifyStandloneArguments(line.getArgs());

            CommandPlugin plugin = CommandPluginFactory.loadPlugin(pluginClassName);
            plugin.init(PropertiesUtil.mergeProperties(initialization.getGlobalProperties(), initialization.getPluginProps()));
            plugin.execute(line, options);
            return CLIConstants.EXIT_CODE_SUCCESS;
        } catch (Throwable t) {
            reportError(errorHandler, t);
            return CLIConstants.EXIT_CODE_ERROR;
        } finally {
            restoreSystemOutAndError();
        }
    }

    /**
     * A failure before the error handler exists (a non-ASCII argument, invalid JSON in the
     * properties file, an unknown plugin class) is reported by its message alone.
     */
    private void reportError(CLIErrorHandler errorHandler, Throwable t) {
        try {
            if (errorHandler == null) {
                System.err.println(t.getMessage());
            } else {
                errorHandler.processError(t);
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Sends standard output and error into strings until the next run ends.
     */
    public void captureSystemOutAndErrorToStrings() throws UnsupportedEncodingException {
        originalOut = System.out;
        originalErr = System.err;
        capturedOut = new ByteArrayOutputStream();
        capturedErr = new ByteArrayOutputStream();
        System.setOut(new PrintStream(capturedOut, true, ENCODING));
        System.setErr(new PrintStream(capturedErr, true, ENCODING));
    }

    private void restoreSystemOutAndError() {
        if (originalOut != null) {
            System.setOut(originalOut);
            System.setErr(originalErr);
            originalOut = null;
            originalErr = null;
        }
    }

    public String getSystemOutMessages() throws UnsupportedEncodingException {
        return capturedOut.toString(ENCODING);
    }

    public String getSystemErrorMessages() throws UnsupportedEncodingException {
        return capturedErr.toString(ENCODING);
    }
}
