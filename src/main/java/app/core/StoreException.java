package app.core;

import java.io.InputStream;

/**
 * Thrown to indicate a general exception occurred in a record store
 * operation.
 */

public class StoreException extends Exception {
    /**
     * Constructs a <code>StoreException</code> with no detail message.
     */

    public StoreException() {
    }

    /**
     * Constructs a <code>StoreException</code>.
     * The message is not kept.
     *
     * @param message the detail message
     */

    public StoreException(String message) {
    }

    /** Loads a resource through the application context. */
    public static InputStream getResourceAsStream(Class c, String s) {
        // Not final here, unlike the same helper in the subclasses.
        return AppContext.getResourceAsStream(s);
    }
}
