package app.core;

import java.io.InputStream;

/**
 * Thrown when an operation cannot be completed because the record store is
 * full.
 */

public class StoreFullException extends StoreException {
    /**
     * Constructs a <code>StoreFullException</code> with no detail message.
     */

    public StoreFullException() {
    }

    /**
     * Constructs a <code>StoreFullException</code>.
     * The message is not kept.
     *
     * @param message the detail message
     */

    public StoreFullException(String message) {
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }
}
