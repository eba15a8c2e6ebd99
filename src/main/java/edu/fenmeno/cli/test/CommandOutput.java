package edu.fenmeno.cli.test;

/**
 * Captures the output that resulted from executing a {@link CommandTestDriver}.
 *
 */
public class CommandOutput {
   /**
    * All three fields are unset until CommandTestDriver.run fills them.
    */
   public String stdout;
   public String stderr;
   public int exitCode;
}
