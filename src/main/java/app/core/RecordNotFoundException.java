package app.core;

import java.io.InputStream;

/**
 * Thrown when trying to reference a nonexistent record in a record store.
 */

public class RecordNotFoundException extends StoreException {
    /**
     * Constructs a <code>RecordNotFoundException</code> with no detail message.
     */

    public RecordNotFoundException() {
    }

    /**
     * Constructs a <code>RecordNotFoundException</code>.
     * The message is not kept.
     *
     * @param message the detail message
     */

    public RecordNotFoundException(String message) {
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        // The Class argument is not used; lookup goes through AppContext by name only.
        return AppContext.getResourceAsStream(s);
    }
}
