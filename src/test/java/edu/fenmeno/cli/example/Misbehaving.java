package edu.fenmeno.cli.example;

import edu.fenmeno.cli.CommandPlugin;

import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * A command for the tests: it ends as its argument says, and its properties file draws warnings.
 */
public class Misbehaving implements CommandPlugin {

    public void init(Properties properties) {
    }

    public void execute(CommandLine line, Options options) throws Exception {
        String outcome = line.getArgs()[0];
        if (outcome.equals("runtime")) {
            throw new IllegalStateException("the runtime failure");
        }
        if (outcome.equals("checked")) {
            throw new Exception("the checked failure");
        }
        System.out.println("done");
    }
}
