package edu.fenmeno.cli;

/**
 * An exception that is thrown if the input contains invalid characters.
 *
 */
public class InvalidCharactersException extends Exception {
    
    /**
     * Constucts the object.
     * @param message A string representing the error message.
     */
    public InvalidCharactersException(String message) {
        // The message is kept by Exception and returned by getMessage().
        super(message);
    }
}
