package edu.fenmeno.cli;

import org.apache.log4j.Logger;


/**
 * A plugin factory
 */
public class CommandPluginFactory {

    private static Logger sLogger = Logger.getLogger(CommandPluginFactory.class);

    /**
     * Load a plugin class
     * @param pluginClassName the fully qualified name of the class e.g. 'org.rdfhdt.hdt.tools.convert.HDTToNT'.
     * @return a new instance of the plugin class
     */
    public static CommandPlugin loadPlugin(String pluginClassName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        sLogger.info("Loading plugin: " + pluginClassName);
        // Resolved through this class's loader. Failure to find the class surfaces as
        // ClassNotFoundException.
        Class pluginClass = Class.forName(pluginClassName);
        // Needs an accessible no-argument constructor. A class not implementing CommandPlugin
        // fails here with ClassCastException.
        return (CommandPlugin) pluginClass.newInstance();
    }

}
