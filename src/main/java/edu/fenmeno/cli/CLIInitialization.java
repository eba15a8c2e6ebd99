/*
 * Builds and checks a command-line setup for one plugin command from its properties resources,
 * then checks the command line against it. The constructor loads global and version properties,
 * checks for ASCII input, scans the command's properties file for warnings, and turns its "flag"
 * and "arg" JSON entries into commons-cli Options and an ordered list of argument definitions.
 * After that, verify() looks for unknown options and for options with the wrong number of values,
 * and verifyStandloneArguments() checks the count of positional arguments. Each check gathers its
 * messages into one ParseException.
 */
package edu.fenmeno.cli;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import edu.fenmeno.cli.util.CLIConstants;
import edu.fenmeno.cli.util.PropertiesUtil;
import edu.fenmeno.cli.util.SageUtil;
import edu.fenmeno.cli.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public class CLIInitialization {
    // General
    private static final Logger sLogger = Logger.getLogger(CLIInitialization.class);
    /**
     * Parses the JSON option and argument definitions. Being an instance field, each instance
     * holds its own parser.
     */
    private final Gson sGson = new Gson();

    private Properties pluginProps;
    private Properties globalProperties;
    private Options options;
    private List<ArgumentDefinition> argumentDefinitions;
    private String scriptName;
    private String[] cmdArgs;
    private String defaultLogName;
    private String version = "(unavailable)";
    private String pluginName;

    /**
     * Options that sit in an OptionGroup (plugin groups and the built-in log group), keyed by
     * short name. optionsContainOpt falls back to this map when Options.getOption finds nothing.
     */
    private Map<String, Option> optionsInOGs = new HashMap<>();

    public CLIInitialization(String pluginClassName, String scriptName, String[] cmdArgs, String defaultLogName)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvalidCharactersException,
            InvalidNumberOfArgsException {
        // The order below matters: plugin properties must be loaded before loadArgumentDefinitions
        // and loadOptions, because both read pluginProps through getProperties. Global properties
        // are loaded before SageUtil.setupSage uses them.
        this.pluginName = pluginClassName;
        this.scriptName = getShortScriptName(scriptName);
        this.cmdArgs = cmdArgs;
        this.defaultLogName = defaultLogName;
        globalProperties = loadGlobalProperties();
        setVersion();

        // Gets the script name as passed in, not the shortened one stored above.
        StringUtils.validateASCII(scriptName, cmdArgs);
        SageUtil.setupSage(globalProperties);

        // Only warns, never throws. It writes to stderr and the log, so a malformed properties
        // file does not stop construction here.
        verifyCommandPropertiesFlagsArgsExamples(pluginClassName);

        ResourceBundle pluginBundle = PropertiesUtil.getBundle(pluginClassName);
        pluginProps = PropertiesUtil.loadPropsFromResourceBundle(pluginBundle);

        argumentDefinitions = loadArgumentDefinitions();
        loadOptions();
    }

    /**
     * Runs both command-line checks before throwing, so the user sees every problem at once. If
     * both report, the text is NEW_LINE, the option message, two NEW_LINEs, then "Unknown
     * arguments:" and the argument message.
     */
    public void verify() throws ParseException {
        StringBuilder sb = new StringBuilder();

        String cmdLineMessage = verifyCmdLineOptions();
        if (cmdLineMessage.length() > 0) {
            sb.append(CLIConstants.NEW_LINE);
            sb.append(cmdLineMessage);
        }

        String argsMessage = verifyArguments();
        if (argsMessage.length() > 0) {
            if(sb.length() > 0) {
                sb.append(CLIConstants.NEW_LINE);
            }
            sb.append(CLIConstants.NEW_LINE);
            sb.append("Unknown arguments:");
            sb.append(CLIConstants.NEW_LINE);
            sb.append(argsMessage);
        }

        if(sb.length() > 0) {
            throw new ParseException(sb.toString());
        }
    }

    /**
     * Call with the positional arguments left after option parsing. An empty error string means
     * the count is acceptable.
     */
    public void verifyStandloneArguments(String[] standaloneArgs) throws ParseException {
        String standaloneArgErrors = getStandaloneArgErrorMsgs(standaloneArgs, argumentDefinitions);
        if(standaloneArgErrors.length() > 0) {
            throw new ParseException(standaloneArgErrors);
        }
    }

    /**
     * Accepts an exact count, or any count at least as large as the number of definitions when the
     * last one allows a variable number. For example, with definitions [in, out] and out variable,
     * ["a","b","c"] passes but ["a"] fails. With no definitions, only zero arguments pass.
     */
    protected String getStandaloneArgErrorMsgs(String[] standaloneArgs, List<ArgumentDefinition> argDefs) {
        if(argDefs.size() == 0 && standaloneArgs.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        boolean isEqualNumArgs = standaloneArgs.length == argDefs.size();
        ArgumentDefinition lastArg = ( argDefs.size() == 0 ? null : argDefs.get(argDefs.size() - 1) );
        boolean isAtLeastNumArgsAndLastIsVariable =
                (standaloneArgs.length >= argDefs.size()) &&
                (lastArg != null && lastArg.getIsVariableNumberOfArgs());
        boolean isAtLeastRequiredNumOfArgs = isEqualNumArgs || isAtLeastNumArgsAndLastIsVariable;

        if(!isAtLeastRequiredNumOfArgs) {
            sb.append(getStandaloneArgsRequiredMsg(argDefs));
            sb.append(getStandaloneArgsSpecifiedMsg(standaloneArgs));
        }

        return sb.toString();
    }

    /**
     * With definitions named in and out this gives "Expected 2 stand-alone arguments: in out".
     * With none it gives "Expected 0 stand-alone arguments.".
     */
    private String getStandaloneArgsRequiredMsg(List<ArgumentDefinition> argDefs) {
        String requiredArgNames = "";
        for (ArgumentDefinition argDef : argDefs) {
            requiredArgNames += argDef.getName() + " ";
        }
        requiredArgNames =  requiredArgNames.trim();

        return CLIConstants.NEW_LINE +
                String.format("Expected %d stand-alone argument%s%s",
                        argDefs.size(),                             // # args
                        (argDefs.size() == 1 ? "" : "s"),           // plural?
                        (argDefs.size() == 0 ? "." : ": " + requiredArgNames) )    // if args, then show arg names
                + CLIConstants.NEW_LINE;
    }

    /**
     * Lists the arguments given, joined by spaces, for example "1 stand-alone argument specified:
     * a". No newline is added, so it ends the message.
     */
    private String getStandaloneArgsSpecifiedMsg(String[] standaloneArgs) {
        String msg = "";

        if(standaloneArgs.length == 0) {
            msg = "0 stand-alone arguments specified";
        } else {
            String providedArgNames = "";
            for(String argName : standaloneArgs) {
                providedArgNames += argName + " ";
            }
            String argVsArgs = standaloneArgs.length == 1 ? "" : "s";
            msg = String.format("%d stand-alone argument%s specified: %s",
                    standaloneArgs.length,
                    argVsArgs,
                    providedArgNames.trim());
        }

        return msg;
    }

    public List<ArgumentDefinition> getArgumentDefinitions() {
        return argumentDefinitions;
    }

    public Properties getPluginProps() {
        return pluginProps;
    }

    public String getScriptName() {
        return scriptName;
    }

    public String getVersion() {
        return version;
    }

    public String[] getCmdArgs() {
        return cmdArgs;
    }

    public Options getOptions() {
        return options;
    }

    public Properties getGlobalProperties() {
        return globalProperties;
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * If the resource cannot be read, the error is logged and an empty Properties is returned
     * instead of failing.
     */
    private Properties loadGlobalProperties() {
        Properties globalProps = new Properties();
        try {
            globalProps = PropertiesUtil.loadProps("cli/Global.properties");
        } catch (IOException e) {
            sLogger.warn(e.getMessage(), e);
        }

        return globalProps;
    }

    /**
     * Scans the raw properties file line by line with a small state machine. Outside a key, a line
     * "name = ..." records the key and warns if it was seen before. A trailing backslash enters
     * the multi-line value. Inside a value, "opt" and "longOpt" lines gather flag names, and a
     * line ending in "}" or a blank line leaves it. Any exception, including a resource that
     * cannot be found, ends in a logged warning.
     */
    private void verifyCommandPropertiesFlagsArgsExamples(String classNameWithPackage) {
        BufferedReader fin = null;

        try {
            String classPropsFilePath = getPropertiesFileResourcePath(classNameWithPackage);
            fin = getBufferedReaderFromClassAndPackage(classPropsFilePath);

            // Keys whose text before "=" holds spaces or tabs are not recorded, so continuation
            // prose containing "=" is not taken for a key.
            Set<String> keySet = new HashSet<>();                // big key
            Set<String> flagsSet = new HashSet<>();              // "opt" and "longOpt" values of finished keys
            // Flags are merged into flagsSet only when a line ending in "}" closes the value.
            // Duplicates are checked only against flags from values already closed this way.
            Set<String> flagsSetForThisKey = new HashSet<>();

            String line = null;
            int lineNum = 0;
            boolean isWithinKey = false;
            while((line = fin.readLine()) != null) {
                lineNum++;

                // Comments
                if(line.startsWith("#") || trimAndRemoveLeadingTabsAndNewlines(line).startsWith("#")) {
                    continue;
                }

                // Blank line
                if(line.trim().length() == 0) {
                    // Reached the end of multi-line example
                    if(isWithinKey) {
                        isWithinKey = false;
                    }
                    continue;
                }

                warnIfEndsInWhiteSpace(line, classPropsFilePath, lineNum);

                int idxEq = line.indexOf("=");
                if(line.contains("=") && !isWithinKey) {
                    String key = line.substring(0, idxEq).trim();
                    boolean isKeyContainsSpacesOrTabs = key.contains(" ") || key.contains("\t");
                    if(!isKeyContainsSpacesOrTabs) {
                        if(keySet.contains(key)) {
                            System.err.println("Warning: The command properties file " + classPropsFilePath +
                                    " contains a duplicate property: " + key + " (line " + lineNum + ")");
                        }
                        keySet.add(key);

                        if(line.trim().endsWith("\\")) {
                            isWithinKey = true;
                        }
                    }

                } else if(isWithinKey) {
                    if(isShortOrLongOpt(line)) {
                        String optionVal = getShortOrLongOptionVal(line);
                        if(flagsSet.contains(optionVal)) {
                            System.err.println("Warning: The command properties file " + classPropsFilePath +
                                    " contains a duplicate flag: " + optionVal + " (line " + lineNum + ")");
                        }
                        flagsSetForThisKey.add(optionVal);
                    }

                    if(line.trim().endsWith("}")) {
                        isWithinKey = false;
                        flagsSet.addAll(flagsSetForThisKey);
                    }
                }

            }   // end while-loop through lines
        } catch(Exception e) {
            sLogger.warn("Error verifying properties file for command: " + classNameWithPackage + "\n" + e.getMessage());
        } finally {
            try {
                if(fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
                sLogger.warn("Error closing properties file reader for command: " + classNameWithPackage);
            }
        }   // end try-catch-finally
    }

    /**
     * Strips the two-character escape text backslash-t and backslash-n as written in properties
     * files, not real tab or newline characters. All leading "\t" escapes are removed first, then
     * all "\n" escapes, so "\n\t#" keeps its "\t".
     */
    private String trimAndRemoveLeadingTabsAndNewlines(String s) {
        s = s.trim();

        while(s.startsWith("\\t")) {
            s = s.substring(2);
        }

        while(s.startsWith("\\n")) {
            s = s.substring(2);
        }

        return s;
    }

    private boolean isShortOrLongOpt(String line) {
        return line.trim().startsWith("\"opt\"") || line.trim().startsWith("\"longOpt\"");
    }

    /**
     * For the line "opt" : "f", the text between the first colon and the last quote is ' "f', and
     * removing the quotes and trimming gives "f". A line with no colon gives "".
     */
    private String getShortOrLongOptionVal(String line) {
        String val = "";
        int idxColon = line.indexOf(":");
        if(idxColon != -1) {
            val = line.substring(idxColon + 1, line.lastIndexOf("\"")).replace("\"", "").trim();
        }

        return val;
    }

    /**
     * Only trailing spaces and tabs count, since trimEnd removes nothing else. A whitespace-only
     * line returns early without a warning.
     */
    private void warnIfEndsInWhiteSpace(String line, String classPropsFilePath, int lineNum) {
        if(line.trim().length() == 0) {
            return;
        }
        String lineTrimmed = trimEnd(line);

        if(line.length() != lineTrimmed.length()) {
            System.err.println("Warning: The command properties file " + classPropsFilePath +
                    " appears to have a whitespace character at the end of the line " +
                    "(line " + lineNum + "):  [" + line + "]");
        }
    }

    private String trimEnd(String line) {
        StringBuilder s = new StringBuilder(line);

        for(int i=s.length()-1; i>=0; i--) {
            char c = s.charAt(i);
            if(c == ' ' || c == '\t') {
                s.deleteCharAt(i);
            } else {
                break;
            }
        }

        return s.toString();
    }

    /**
     * The stream comes from the system class loader, so the file is found only on that classpath.
     * Closing the returned reader is left to the caller.
     */
    private BufferedReader getBufferedReaderFromClassAndPackage(String propertiesFileResourcePath) {
        InputStream inStream = ClassLoader.getSystemClassLoader().getResourceAsStream(propertiesFileResourcePath);
        return new BufferedReader(new InputStreamReader(inStream));
    }

    private String getPropertiesFileResourcePath(String classNameWithPackage) {
        String className = classNameWithPackage;
        // For example, "edu.fenmeno.cli.Foo" gives "cli/Foo.properties". A name without a dot is used
        // as is.
        int idxLastDot = classNameWithPackage.lastIndexOf(".");
        if(idxLastDot != -1) {
            className = classNameWithPackage.substring(idxLastDot + 1);
        }

        return "cli/" + className + ".properties";
    }

    /**
     * Turns each "flag" property into a CLIOption. An option with an optionGroup number goes into
     * the OptionGroup for that number, and any other option is added directly. A group's required
     * flag comes from the first definition met for it, and HashMap iteration order is not fixed.
     */
    private void loadOptions() {
        Map<String, String> props = getProperties(CLIConstants.FLAG);
        Options opts = new Options();
        Map<Integer, OptionGroup> optionGroups = new HashMap<Integer, OptionGroup>();

        for(String key : props.keySet()) {
            String json = props.get(key);
            if(!isValidJson(json)) {
                // Checked before Gson binding so the error names the bad property key.
                throw new JsonSyntaxException("Flag option in command help text is not valid json: " + key);
            }
            OptionDefinition def = sGson.fromJson(json, OptionDefinition.class);
            CLIOption option = new CLIOption(def.getOpt(), def.getDescription());
            setOptionValues(option, def);
            option.setIsHidden(def.isHidden());

            if(def.getOptionGroup() == null) {
                opts.addOption(option);

            } else {
                OptionGroup og = optionGroups.get(def.getOptionGroup());

                if(og == null) {
                    og = new OptionGroup();
                    optionGroups.put(def.getOptionGroup(), og);
                    og.setRequired(def.isOgRequired());
                }

                og.addOption(option);

                optionsInOGs.put(option.getOpt(), option);
            }
        }

        for(OptionGroup og : optionGroups.values()) {
            opts.addOptionGroup(og);
        }

        // The built-in options are added only after all plugin flags. This lets each built-in see
        // whether its short name is already taken and fall back to its long name as the short
        // name.
        opts.addOption(createHelpOption(opts));
        opts.addOption(createVersionOption(opts));
        opts.addOptionGroup(getLogOption(opts));
        opts.addOption(createRemoteDebugOption(opts));

        this.options = opts;
    }

    /**
     * Reads "arg" properties and sorts them by their "order" value. Keys are visited in sorted
     * order first, and Collections.sort is stable, so equal "order" values keep key order.
     */
    private List<ArgumentDefinition> loadArgumentDefinitions() throws InvalidNumberOfArgsException {
        Map<String, String> props = getProperties(CLIConstants.ARG);
        List<ArgumentDefinition> argDefs = new ArrayList<ArgumentDefinition>();
        SortedSet<String> keys = new TreeSet<String>(props.keySet());
        for(String key : keys) {
            String json = props.get(key);

            if(!isValidJson(json)) {
                throw new JsonSyntaxException("Argument in command help text is not valid json: " + key);
            }

            ArgumentDefinition def = sGson.fromJson(json, ArgumentDefinition.class);
            argDefs.add(def);
        }

        // Sort argument definitions in order of their "order" values
        Comparator<ArgumentDefinition> orderComparator = new Comparator<ArgumentDefinition>() {
            @Override
            public int compare(ArgumentDefinition o1, ArgumentDefinition o2) {
                return o1.getOrder().compareTo(o2.getOrder());
            }
        };
        Collections.sort(argDefs, orderComparator);
        // getStandaloneArgErrorMsgs relies on this rule, because it looks only at the last
        // definition for a variable count.
        verifyOnlyLastArgumentCanBeVariable(argDefs);

        return argDefs;
    }

    // Throws an exception if the 'isVariableNumberOfArgs' property is true for any argument other than the last one.
    private void verifyOnlyLastArgumentCanBeVariable(List<ArgumentDefinition> argDefs) throws InvalidNumberOfArgsException {
        for(int i=0; i<argDefs.size(); i++) {
            boolean isLast = (i == argDefs.size()-1);
            if(argDefs.get(i).getIsVariableNumberOfArgs() && !isLast) {
                String badArg = argDefs.get(i).getName();
                throw new InvalidNumberOfArgsException("Error in argument within command properties file.  " + badArg + ".isVariableNumberOfArgs cannot be true." +
                        "  Only the last argument can have this property set to true");
            }
        }
    }

    /**
     * Prefix match only. Every plugin property whose key starts with the prefix is returned, keyed
     * by its full name.
     */
    private Map<String, String> getProperties(String prefix) {
        Map<String, String> props = new HashMap<String, String>();
        for(String key : pluginProps.stringPropertyNames()) {
            if(key.startsWith(prefix)) {
                String val = pluginProps.getProperty(key);
                props.put(key, val);
            }
        }

        return props;
    }

    /**
     * Null fields in the definition leave the Option's commons-cli defaults as they are, so JSON
     * may leave out any of these settings.
     */
    private void setOptionValues(Option theOpt, OptionDefinition def) {
        if (def.getNumArgs() != null) {
            theOpt.setArgs(def.getNumArgs());
        }
        if (def.getArgName() != null) {
            theOpt.setArgName(def.getArgName());
        }
        if (def.getLongOpt() != null) {
            theOpt.setLongOpt(def.getLongOpt());
        }
        if (def.isOptionalArg() != null) {
            theOpt.setOptionalArg(def.isOptionalArg());
        }
        if (def.isRequired() != null) {
            theOpt.setRequired(def.isRequired());
        }
        if (def.getValueSeparator() != null) {          // control how an arg flag's values are separated
            theOpt.setValueSeparator(def.getValueSeparator());
        }
    }

    private boolean isShortOptionTaken(Options opts, String optionShortName) {
        return null != opts.getOption(optionShortName);
    }

    /**
     * If a plugin flag already uses the help short name, the help option uses its long name for
     * both its short and long forms.
     */
    private CLIOption createHelpOption(Options opts) {
        boolean isHelpShortOptionTaken = isShortOptionTaken(opts, CLIConstants.OPTION_HELP);
        String shortOption = isHelpShortOptionTaken ? CLIConstants.OPTION_HELP_LONG : CLIConstants.OPTION_HELP;
        CLIOption option = new CLIOption(shortOption, CLIConstants.OPTION_HELP_LONG, false, CLIConstants.HELP_MSG);
        option.setArgs(0);      // 0 args

        return option;
    }

    private CLIOption createVersionOption(Options opts) {
        boolean isVersionShortOptionTaken = isShortOptionTaken(opts, CLIConstants.OPTION_VERSION);
        String shortOption = isVersionShortOptionTaken ? CLIConstants.OPTION_VERSION_LONG : CLIConstants.OPTION_VERSION;
        CLIOption option = new CLIOption(shortOption, CLIConstants.OPTION_VERSION_LONG, false, CLIConstants.VERSION_MSG);
        option.setArgs(0);      // 0 args

        return option;
    }

    private CLIOption createRemoteDebugOption(Options opts) {
        boolean isRemoteDebugShortOptionTaken = isShortOptionTaken(opts, CLIConstants.OPTION_REMOTE_DEBUG);
        String shortOption = isRemoteDebugShortOptionTaken ? CLIConstants.OPTION_REMOTE_DEBUG_LONG : CLIConstants.OPTION_REMOTE_DEBUG;
        CLIOption option = new CLIOption(shortOption, CLIConstants.OPTION_REMOTE_DEBUG_LONG, false, CLIConstants.REMOTE_DEBUG_MSG);
        option.setIsHidden(true);
        option.setArgs(0);      // 0 args

        return option;
    }

    /**
     * Builds a group where -l (default log) and -lf (named log file) exclude each other. -lf takes
     * one optional value, so "-lf" alone is accepted. With defaultLogName "run.log" the text reads
     * "Generate the default log file 'run.log' in the current directory...".
     */
    private OptionGroup getLogOption(Options opts) {
        OptionGroup og = new OptionGroup();

        String logFileName = (defaultLogName == null ? "" : " '" + defaultLogName + "'");
        String logMsg = String.format("Generate the default log file%s in the current directory. By default, the log file is not generated. Only one logging option may be specified, either -l or -lf.", logFileName);

        boolean isLogShortOptionTaken = isShortOptionTaken(opts, CLIConstants.OPTION_LOG);
        boolean isLogFileShortOptionTaken = isShortOptionTaken(opts, CLIConstants.OPTION_LOG_FILE);
        String shortLogOption = isLogShortOptionTaken ? CLIConstants.OPTION_LOG_LONG : CLIConstants.OPTION_LOG;
        CLIOption logOption = new CLIOption(shortLogOption, CLIConstants.OPTION_LOG_LONG, false, logMsg);
        logOption.setArgs(0);      // 0 args
        og.addOption(logOption);

        String shortLogFileOption = isLogFileShortOptionTaken ? CLIConstants.OPTION_LOG_FILE_LONG : CLIConstants.OPTION_LOG_FILE;
        OptionDefinition def = new OptionDefinition();
        def.setOpt(shortLogFileOption);
        def.setLongOpt(CLIConstants.OPTION_LOG_FILE_LONG);
        def.setNumArgs(1);
        def.setOptionalArg(true);
        def.setRequired(false);
        def.setDescription(CLIConstants.OPTION_LOG_FILE_MSG);
        def.setArgName("logfile_name");
        CLIOption logFileOption = new CLIOption(shortLogFileOption, def.getDescription());
        setOptionValues(logFileOption, def);
        og.addOption(logFileOption);

        // These built-ins are recorded here too, so optionsContainOpt can resolve them by short
        // name.
        optionsInOGs.put(logOption.getOpt(), logOption);
        optionsInOGs.put(logFileOption.getOpt(), logFileOption);
        og.setRequired(false);

        return og;
    }

    private boolean isValidJson(String json) {
        try {
            // Any parse failure is caught and reported as false, so callers can throw a message
            // that names the property.
            new JsonParser().parse(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*
      Verifies the command line. Known options are skipped together with their arguments, and unknown options are
      collected. If unknown options remain, those options are available to be displayed.
    */
    private String verifyCmdLineOptions() {
        // Works on a copy so the values consumed below can be removed without changing cmdArgs.
        StringBuilder unknownOptions = new StringBuilder();
        String message = "";
        List<String> paramList =  new ArrayList<String>(Arrays.asList(cmdArgs));
        for (int i = 0; i < paramList.size(); i++) {
            String param = paramList.get(i);
            String optionNoDash = param;
            boolean isLongOption = false;
            if (param.startsWith("--")) {                 //If option is long format
                // Uses the last "--" or "-", so "---x" and "--x" both give "x", and "-a-b" gives
                // "b".
                optionNoDash = param.substring(param.lastIndexOf("--") + 2);
                isLongOption = true;
            } else if (param.startsWith("-")) {                          //If option is short format
                optionNoDash = param.substring(param.lastIndexOf("-") + 1);
                isLongOption = false;
            } else {
                continue;
            }
            // A short name given with "--" or a long name given with "-" counts as unknown. If "h"
            // has long name "help", then "--h" and "-help" are both reported.
            if (!optionsContainOpt(optionNoDash, isLongOption)) {        //Check if option is found as a cmd line parameter
                unknownOptions.append(param);
                unknownOptions.append(",");
                unknownOptions.append(" ");
            } else {
                // Drops up to getArgs() following values so a value such as "-5" is not taken for
                // an option, but stops at the first one that is a supported option. A negative
                // count, as commons-cli uses for unset or unlimited values, removes nothing.
                int numArgumentsToRemove = options.getOption(optionNoDash).getArgs();
                for (int j = 0; j < numArgumentsToRemove; j++) {
                    if (i + 1 < paramList.size()) {                     //If next parameter is NOT a supported option
                        if (!isASupportedOption(paramList.get(i + 1))) {
                            paramList.remove(i + 1);
                        } else { //parameter must be the beginning of the next option.
                            break;
                        }                    
                    }
                }
            }

        }

        // Each entry was added as "param, ". The last comma is cut, and any comma left means more
        // than one entry, which chooses the plural heading.
        if (unknownOptions.length() > 0) {
            message = unknownOptions.toString();
            if(message.contains(",")) {
                message = message.substring(0, message.lastIndexOf(","));
            }
            if(message.contains(",")) {
                message = "Unrecognized options: " + CLIConstants.NEW_LINE + message;
            } else {//only one unrecognized option
                message = "Unrecognized option: " + CLIConstants.NEW_LINE + message;
            }            
        }
        return message;
    }

    private boolean optionsContainOpt(String cmdLineArgument, boolean longOpt) {
        Option option = options.getOption(cmdLineArgument);

        //Check if privates vars OptionGroups contains opt
        if(option == null) {
            option = optionsInOGs.get(cmdLineArgument);

            //If cmd line arg is not found in OptionGroups or Options
            if(option == null) {
                return false;
            }
        }

        String key;
        if(longOpt) {
            key = option.getLongOpt();
        } else {
            key = option.getOpt();
        }
        return key.equals(cmdLineArgument);
    }

    /*
      Verifies the arguments. If valid and unknown arguments remain, those arguments are available to be displayed.
    */
    private String verifyArguments() {
        // After the counter is incremented, i is the index of the element that follows param. That
        // is where verifyArg starts gathering this option's values.
        StringBuilder message_sb = new StringBuilder();

        int i = 0;
        for (String param : cmdArgs) {
            String option;
            if(param.startsWith("--")) {        // long option
                option = param.substring(param.lastIndexOf("--") + 2);
                i++;
            } else if(param.startsWith("-")) {
                option = param.substring(param.lastIndexOf("-") + 1);
                i++;
            } else {                            // not a prefixed option
                i++;
                continue;
            }
            String msg = verifyArg(option, param, i);
            if(msg.length() > 0) {
                if(message_sb.length() > 0) {
                    message_sb.append(CLIConstants.NEW_LINE);
                }

                message_sb.append(msg);
            }
        }

        return message_sb.toString();
    }

    /*
      This verifies arguments by pairing an option with the arguments it should have. If the option does not have
      a matching pair, or the option has no matching pair when it should, the arguments are unknown and
      available to be displayed.
    */
    private String verifyArg(String optionKey, String cmd, int index) {
        // Unknown options return no message here, since verifyCmdLineOptions already reports them.
        if (optionKey == null) {
            return "";
        }
        Option option = options.getOption(optionKey);

        if (option == null) {
            return "";
        }

        int numArguments = option.getArgs();
        ArrayList<String> argumentList = gatherArgumentsForOption(option, index);
        int foundArguments = argumentList.size();

        // A mismatch is forgiven only when no values were found and the option's value is
        // optional. For example, if -a needs 2 and the command line is "-a x -b", the gathered
        // list ["x","-b"] becomes ["x"], giving "requires 2 arguments, but only 1 has been
        // supplied".
        if (numArguments != foundArguments) {
            //Option has too many or not enough matching arguments, unless none were given and the argument is optional
            if (foundArguments != 0 || !option.hasOptionalArg()) {
                StringBuilder message = new StringBuilder();

                if (message.length() > 0) {
                    message.append(CLIConstants.NEW_LINE);
                    message.append(CLIConstants.NEW_LINE);
                }

                message.append("-"); message.append(option.getOpt()); message.append(","); message.append(" ");
                message.append("--"); message.append(option.getLongOpt());

                if(option.hasArg()) {
                    String numArgsReqStr = (numArguments == 1 ? ("1 argument") : (numArguments + " arguments"));     // plural or not
                    if(argumentList.size() == 0) {
                        message.append(String.format(" requires %s, but none have been supplied", numArgsReqStr));
                    } else {
                        String numArgsSuppliedStr = (argumentList.size() == 1 ? ("only 1 has") : (argumentList.size() + " have"));   // plural or not
                        message.append(String.format(" requires %s, but %s been supplied:", numArgsReqStr, numArgsSuppliedStr));
                        message.append(CLIConstants.NEW_LINE);
                        message.append(cmd); message.append(" ");
                        for (String arg : argumentList) {
                            message.append("\"");
                            message.append(arg);
                            message.append("\"");
                            message.append(" ");
                        }
                    }
                }
                else if(argumentList.size() > 0) {
                    String numSuppliedStr = (argumentList.size() == 1 ? ("1 has") : (argumentList.size() + " have"));
                    message.append(" does not require an argument, but " + numSuppliedStr + " been supplied:");
                    message.append(CLIConstants.NEW_LINE);
                    message.append(cmd); message.append(" ");
                    for (String arg : argumentList) {
                        message.append("\"");
                        message.append(arg);
                        message.append("\"");
                        message.append(" ");
                    }
                }

                return message.toString();
            } else {                                    //no arguments found for an optional argument
                return "";
            }
        }
        //No problems with pairing option with argument
        return "";
    }

    /*
       Looks through command line arguments and gathers arguments for a given option
    */
    private ArrayList<String> gatherArgumentsForOption(Option option, int index) {
        ArrayList<String> arguments = new ArrayList<String>();

        // Takes up to getArgs() elements starting just after the option, bounded by the array
        // length. A count of 0 or less gathers nothing.
        for (int i = index; i < index + option.getArgs() && i < getCmdArgs().length ; i++) {
            arguments.add(getCmdArgs()[i]);
        }

        // Entries that exactly match a known option's short or long form are removed, but entries
        // after such an option stay in the list.
        removeValidOptions(arguments);

        return arguments;
    }

    /*
     *     This is a helper method for removing Options and their valid arguments. Certain options have a
     *  fixed number of arguments, and can be left with trailing arguments that need to be removed.
     */
    private void removeValidOptions(ArrayList<String> argumentList) {
        Collection<Option> optionList = options.getOptions();
        // Walks backwards so a removal does not shift entries not yet visited.
        for (int i = argumentList.size() - 1; i >= 0; i--) {
            for (Option option : optionList) {
                boolean isArgSameAsOption =
                        (argumentList.get(i).equals("-" + option.getOpt())) ||
                        (argumentList.get(i).equals("--" + option.getLongOpt()));

                if(isArgSameAsOption) {
                    argumentList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Options.getOption looks up both short and long names, so a leading dash is stripped before
     * the check.
     */
    private boolean isASupportedOption(String option) {
        return options.getOption(option) != null;
    }

    /**
     * Only '/' counts as a separator, so "/usr/bin/tool" gives "tool" and a name without one is
     * returned unchanged.
     */
    private String getShortScriptName(String scriptName) {
        int lastSeparatorPos = scriptName.lastIndexOf('/');
        if (lastSeparatorPos != -1) {
            return scriptName.substring(lastSeparatorPos + 1);
        } else {
            return scriptName;
        }
    }

    /**
     * The version stays "(unavailable)" when version.txt cannot be read or is empty. If the file
     * exists but lacks the VERSION key, getProperty returns null and the version becomes null.
     */
    private void setVersion() {
        try {
            Properties versionProps = PropertiesUtil.loadProps("version.txt");
            if (versionProps != null && versionProps.size() > 0) {
                this.version = versionProps.getProperty(CLIConstants.VERSION);
            }
        } catch (IOException e) {
            sLogger.warn(e.getMessage(), e);
        }
    }


}
