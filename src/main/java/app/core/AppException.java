package app.core;

import java.io.InputStream;

/**
 * Carries no message or cause.
 */
public class AppException extends Exception {

    public AppException() {
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

}
