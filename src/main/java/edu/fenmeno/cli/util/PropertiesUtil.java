package edu.fenmeno.cli.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Utilities to assist with Properties files.
 *
 */
public class PropertiesUtil
{
   /**
    * Loads the properties from the specified properties file on the classpath.
    * 
    * @param classpathLocation the fully-qualified path to the properties file to load
    * @return the parsed properties file
    * @throws IOException if properties file cannot be found or read
    */
   public static Properties loadProps(String classpathLocation) throws IOException
   {
       Properties props = new Properties();
       // Uses the system class loader, so the path takes no leading slash. Resources visible only
       // to another class loader are not found.
       InputStream inStream = ClassLoader.getSystemClassLoader().getResourceAsStream(classpathLocation);

       if (inStream != null)
       {
           try (inStream)
           {
               props.load(inStream);
           }
       }
       else
       {
           // FileNotFoundException is an IOException, which keeps the declared signature.
           throw new FileNotFoundException(String.format("Could not find %s on classpath", classpathLocation));
       }

       return props;
   }

   /** 
    * Copy the values from a resource bundle into a Properties object.
    * 
    * @param bundle a resource bundle
    * @return a properties containing the same values as the resource bundle
    */
   public static Properties loadPropsFromResourceBundle(ResourceBundle bundle)
   {
       Properties props = new Properties();

       // keySet also includes keys from parent bundles, so fallback-locale values are copied too.
       for (String key : bundle.keySet())
       {
           // getString throws ClassCastException for any value that is not a String.
           String val = bundle.getString(key);
           props.put(key, val);
       }

       return props;
   }

   /**
    * Merge multiple Properties objects into a single properties object.
    * 
    * @param props one or more properties
    * @return a single Properties object that contains all of the keys and values from the specified properties objects.
    */
   public static Properties mergeProperties(Properties... props)
   {
       Properties merged = new Properties();
       // With no arguments the result is empty. Later arguments win: a key in props[1] overwrites
       // the same key from props[0].
       for ( Properties p : props )
       {
           // stringPropertyNames includes each object's defaults and skips entries whose key or
           // value is not a String.
           for ( String name : p.stringPropertyNames() )
           {
               String value = p.getProperty( name );
               merged.setProperty( name,  value );
           }
       }
       return merged;
   }

    /**
     * Get the {@link ResourceBundle} for a given class, named "cli." followed by the class's simple name.
     *
     * @param pluginClassName the fully-qualified name of the class for which to obtain a resource bundle
     * @throws ClassNotFoundException if the class is not found
     */
    public static ResourceBundle getBundle(String pluginClassName) throws ClassNotFoundException {
        Class pluginClass = Class.forName(pluginClassName);
        // For example, a class com.x.Foo gives bundle base name cli.Foo, matching the
        // /cli/Foo.properties naming used by CommandTestDriver.
        return ResourceBundle.getBundle( "cli." + pluginClass.getSimpleName(), Locale.getDefault());
    }
}
