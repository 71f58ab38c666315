package app.core;

import java.io.InputStream;

/**
 * Thrown to indicate that the contents of a record store have become corrupted.
 */

public class StoreCorruptException extends StoreException {
    /**
     * Constructs a <code>StoreCorruptException</code> with no detail message.
     */

    public StoreCorruptException() {
    }

    /**
     * Constructs a <code>StoreCorruptException</code>.
     * The message is not kept.
     *
     * @param message the detail message
     */

    public StoreCorruptException(String message) {
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }
}
