/*
 * Stand-in for SAGE's own client, which no package registry serves. It only keeps the global
 * properties that SageUtil.setupSage hands it, so that commands run without SAGE.
 */
package edu.fenmeno.sage;

import java.util.Properties;

public class Usage {

    private static Properties properties = new Properties();

    public static void setProperties(Properties props) {
        properties = props;
    }
}
