package edu.fenmeno.cli.test;

import edu.fenmeno.cli.CommandLineApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.cli.ParseException;

/**
 * Facilitates easily running a command class within source level
 * automated tests such as JUnit.
 *
 */
public class CommandTestDriver {
   
   /** Property key used to look up the command name in properties file of corresponding plug-in. */
   private static final String COMMAND_NAME_PROP = "command.name";

   /** The command class to run. */
   private Class commandClass;
   
   /** The name of the script that runs the driver's <code>commandClass</code> */
   private String scriptName;

   /**
    * Creates a new instance. 
    * 
    * @param commandClass the command to test
    * @throws IOException if the command's properties file cannot be read
    * @throws ParseException if the properties file is not formed properly
    */
   public CommandTestDriver(Class commandClass) throws IOException, ParseException { 
      this.commandClass = commandClass;
      // The script name is looked up once here, so a missing or malformed properties file fails at
      // construction rather than on a later run.
      this.scriptName = lookupScriptName();
   }
   
   /** Look up the script name in the plug-in's properties file corresponding to the plug-in class. */
   private String lookupScriptName() throws IOException, ParseException {
      // The leading slash resolves against the classpath root. For example, a class named Foo maps
      // to /cli/Foo.properties.
      String classpathLocation = String.format("/cli/%s.properties", commandClass.getSimpleName());
      InputStream inStream = CommandTestDriver.class.getResourceAsStream(classpathLocation);
      
      // getResourceAsStream returns null rather than throwing when the resource is absent, so this
      // check is the only missing-file signal.
      if (inStream == null) {
         throw new FileNotFoundException(String.format("Could not find properties file for command: %s", commandClass.getName()));
      }
      
      Properties props = new Properties();
      try (inStream) {
         props.load(inStream);
      }
      
      // This is checked explicitly because getProperty would otherwise return null and the command
      // would run with no script name.
      if (! props.containsKey(COMMAND_NAME_PROP)) {
         throw new ParseException(String.format("Properties file for command %s did not contain property %s", commandClass.getName(), COMMAND_NAME_PROP));
      }
      
      return props.getProperty(COMMAND_NAME_PROP);
   }
   
   /**
    * Run the command.
    * 
    * @param commandLine the command line arguments used to run the driver's command class
    * @return a {@link CommandOutput} object that captures the commandLine output & exit code
    * @throws UnsupportedEncodingException if problem occurs capturing system.out/err and converting it to a string
    */
   public CommandOutput run(String commandLine) throws UnsupportedEncodingException {
      // Splits on runs of spaces only. Quoted arguments containing spaces are broken apart, tabs
      // are not separators, and a leading space yields an empty first argument. Pass an array for
      // those cases.
      return run(commandLine.split(" +"));
   }
   
   /**
    * Run the command.
    * 
    * @param args the command line arguments used to run the driver's command class
    * @return a {@link CommandOutput} object that captures the running commandLine's stdout, stderr, and exit code
    * @throws UnsupportedEncodingException if problem occurs capturing system.out/err and converting it to a string
    */
   public CommandOutput run(String[] args) throws UnsupportedEncodingException {
      CommandLineApp cmdLineApp = new CommandLineApp();
      // Capture must start before runApplication so that everything the command prints lands in
      // the returned strings.
      cmdLineApp.captureSystemOutAndErrorToStrings();
      int exitCode = cmdLineApp.runApplication(commandClass.getName(), scriptName, args);
      
      CommandOutput output = new CommandOutput();
      output.stdout = cmdLineApp.getSystemOutMessages();
      output.stderr = cmdLineApp.getSystemErrorMessages();
      output.exitCode = exitCode;
      
      return output;
   }
}
