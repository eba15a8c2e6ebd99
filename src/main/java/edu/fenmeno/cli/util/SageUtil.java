package edu.fenmeno.cli.util;

import edu.fenmeno.sage.Usage;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.log4j.Logger;

/**
 * Assorted utility methods for interfacing with SAGE
 *
 */
public class SageUtil
{
    
    private static Logger sLogger = Logger.getLogger( SageUtil.class );

    public static void setupSage(Properties globalProperties) 
    {
        // Usage receives all global properties; the loop below only logs the SAGE ones.
        Usage.setProperties( globalProperties );
    
        sLogger.info("Sage settings from Global.properties:");
        
        for (Object key:  globalProperties.keySet()) 
        {
            // Only keys beginning with "SAGE" are logged. The cast assumes every key is a String.
            if (  ((String) key).startsWith( "SAGE" )) 
            {
                sLogger.info( "    " + key + " = " + globalProperties.getProperty( (String) key ) );     
            }
        }
    }
    
   /**
    * Convert a {@link CommandLine} to its equivalent {@link Map} of key:values
    * for easy consumption by SAGE.
    * <p>
    * I.e., map all options & arguments to the map, using the following
    * guidelines:
    * <ul>
    *   <li>an option's key is "OPT_" followed by the short option name; its value is "true"
    *       for a flag, the argument for a single-valued option, or the values joined by '|'</li>
    *   <li>an argument's key is "ARG_" followed by its 1-based position; its value is the argument</li>
    * </ul>
    * 
    * @param line the parsed command line
    * @return A map with CMdLine key/value pairs
    */
   @SuppressWarnings("incomplete-switch")
   public static Map<String, Object> toSageMap(CommandLine line)
   {
      Map<String, Object> m = new HashMap<String, Object>();

      for (Option opt : line.getOptions()) 
      {
         String key = "OPT_" + opt.getOpt();
         switch (opt.getArgs()) 
         {
             // -1 is the commons-cli value for an option whose argument count was never set. Both
             // it and 0 mean a flag that is present, so "true" is stored. -2 (unlimited values)
             // falls to the default branch.
             case -1:
             case 0:
             {
                 m.put(key, "true");
                 break;
             }
             case 1:
             {
                 // A single-valued option stores its value as a plain String.
                 m.put(key, line.getOptionValue(opt.getOpt()));
                 break;
             }
             default: 
             {
                  StringBuilder sb = new StringBuilder();
                  for (String value : line.getOptionValues( opt.getOpt() ) ) 
                  {
                      sb.append( value );
                      sb.append( '|' );
                  }
                
                  // Drops the trailing separator. For example, values a and b give "a|b".
                  sb.deleteCharAt( sb.length() - 1 );
                  m.put(key, sb.toString() );
             }
         }
      }

      String[] args = line.getArgs();
      // Positions are 1-based: args {x, y} give ARG_1=x and ARG_2=y.
      for (int i = 1; i <= args.length; i++)
      {
         String key = "ARG_" + Integer.toString(i);
         m.put(key, args[i - 1]);
      }

      return m;
   }
}
