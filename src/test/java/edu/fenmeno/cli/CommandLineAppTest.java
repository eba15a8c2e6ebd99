/*
 * Runs whole commands through CommandTestDriver and checks the exit code, standard output and
 * standard error it returns in a CommandOutput. The tests cover a normal run of Hello, its help
 * and version texts, rejected command lines, failures thrown by the Misbehaving plugin, and
 * warnings about its properties file. BadJson is a plugin whose properties file cannot be read.
 */
package edu.fenmeno.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.fenmeno.cli.example.Hello;
import edu.fenmeno.cli.example.Misbehaving;
import edu.fenmeno.cli.test.CommandOutput;
import edu.fenmeno.cli.test.CommandTestDriver;

import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.junit.Test;

public class CommandLineAppTest {

    /** A command whose properties file holds a flag that is not valid JSON. */
    public static class BadJson implements CommandPlugin {
        /**
         * Both methods stay empty, because the run fails on the properties file before any plugin
         * is loaded or started.
         */
        public void init(Properties properties) {
        }

        public void execute(CommandLine line, Options options) {
        }
    }

    /**
     * Expected texts are built with the platform line separator, so the comparisons hold on any
     * system.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Each call builds a new driver, so no state carries over from one run to the next.
     */
    private CommandOutput run(Class<?> command, String commandLine) throws Exception {
        return new CommandTestDriver(command).run(commandLine);
    }

    /**
     * Passing stderr as the assertion message shows what the command wrote when a check fails.
     * Each text only has to appear somewhere in stderr, in any order.
     */
    private void assertFails(CommandOutput out, String... texts) {
        assertEquals(out.stderr, 1, out.exitCode);
        for (String text : texts) {
            assertTrue(out.stderr, out.stderr.contains(text));
        }
    }

    @Test
    public void runsTheCommandWithItsMergedPropertiesAndParsedLine() throws Exception {
        CommandOutput out = run(Hello.class, "-c 2 Ann Bob");

        // Hello sorts its keys, so the ARG rows come before OPT_c. The first column is as wide as
        // its longest cell, which is five characters ("ARG_1", "OPT_c"), plus the gap of three.
        // That makes eight characters, so "Key" is followed by five spaces.
        assertEquals(out.stderr, 0, out.exitCode);
        // The gap of three spaces comes from PRP_HGAP in the plugin's properties.
        assertEquals("Key     Value" + NL + "---     -----" + NL + "ARG_1   Ann" + NL + "ARG_2   Bob" + NL
                + "OPT_c   2" + NL, out.stdout);
        assertEquals("", out.stderr);
    }

    @Test
    public void helpIsBuiltFromThePropertiesFileEvenWithoutRequiredOptions() throws Exception {
        // "-h" is given without the required -c, and the run still ends with exit code 0.
        CommandOutput out = run(Hello.class, "-h");

        assertEquals(out.stderr, 0, out.exitCode);
        assertTrue(out.stdout, out.stdout.contains("NAME" + NL + "\thello -- prints its command line as SAGE sees it"));
        assertTrue(out.stdout, out.stdout.contains("SYNOPSIS" + NL + "\thello names ..." + NL + "\t\t--count <n>" + NL
                + "\t\t[--help]" + NL));
        // -L and -q share an option group, so the help shows them as alternatives. Giving both is
        // refused in reportsBadCommandLines.
        assertTrue(out.stdout, out.stdout.contains("[--loud]  OR  [--quiet]"));
        assertTrue(out.stdout, out.stdout.contains("DESCRIPTION" + NL + "\tPrints every option"));
        assertTrue(out.stdout, out.stdout.contains("\tnames" + NL + "\t\tOne or more names."));
        assertTrue(out.stdout, out.stdout.contains("Required:" + NL + NL + "\t-c, --count <n>" + NL + "\t\tA count."));
        assertTrue(out.stdout, out.stdout.contains("Optional:" + NL + NL + "\t-h, --help"));
        assertTrue(out.stdout, out.stdout.contains("Generate the default log file 'cli.log' in the current"));
        assertTrue(out.stdout, out.stdout.contains("EXAMPLE" + NL + "\thello -c 2 Ann Bob" + NL + NL + "EXAMPLE" + NL
                + "\thello -c 1 -t red blue --loud Ann"));
        assertFalse(out.stdout, out.stdout.contains("remote"));
    }

    @Test
    public void versionComesFromVersionTxt() throws Exception {
        CommandOutput out = run(Hello.class, "--version");

        assertEquals(0, out.exitCode);
        // matches() must cover the whole output. It must be three dot-separated numbers, anything
        // after them, and one line break.
        assertTrue(out.stdout, out.stdout.matches("\\d+\\.\\d+\\.\\d+.*" + NL));
    }

    @Test
    public void reportsBadCommandLines() throws Exception {
        // The cases are: a missing required option, two options from one group, an unknown option,
        // -t with too few values (-L ends its values), and no stand-alone argument.
        assertFails(run(Hello.class, "Ann"), "Usage: hello names ...", "The command requires the following options:",
                "\t-c, --count <n>" + NL + "\t\tA count.", "Execute the command with -h or --help");
        assertFails(run(Hello.class, "-c 1 -L -q Ann"), "2 or more of the following options have been found",
                "-L, --loud", "-q, --quiet");
        assertFails(run(Hello.class, "-c 1 -x Ann"), "Unrecognized option: " + NL + "-x" + NL);
        assertFails(run(Hello.class, "-c 1 -t red -L Ann"),
                "-t, --tags requires 2 arguments, but only 1 has been supplied:" + NL + "-t \"red\"");
        assertFails(run(Hello.class, "-c 1"),
                "Expected 1 stand-alone argument: names" + NL + "0 stand-alone arguments specified");
        assertFails(new CommandTestDriver(Hello.class).run(new String[] { "-c", "1", "Zo\u00eb" }),
                "The argument 'Zo\u00eb' contains a non-ASCII character");
        // The properties file is read before the error handler exists, so only the message is
        // reported.
        assertFails(run(BadJson.class, "-b"), "Flag option in command help text is not valid json: flag.broken");
    }

    @Test
    public void reportsFailingCommands() throws Exception {
        // A runtime exception and a checked exception are reported differently. The runtime one
        // also suggests logging and repeats the command line.
        assertFails(run(Misbehaving.class, "runtime"), "Application error misbehaving:" + NL + ": the runtime failure",
                "Execute misbehaving with logging enabled using the -l or --log option",
                "Command executed misbehaving runtime ");
        assertFails(run(Misbehaving.class, "checked"), "Error in misbehaving" + NL + "the checked failure");
    }

    @Test
    public void warnsOfFlawsInThePropertiesFileAndRunsOn() throws Exception {
        // Flaws in the properties file are only warned about on stderr. The command still runs,
        // prints "done" and ends with exit code 0.
        CommandOutput out = run(Misbehaving.class, "ok");

        assertEquals(out.stderr, 0, out.exitCode);
        assertEquals("done" + NL, out.stdout);
        assertTrue(out.stderr, out.stderr.contains("contains a duplicate property: short.description (line 4)"));
        assertTrue(out.stderr, out.stderr.contains("contains a duplicate flag: f (line 12)"));
        assertTrue(out.stderr, out.stderr.contains("whitespace character at the end of the line (line 16)"));
    }

    @Test
    public void verifiesOptionsAndArgumentsBeforeParsing() throws Exception {
        // Every unknown option is listed, and the report on them comes with that on option values.
        assertFails(run(Hello.class, "-c 1 -x --why -t red -L Ann"), "Unrecognized options: " + NL + "-x, --why",
                "Unknown arguments:" + NL + "-t, --tags requires 2 arguments");
        // A short name after two dashes is not the long name.
        assertFails(run(Hello.class, "-c 1 --c Ann"), "Unrecognized option: " + NL + "--c" + NL);
        // The last argument may repeat; option values are not stand-alone arguments.
        CommandOutput out = run(Hello.class, "-c 1 -t red blue Ann Bob Cy");
        // "-t red blue" uses up both values of -t, so Ann, Bob and Cy become ARG_1 to ARG_3.
        assertEquals(out.stderr, 0, out.exitCode);
        assertTrue(out.stdout, out.stdout.contains("ARG_3   Cy"));
    }
}
