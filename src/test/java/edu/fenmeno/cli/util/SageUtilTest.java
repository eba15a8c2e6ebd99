/*
 * Checks how SageUtil.toSageMap names a parsed line. An option becomes OPT_ plus its short name. A
 * flag maps to "true", a single value maps to itself, and several values are joined with "|".
 * Stand-alone arguments become ARG_1, ARG_2 and so on, in the order given.
 */
package edu.fenmeno.cli.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.junit.Test;

public class SageUtilTest {

    @Test
    public void mapsOptionsAndArgumentsToSageKeys() throws Exception {
        Options options = new Options();
        options.addOption(new Option("f", "a flag"));
        options.addOption(new Option("c", true, "one value"));
        Option pair = new Option("p", "two values");
        pair.setArgs(2);
        options.addOption(pair);
        // -p takes exactly two values, "a" and "b", so "x" and "y" are left over as stand-alone
        // arguments.
        CommandLine line = new GnuParser().parse(options, new String[] { "-f", "-c", "3", "-p", "a", "b", "x", "y" });

        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("OPT_f", "true");
        expected.put("OPT_c", "3");
        expected.put("OPT_p", "a|b");
        expected.put("ARG_1", "x");
        expected.put("ARG_2", "y");
        assertEquals(expected, SageUtil.toSageMap(line));
    }
}
