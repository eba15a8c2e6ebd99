package edu.fenmeno.cli.util;

import edu.fenmeno.cli.InvalidCharactersException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringJoiner;

/**
 * String helpers for the help and error texts.
 *
 */
public class StringUtils
{
   /**
    * Checks that the script name and every argument hold ASCII characters only.
    *
    * @param scriptName the name of the script that runs the command
    * @param cmdArgs the command line arguments
    * @throws InvalidCharactersException naming the first value that holds a non-ASCII character
    */
   public static void validateASCII(String scriptName, String[] cmdArgs) throws InvalidCharactersException
   {
      validateASCII("script name", scriptName);
      for (String arg : cmdArgs)
      {
         validateASCII("argument", arg);
      }
   }

   private static void validateASCII(String what, String value) throws InvalidCharactersException
   {
      for (int i = 0; i < value.length(); i++)
      {
         if (value.charAt(i) > 127)
         {
            throw new InvalidCharactersException(String.format(
                  "The %s '%s' contains a non-ASCII character. Only ASCII characters are allowed.", what, value));
         }
      }
   }

   /**
    * Puts <code>level</code> tabs in front of every line of the text. The lines are joined with
    * {@link CLIConstants#NEW_LINE}, and a trailing line break is dropped.
    *
    * @param text the text to indent
    * @param level the number of tabs
    * @return the indented text
    */
   public static String indent(String text, int level) throws IOException
   {
      StringBuilder prefix = new StringBuilder();
      for (int i = 0; i < level; i++)
      {
         prefix.append(CLIConstants.TAB);
      }

      StringJoiner lines = new StringJoiner(CLIConstants.NEW_LINE);
      BufferedReader reader = new BufferedReader(new StringReader(text));
      String line;
      while ((line = reader.readLine()) != null)
      {
         lines.add(prefix + line);
      }
      return lines.toString();
   }

   /**
    * Breaks every line longer than <code>width</code> at spaces. The text's own line breaks are
    * kept, and a word longer than <code>width</code> stays whole.
    *
    * @param text the text to wrap
    * @param width the maximum line length
    * @return the wrapped text, its lines joined with {@link CLIConstants#NEW_LINE}
    */
   public static String wrap(String text, int width) throws IOException
   {
      StringJoiner lines = new StringJoiner(CLIConstants.NEW_LINE);
      BufferedReader reader = new BufferedReader(new StringReader(text));
      String line;
      while ((line = reader.readLine()) != null)
      {
         while (line.length() > width)
         {
            int breakAt = line.lastIndexOf(' ', width);
            if (breakAt <= 0)
            {
               breakAt = line.indexOf(' ', width);
            }
            if (breakAt <= 0)
            {
               break;
            }
            lines.add(line.substring(0, breakAt));
            line = line.substring(breakAt + 1);
         }
         lines.add(line);
      }
      return lines.toString();
   }
}
