package edu.fenmeno.cli;

import edu.fenmeno.cli.util.CLIConstants;
import edu.fenmeno.cli.util.OptionsUtil;
import edu.fenmeno.cli.util.PropertiesUtil;
import edu.fenmeno.cli.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

/**
 * Format nicely the usage options.
 *
 */
public class CLIUsageHandler {

    private String version; //version
    private String scriptName; //name of the shell script that the command line tool uses.
    private String pluginName; //plugin name (e.g. 'org.rdfhdt.hdt.tools.convert.HDTToNT'). Used to
                               //automatically load the description from the properties file.
    private String[] cmdArgs; //arguments used within the command line.
    private Options opts; //the options to be displayed on output
    private List<ArgumentDefinition> argDefs; //the definitions of the arguments to be displayed in a usage messages.

    //an array of ASCII characters in the order by which they are to be sorted:
    private static final String englishRules =
            "< A,a < B,b < C,c < D,d < E,e < F,f < G,g < H,h < I,i < J,j < K,k < L,l,lf < M,m < N,n "
                    + "< O,o < P,p < Q,q < R,r < S,s < T,t < U,u < V,v "
                    + "< W,w < X,x < Y,y < Z,z";

    //use to sort things in alphabetical order:
    private RuleBasedCollator collator;

    private boolean mIsSystemExitEnabled = true;

    //sorts short opts in alphabetical order
    protected static Comparator<Option> mShortOptionComparator = new Comparator<Option>() {
        // Ignores case, so "-a" and "-A" compare equal and keep their relative order under
        // Collections.sort.
        public int compare(Option opt1, Option opt2) {
            return opt1.getOpt().compareToIgnoreCase(opt2.getOpt());
        }
    };

    //sorts long opts in alphabetical order
    protected static Comparator<Option> mLongOptionComparator = new Comparator<Option>() {
        // Ignores case and throws NullPointerException if either option has no long name.
        public int compare(Option opt1, Option opt2) {
            return opt1.getLongOpt().compareToIgnoreCase(opt2.getLongOpt());
        }
    };

    /**
     * Constructs a command line parser.
     *
     * @param initialization Helps us initialize the command line parser. Cannot be null.
     * @throws ParseException Throws this exception if there was a problem with the command-line
     *         arguments
     */
    public CLIUsageHandler(CLIInitialization initialization) throws ParseException {
        // All fields are copied once here. Later changes to the initialization object's fields are
        // not seen, though arrays and lists are shared by reference.
        version = initialization.getVersion();
        scriptName = initialization.getScriptName();
        cmdArgs = initialization.getCmdArgs();
        pluginName = initialization.getPluginName();
        opts = initialization.getOptions();
        argDefs = initialization.getArgumentDefinitions();

        // The only source of the declared ParseException: RuleBasedCollator rejects malformed rule
        // text.
        collator = new RuleBasedCollator(englishRules);
    }

    /**
     * A getter for the version string.
     *
     * @return Returns the version of the command line tool.
     */
    public String getVersionText() {
        return version;
    }

    /**
     * Checks if the version flag was used.
     *
     * @return Returns true if the version flag was used. Returns false otherwise.
     */
    public boolean isVersionFlagUsed() {
        return isOptionUsed(OptionsUtil.getOptionByLongName(opts, CLIConstants.OPTION_VERSION_LONG));
    }

    /**
     * Checks if the help flag was used.
     *
     * @return Returns true if the help flag is used. Returns false otherwise.
     */
    public boolean isHelpFlagUsed() {
        return isOptionUsed(OptionsUtil.getOptionByLongName(opts, CLIConstants.OPTION_HELP_LONG));
    }

    /**
     * Checks if the log flag was used.
     *
     * @return Returns true if the log flag is used. Returns false otherwise.
     */
    public boolean isLogFlagUsed() {
        return isOptionUsed(OptionsUtil.getOptionByLongName(opts, CLIConstants.OPTION_LOG_LONG));
    }

    /**
     * Checks if the log file option was used.
     *
     * @return Returns true if the log file option is used. Returns false otherwise.
     */
    public boolean isLogFileFlagUsed() {
        return isOptionUsed(OptionsUtil.getOptionByLongName(opts, CLIConstants.OPTION_LOG_FILE_LONG));
    }


    /**
     * Helper function that checks if a particular option was used on the command-line.
     *
     * @param o We are checking using the options that were defined in CLIInitialization. Cannot be
     *        null. Throws an exception if it is null.
     * @return Returns true if the options was used on the command-line (using the provided flags.)
     *         Else, returns false.
     */
    private boolean isOptionUsed(Option o) {
        // Only exact tokens match: "-h" or "--help". Forms such as "--log=x" or combined short
        // flags are not detected, and the option must not be null.
        for (String arg : cmdArgs) {
            if (arg.equals("-" + o.getOpt()) || arg.equals("--" + o.getLongOpt())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and returns a help string based on the Options specified in the constructor
     *
     * @return Returns the help text as a String.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public String getHelpText() throws IOException, ClassNotFoundException {
        StringWriter help = new StringWriter();
        PrintWriter writer = new PrintWriter(help);

        //load properties file based on the name of the plugin
        ResourceBundle bundle = PropertiesUtil.getBundle(pluginName);


        //wrap the short and long descriptions from the properties file
        String shortDesc =
                StringUtils.indent(StringUtils.wrap(
                        scriptName + " -- " + bundle.getString("short.description"),
                        CLIConstants.MAX_WIDTH), 1);
        String longDesc =
                StringUtils.indent(StringUtils.wrap(bundle.getString("long.description"),
                        CLIConstants.MAX_WIDTH), 1);

        //used to check if all flags have been used:
        Set<Option> optionsAlreadyAdded = new HashSet<Option>();

        //Here is what we are building:
        // < Blank Line >
        // NAME
        //    <Short Description>
        // < Blank Line >
        // SYNOPSIS
        //     <Synopsis Text>
        // < Blank Line
        // DESCRIPTION
        //    <Long Description>

        // < Blank Line >

        // OPTIONS
        //
        // Required:
        //    <Stuff>
        // Optional:
        //    <Stuff>

        // < Blank Line >

        // EXAMPLE
        //    <Stuff>

        writer.println();
        writer.println("NAME");
        writer.println(shortDesc);
        writer.println();
        writer.println("SYNOPSIS");
        // Only the synopsis's first line gets the tab. The flag lines that follow carry their own
        // indentation from getSynopsisText.
        writer.println("\t" + getSynopsisText());
        writer.println();
        writer.println("DESCRIPTION");
        writer.println(longDesc);
        writer.println();

        //create and add the command-line arguments with their detailed description to the help string, if any exist
        //do not put an empty entry if none exist.
        String argText = getArgumentsText();
        if (argText.length() > 0) {
            writer.println(argText);
        }

        writer.println("OPTIONS");
        writer.println();

        //get the required options
        String requiredOptionsText = getOptionsText(true, true, optionsAlreadyAdded);
        // A heading is printed only when at least one visible option of that kind exists.
        if (requiredOptionsText.length() > 0) {
            writer.println("Required:");
            writer.println();
            writer.println(StringUtils.indent(requiredOptionsText, 1));
            writer.println();
        }

        //get the optional options
        String optionalOptionsText = getOptionsText(false, true, optionsAlreadyAdded);
        if (optionalOptionsText.length() > 0) {
            writer.println("Optional:");
            writer.println();
            writer.println(StringUtils.indent(optionalOptionsText, 1));
            writer.println();
        }

        //build an example:
        writer.print(getExamplesText(bundle));

        return help.toString();

    }

    /**
     * Builds the text for the first SYNOPSIS section in the help message:
     * <p/>
     * SYNOPSIS scriptName <list of arguments> [ REQUIRED FLAGS ] [ OPTIONAL FLAGS ]
     *
     * @return Returns the text within the SYNOPSIS section as a string.
     * @throws IOException
     */
    protected String getSynopsisText() throws IOException {
        String argsStr = "";
        for (ArgumentDefinition arg : argDefs) {
            // A variable-count argument is shown with a trailing ellipsis, for example " file
            // ...".
            argsStr += (" " + arg.getName() + (arg.getIsVariableNumberOfArgs() ? " ..." : ""));
        }

        //used to check if all required and optional option flags have been used:
        Set<Option> optionsAlreadyAdded = new HashSet<Option>();

        String requiredFlags = getOptionsText(true, false, optionsAlreadyAdded);
        String optionalFlags = getOptionsText(false, false, optionsAlreadyAdded);


        // The script name and arguments fill the first line. Required and optional flags follow on
        // their own lines, each block indented two levels, and an empty block is left out.
        return scriptName + argsStr + CLIConstants.NEW_LINE
                + (requiredFlags.length() > 0 ? StringUtils.indent(requiredFlags, 2)
                        + CLIConstants.NEW_LINE : "")
                + (optionalFlags.length() > 0 ? StringUtils.indent(optionalFlags, 2) : "");
    }

    /**
     * Used to retrieve the options that are either REQUIRED (isGetRequiredOptions is true) or NOT
     * (isGetRequiredOptions is false).
     *
     * @param isGetRequiredOptions True to retrieve the required options, false for the optional ones.
     * @return Returns the matching options, either directly or through their option group.
     */
    private List<Option> getOptions(boolean isGetRequiredOptions) {
        List<Option> options = new ArrayList<Option>();

        Collection<Option> allOptions = opts.getOptions();

        for (Option option : allOptions) {

            // True when the option's own required flag matches the requested kind. For optional
            // listings (false), that means the option itself is not required.
            boolean isRequired = isGetRequiredOptions == option.isRequired();

            //we also need to check the option group, if it exists:
            OptionGroup optionGroup = opts.getOptionGroup(option);
            // An option in a group also matches through the group's required flag. A grouped
            // option can therefore match both the required and the optional listing. Callers rely
            // on optionsAlreadyAdded to print it only once.
            boolean isRequiredThruGroup =
                    optionGroup != null && (isGetRequiredOptions == optionGroup.isRequired());

            if (isRequired || isRequiredThruGroup) {
                options.add(option);
                continue;
            }

        }
        return options;
    }

    /**
     * Retrieves the part of the help message (verbose version) for the required and non-required
     * options. Used if verbose is true, used for synopsis section if isVerbose is false.
     *
     * @param isRequired True, if we want the required options. False, if we want the non-required
     *        options.
     * @param isVerbose True, if we want the verbose output, False, if we want the output for the
     *        synopsis section.
     * @param optionsAlreadyAdded This will end up containing the set of options that have been
     *        added thus far.
     * @return Returns the string that represents the list of required or non-required options.
     * @throws IOException
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public String getOptionsText(boolean isRequired, boolean isVerbose,
            Set<Option> optionsAlreadyAdded) throws IOException {
        StringWriter optionsText = new StringWriter();
        PrintWriter writer = new PrintWriter(optionsText);

        //pass true as parameter to retrieve required options
        //pass false as parameter to retrieve optional options
        List<Option> optionList = getOptions(isRequired);

        //sort the options (sort by short option if verbose is true, else sort by long option)
        Collections.sort(optionList, (isVerbose ? mShortOptionComparator : mLongOptionComparator));

        for (int i = 0; i < optionList.size(); i++) {
            // Every Option held in opts must be a CLIOption, or this cast throws
            // ClassCastException.
            CLIOption option = (CLIOption) optionList.get(i);
            // When a grouped option is printed, its whole group goes into the set. Later members
            // of the same group are then skipped rather than printed again.
            if (!optionsAlreadyAdded.contains(option)) {
                if (!option.isHidden()) {

                    // Separates verbose entries with a blank line. The synopsis lists flags on
                    // consecutive lines.
                    if (i > 0 && isVerbose) {
                        writer.println();
                    }

                    // A group is printed as one entry at the position of whichever member sorts
                    // first.
                    if (isOptionInGroup(option)) {

                        List<Option> optionsInGroup = getOptionsInGroup(option);


                        if (isVerbose) {
                            //print the options with detailed explanations
                            writer.println(getOptionGroupText_verbose(optionsInGroup, isRequired));
                        } else {
                            //print the options for the SYNOPSIS section
                            writer.println(getOptionGroupText_synopsis(optionsInGroup, isRequired));
                        }

                        //need to keep track of all the options we added:
                        optionsAlreadyAdded.addAll(optionsInGroup);
                    } else {
                        if (isVerbose) {
                            //print the options with detailed explanations
                            writer.println(getOptionText_verbose(option, isRequired));
                        } else {
                            //print the options for the SYNOPSIS section
                            writer.println(getOptionText_synopsis(option, isRequired));
                        }

                        //need to keep track of all the options we added:
                        optionsAlreadyAdded.add(option);
                    }

                }
            }
        }

        return optionsText.toString();
    }

    /**
     * Determines if an option is in a group.
     *
     * @param option The option that is being checked for a group. Cannot be null.
     * @return Returns true if the provided option is part of a group. Returns false, otherwise.
     */
    private boolean isOptionInGroup(Option option) {
        // A null group means the option stands alone.
        OptionGroup optionGroup = opts.getOptionGroup(option);
        return optionGroup != null;
    }

    /**
     * Retrieves all of the options in a provided group.
     *
     * @param option The option that is being checked for a group. Cannot be null.
     * @return Returns a list of options in the group (provided that our option is in the group)
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private List<Option> getOptionsInGroup(CLIOption option) {
        List<Option> optionList = new ArrayList<Option>();
        OptionGroup optionGroup = opts.getOptionGroup(option);
        // An option outside any group yields an empty list. getOptionsText only calls this after
        // isOptionInGroup confirmed a group.
        if (optionGroup != null) {
            optionList.addAll(optionGroup.getOptions());
        }
        return optionList;
    }

    /**
     * Retrieves the part of the help message (verbose version) for the option (this appears at the
     * options section)
     *
     * @param option The option that we are formatting into the proper help message. Cannot be null.
     * @param isRequired Set isRequired to true if the option is required. Set it to false, if it is
     *        optional.
     * @return Returns a string that represents an option description in the OPTIONS section.
     * @throws IOException
     */
    private String getOptionText_verbose(CLIOption option, boolean isRequired) throws IOException {
        StringWriter sWtr = new StringWriter();
        PrintWriter pWtr = new PrintWriter(sWtr);

        String argStr = (option.hasArg() ? " <" + option.getArgName() + ">" : "");

        if (option.getOpt().equals(option.getLongOpt())) {
            pWtr.println(String.format("--%s%s", option.getLongOpt(), argStr));
        } else {
            pWtr.println(String.format("-%s, --%s%s", option.getOpt(), option.getLongOpt(), argStr));
        }

        String description =
                StringUtils.indent(
                        StringUtils.wrap(option.getDescription(), CLIConstants.MAX_WIDTH),
                        1);
        pWtr.print(description);

        pWtr.close();
        return sWtr.toString();
    }

    /**
     * Retrieves the part of the help message (verbose version) for the option (this appears in the
     * SYNOPSIS section)
     *
     * @param option The option that we are formatting into the proper help message. Cannot be null.
     * @param isRequired Set isRequired to true if the option is required. Set it to false, if it is
     *        optional.
     * @return Returns a string that represents an option line in the SYNOPSIS section.
     */
    private String getOptionText_synopsis(CLIOption option, boolean isRequired) {

        String argStr = (option.hasArg() ? " <" + option.getArgName() + ">" : "");
        String format;
        if (isRequired) {
            format = "--%s%s";
        } else {
            format = "[--%s%s]";
        }
        //we always present the long option in a synopsis:
        return String.format(format, option.getLongOpt(), argStr);
    }

    /**
     * Retrieves the part of the help message (verbose version) for the group of options.
     *
     * @param optionsInGroup A list of options in a group. Cannot be null or empty.
     * @param isRequired Set isRequired to true if the group of options contains a required option.
     *        Set it to false, if the group has only optional options.
     * @return Returns a string that represents the group of options in the OPTIONS section.
     * @throws IOException
     */
    private String getOptionGroupText_verbose(List<Option> optionsInGroup, boolean isRequired)
            throws IOException {

        // Sorts the caller's list in place. getOptionsInGroup always returns a fresh copy, so the
        // group itself is untouched.
        Collections.sort(optionsInGroup, mShortOptionComparator);

        String synopsisLine = getOptionGroupText_synopsis(optionsInGroup, isRequired);
        String flagsForDescription = getOptionGroupText_description(optionsInGroup);

        // Brackets are stripped because the OPTIONS section marks requiredness with headings. For
        // example, "[--a]  OR  [--b <x>]" becomes "--a  OR  --b <x>". Any bracket inside an
        // argument name is removed too.
        return synopsisLine.replaceAll("\\[", "").replaceAll("\\]", "") + CLIConstants.NEW_LINE
                + StringUtils.indent(flagsForDescription, 1);

    }

    /**
     * Retrieves the part of the help message (verbose version) for the group of options (as it
     * would appear under the SYNOPSIS section)
     *
     * @param optionsInGroup A list of options in a group. Cannot be null or empty.
     * @param isRequired Set isRequired to true if the group of options contains a required option.
     *        Set it to false, if the group has only optional options.
     * @return Returns a string that represents the group of options in the SYNOPSIS section.
     */
    private String getOptionGroupText_synopsis(List<Option> optionsInGroup, boolean isRequired) {

        // Members are joined in short-name order, for example "--all  OR  --brief", regardless of
        // the order used for the surrounding options.
        Collections.sort(optionsInGroup, mShortOptionComparator);

        StringBuilder synopsisLine = new StringBuilder();
        for (int i = 0; i < optionsInGroup.size(); i++) {
            if (i > 0) {
                synopsisLine.append("  OR  ");
            }
            synopsisLine.append(getOptionText_synopsis((CLIOption) optionsInGroup.get(i), isRequired));
        }
        return synopsisLine.toString();
    }

    /**
     * Retrieves the group descriptions for the group of options in the OPTION section.
     *
     * @param optionsInGroup A list of options in a group. Cannot be null or empty.
     * @return Returns a string that represents the description of the group of options in the OPTION
     *         section.
     * @throws IOException
     */
    private String getOptionGroupText_description(List<Option> optionsInGroup) throws IOException {

        StringBuilder descText = new StringBuilder();
        for (int i = 0; i < optionsInGroup.size(); i++) {
            // Two line breaks put a blank line between member descriptions within one group entry.
            if (i > 0) {
                descText.append(CLIConstants.NEW_LINE + CLIConstants.NEW_LINE);
            }

            descText.append(getOptionText_verbose((CLIOption) optionsInGroup.get(i), true));
        }

        return descText.toString();
    }

    /**
     * Retrieves the examples section in the form of a string.
     *
     * @param bundle The ResourceBundle object holding the content of the properties file.
     * @return Returns the example section as a string.
     * @throws IOException
     */
    private String getExamplesText(ResourceBundle bundle) throws IOException {
        StringWriter examplesText = new StringWriter();
        PrintWriter writer = new PrintWriter(examplesText);

        List<String> exampleKeysSorted = getExampleKeysSorted(bundle);

        for (int i = 0; i < exampleKeysSorted.size(); i++) {
            // Each example gets its own "EXAMPLE" heading, separated by a blank line.
            if (i > 0) {
                writer.println();
            }
            writer.println("EXAMPLE");

            String example =
                    StringUtils.indent(StringUtils.wrap(bundle.getString(exampleKeysSorted.get(i)),
                            CLIConstants.MAX_WIDTH), 1);

            writer.println(example);
        }

        return examplesText.toString();
    }

    /**
     * Helps us in sorting a bunch of keys (each key starts with 'example.NUM' where NUM is a
     * number.)
     *
     * @param bundle The ResourceBundle object holds the content of the properties file.
     * @return Returns a list of keys starting with "example." sorted in alphabetical order. Returns
     *         an empty list if no keys exist.
     */
    private List<String> getExampleKeysSorted(ResourceBundle bundle) {
        List<String> exampleKeys = new ArrayList<String>();

        for (String key : bundle.keySet()) {
            // Every key with this prefix becomes an EXAMPLE block, whatever follows the dot. An
            // empty result leaves the section out entirely.
            if (key.startsWith("example.")) {
                exampleKeys.add(key);
            }
        }

        // Plain String order, not numeric: "example.10" sorts before "example.2". Keys need
        // same-width numbers to stay in sequence.
        Collections.sort(exampleKeys);
        return exampleKeys;
    }

    /**
     * Returns a string representing the entire section that contains the arguments and their
     * descriptions.
     *
     * @return Returns an empty string, if no arguments (and their descriptions) for this tool
     *         exist. Returns a string otherwise.
     * @throws IOException
     */
    private String getArgumentsText() throws IOException {
        StringWriter argText = new StringWriter();
        PrintWriter writer = new PrintWriter(argText);

        //create and add the command-line arguments with their detailed description to the help string, if any exist
        //do not put an empty entry if none exist.
        if (argDefs.size() > 0) {

            //write initial statement regarding the arguments
            writer.println(StringUtils.indent("The arguments are as follows:", 1));

            for (ArgumentDefinition argDef : argDefs) {
                // A blank line precedes each argument. Its name is indented one level and its
                // wrapped description two.
                writer.println();
                writer.println(StringUtils.indent(argDef.getName(), 1));
                writer.println(StringUtils.indent(
                        StringUtils.wrap(argDef.getDescription(), CLIConstants.MAX_WIDTH),
                        2));
            }
        }

        return argText.toString();
    }

}
