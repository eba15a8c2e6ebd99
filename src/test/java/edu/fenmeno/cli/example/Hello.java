/*
 * Serves as the example command. init keeps the command's merged properties, and execute turns the
 * parsed line into SAGE keys and values. It sorts them by key, logs how many there are, and prints
 * them as a Key/Value table. The table is laid out by TableFormatter with those properties, so a
 * gap set in the properties file changes the spacing of the output.
 */
package edu.fenmeno.cli.example;

import edu.fenmeno.cli.CommandPlugin;
import edu.fenmeno.cli.util.SageUtil;
import edu.fenmeno.cli.util.TableFormatter;

import java.util.Formatter;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

/**
 * The example command: prints its command line as SAGE sees it, as a table.
 */
public class Hello implements CommandPlugin {

    private static Logger sLogger = Logger.getLogger(Hello.class);

    private Properties properties;

    public void init(Properties properties) {
        this.properties = properties;
    }

    public void execute(CommandLine line, Options options) {
        // The TreeMap sorts the keys, so "ARG_..." rows come before "OPT_..." rows, because 'A'
        // sorts before 'O'.
        Map<String, Object> sageMap = new TreeMap<String, Object>(SageUtil.toSageMap(line));
        sLogger.info("Printing " + sageMap.size() + " command line entries");

        Object[][] rows = new Object[sageMap.size()][];
        int i = 0;
        for (Map.Entry<String, Object> entry : sageMap.entrySet()) {
            rows[i++] = new Object[] { entry.getKey(), entry.getValue() };
        }
        // flush makes sure the table has reached System.out before execute returns and the run's
        // output is read.
        Formatter formatter = new Formatter(System.out);
        new TableFormatter(properties).printTable(formatter, new String[] { "Key", "Value" }, rows);
        formatter.flush();
    }
}
