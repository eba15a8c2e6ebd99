package edu.fenmeno.cli;

import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Plugin interface
 */
public interface CommandPlugin {
    /**
     * Initalize the plugin
     * @param properties values for the plugin.
     */
    void init(Properties properties) throws Exception;

    /**
     * Execute the plugin
     * @param line command line arguments
     * @param options definitions of arguments
     */
    void execute(CommandLine line, Options options) throws Exception;
}
