package app.core;

import java.io.IOException;

/**
 * getMessage returns the message given, or null from the constructor without one.
 */
public class ResourceException extends IOException {

    public ResourceException() {
    }

    public ResourceException(String x) {
        super(x);
    }

    /**
     * Resource lookup by name through AppContext; the class argument is unused.
     */
    public static final java.io.InputStream openResource(Class cla, String str) {
        return AppContext.getResourceAsStream(str);
    }

}
