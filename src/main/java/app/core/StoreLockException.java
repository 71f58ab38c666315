package app.core;

import java.io.InputStream;

/**
 * Thrown to indicate that a requested record store operation could not
 * be completed because the record store is locked.
 */

public class StoreLockException extends StoreException {
    /**
     * Constructs a <code>StoreLockException</code> with no detail message.
     */

    public StoreLockException() {
    }

    /**
     * Constructs a <code>StoreLockException</code>.
     * The message is not kept.
     *
     * @param message the detail message
     */

    public StoreLockException(String message) {
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }
}
