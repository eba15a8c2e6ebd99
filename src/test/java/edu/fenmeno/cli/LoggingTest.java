/*
 * Runs commands with the -l and -lf logging options and reads the files they write. Temporary
 * files live in a TemporaryFolder. Tests that point the system property log4j.configuration at
 * their own XML or properties file clear it afterwards. Each run attaches a file appender to the
 * root logger under one fixed name, and detachLogFiles removes it again after each test. Other
 * tests would otherwise write into a file that is already closed or deleted.
 */
package edu.fenmeno.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.fenmeno.cli.example.Hello;
import edu.fenmeno.cli.example.Misbehaving;
import edu.fenmeno.cli.test.CommandOutput;
import edu.fenmeno.cli.test.CommandTestDriver;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each run with -l or -lf attaches a file appender to the root logger; the next test starts without it. */
    @After
    public void detachLogFiles() {
        Appender appender;
        // getAppender returns one appender per call, so the loop keeps going until none with that
        // name is left. Closing each one releases its file.
        while ((appender = Logger.getRootLogger().getAppender("mayo-commons-cli-log")) != null) {
            Logger.getRootLogger().removeAppender(appender);
            appender.close();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void logFileOptionWritesWhatTheCommandLogged() throws Exception {
        File log = new File(tmp.getRoot(), "hello.log");
        // Hello logs three entries here: OPT_c, the -lf option and ARG_1.
        CommandOutput out = new CommandTestDriver(Hello.class).run("-c 2 -lf " + log + " Ann");

        assertEquals(out.stderr, 0, out.exitCode);
        assertTrue(read(log).contains("[edu.fenmeno.cli.example.Hello] Printing 3 command line entries"));
    }

    @Test
    public void logOptionWritesTheDefaultLogFileInTheWorkingDirectory() throws Exception {
        // With -l and no file name, the log goes to cli.log in the working directory, not in the
        // temporary folder.
        File log = new File(System.getProperty("user.dir"), "cli.log");
        try {
            CommandOutput out = new CommandTestDriver(Hello.class).run("-c 2 -l Ann");

            assertEquals(out.stderr, 0, out.exitCode);
            assertTrue(read(log).contains("Printing 3 command line entries"));
        } finally {
            // The appender is detached before the delete, so the file is no longer held open, and
            // the test leaves no cli.log behind.
            detachLogFiles();
            log.delete();
        }
    }

    @Test
    public void logAndLogFileTogetherAreRefused() throws Exception {
        // The run is refused, so no x.log is written.
        CommandOutput out = new CommandTestDriver(Hello.class).run("-c 2 -l -lf x.log Ann");

        assertEquals(1, out.exitCode);
        assertTrue(out.stderr, out.stderr.contains("Cannot specify both --log and --logfile options."));
    }

    @Test
    public void aFailingCommandPointsToTheLogFileThatHoldsTheError() throws Exception {
        File log = new File(tmp.getRoot(), "failure.log");
        // The log file must hold the error and its context, and stderr must name the file by its
        // canonical path.
        CommandOutput out = new CommandTestDriver(Misbehaving.class).run("-lf " + log + " runtime");

        assertEquals(1, out.exitCode);
        assertTrue(out.stderr, out.stderr.contains("See the log file '" + log.getCanonicalPath() + "'"));
        String logged = read(log);
        assertTrue(logged, logged.contains("Arg=runtime"));
        assertTrue(logged, logged.contains("java.lang.IllegalStateException: the runtime failure"));
        // The environment's variable names are logged, their values are not.
        assertTrue(logged, logged.contains("\tPATH"));
        assertFalse(logged, logged.contains("PATH=" + System.getenv("PATH")));
    }

    @Test
    public void anXmlConfigurationWithADoctypeLogsToTheLogFile() throws Exception {
        File config = tmp.newFile("log4j.xml");
        // The XML declares a DOCTYPE and defines an appender under the name the runs use, with its
        // own "XML" layout. The check at the end shows that layout is kept while -lf sets the
        // file.
        Files.write(config.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                + "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n"
                + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
                + "  <appender name=\"mayo-commons-cli-log\" class=\"org.apache.log4j.FileAppender\">\n"
                + "    <param name=\"file\" value=\"xml-default.log\"/>\n"
                + "    <layout class=\"org.apache.log4j.PatternLayout\">\n"
                + "      <param name=\"ConversionPattern\" value=\"XML %c %m%n\"/>\n"
                + "    </layout>\n"
                + "  </appender>\n"
                + "</log4j:configuration>\n").getBytes("UTF-8"));
        File log = new File(tmp.getRoot(), "xml.log");
        // log4j reads this property as a URL, so the file is passed as a file URI.
        System.setProperty("log4j.configuration", config.toURI().toString());
        try {
            CommandOutput out = new CommandTestDriver(Hello.class).run("-c 2 -lf " + log + " Ann");

            assertEquals(out.stderr, 0, out.exitCode);
            assertTrue(read(log).contains("XML edu.fenmeno.cli.example.Hello Printing 3 command line entries"));
        } finally {
            // The property is cleared even when an assertion fails, so later tests use the default
            // configuration.
            System.clearProperty("log4j.configuration");
        }
    }

    @Test
    public void anAppenderWhoseNameExtendsTheLogAppendersNameIsNotTakenForIt() throws Exception {
        File config = tmp.newFile("log4j.properties");
        // Two appenders are defined: one with the exact name, and one whose name only starts with
        // it. The help must name the exact one's file, cli-main.log, and not cli-error.log.
        Files.write(config.toPath(), ("log4j.appender.mayo-commons-cli-log=org.apache.log4j.FileAppender\n"
                + "log4j.appender.mayo-commons-cli-log.File=cli-main.log\n"
                + "log4j.appender.mayo-commons-cli-log-error=org.apache.log4j.FileAppender\n"
                + "log4j.appender.mayo-commons-cli-log-error.File=cli-error.log\n").getBytes("UTF-8"));
        System.setProperty("log4j.configuration", config.toURI().toString());
        try {
            CommandOutput out = new CommandTestDriver(Hello.class).run("-h");

            assertEquals(out.stderr, 0, out.exitCode);
            assertTrue(out.stdout, out.stdout.contains("Generate the default log file 'cli-main.log'"));
        } finally {
            System.clearProperty("log4j.configuration");
        }
    }

    @Test
    public void aLeadingTildeInTheLogFileNameIsTheHomeDirectory() throws Exception {
        // This test writes into the real home directory. The nanoTime suffix keeps the name from
        // clashing with an existing file, and the finally block deletes it.
        String name = "cli-logging-test-" + System.nanoTime() + ".log";
        File log = new File(System.getProperty("user.home"), name);
        try {
            CommandOutput out = new CommandTestDriver(Hello.class).run("-c 2 -lf ~/" + name + " Ann");

            assertEquals(out.stderr, 0, out.exitCode);
            assertTrue(read(log).contains("Printing 3 command line entries"));
        } finally {
            detachLogFiles();
            log.delete();
        }
    }
}
