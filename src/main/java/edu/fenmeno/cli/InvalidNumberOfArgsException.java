package edu.fenmeno.cli;

/**
 * An exception that is thrown if the wrong number of arguments was given or defined.
 *
 */
public class InvalidNumberOfArgsException extends Exception {

    /** The arguments the user gave, or null when the exception only carries a message. */
    private String[] actualArgs;

    /**
     * Constucts the object.
     * @param message A string representing the error message.
     */
    public InvalidNumberOfArgsException(String message) {
        super(message);
    }

    /**
     * Constucts the object.
     * @param actualArgs The arguments specified by the user.
     */
    public InvalidNumberOfArgsException(String[] actualArgs) {
        super("Invalid number of argument values specified.");
        this.actualArgs = actualArgs;
    }

    /**
     * @return the arguments specified by the user, or null if none were given to the constructor
     */
    public String[] getActualArgs() {
        return actualArgs;
    }
}
