// Stand-in for the maker's engine: the error of reading a saved state.
package com.welronix.system.saving;

/** A saved state could not be read: missing, damaged, short, or read in another order. */
public class StateSaverException extends Exception {
    public StateSaverException(String message) {
        super(message);
    }

    public StateSaverException(String message, Throwable cause) {
        super(message, cause);
    }
}
