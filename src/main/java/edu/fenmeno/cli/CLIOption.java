package edu.fenmeno.cli;

import org.apache.commons.cli.Option;

/**
 * This class represents an option for an implemented command line interface.
 *
 */
public class CLIOption extends Option {
    
    /**
     * Starts false. The setter takes a primitive, so through these methods the getter never
     * unboxes null.
     */
    Boolean isHidden = false;
    
    /**
     * Constructor
     * 
     * @param opt
     *            The short representation of the option
     * @param description
     *            The description of the option
     * @throws IllegalArgumentException
     *             if there are any non valid Option characters in opt
     */
    public CLIOption( String opt, String description ) throws IllegalArgumentException {
        super(opt, description);
    }

    /**
     * Constructor
     * 
     * @param opt
     *            Short representation of the option
     * @param longOpt
     *            The long representation of the option
     * @param hasArg
     *            true if the Option has an argument value
     * @param description
     *            Description of the Option
     */
    public CLIOption( String opt, String longOpt, boolean hasArg, String description ) {
        super(opt, longOpt, hasArg, description);
    }
    
    /**
     * @param isHidden
     *            true if the option should be hidden
     */
    public void setIsHidden( boolean isHidden ) {
        this.isHidden = isHidden;
    }
    
    /**
     * @return true if the option is hidden
     */
    public boolean isHidden() {
        return this.isHidden;
    }
}
