package edu.fenmeno.cli;

/**
 * An exception that is thrown if there was invalid input.
 *
 */
public class InvalidDataException extends Exception {
    
    /**
     * Constucts the object.
     * @param message A string representing the error message.
     */
    public InvalidDataException(String message) {
        // The message is kept by Exception and returned by getMessage().
        super(message);
    }
}
