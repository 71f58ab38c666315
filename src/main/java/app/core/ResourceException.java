package app.core;

import java.io.IOException;

/**
 * Both constructors drop the message, so getMessage returns null.
 */
public class ResourceException extends IOException {

    public ResourceException() {
    }

    public ResourceException(String x) {
    }

    /**
     * Resource lookup by name through AppContext; the class argument is unused.
     */
    public static final java.io.InputStream openResource(Class cla, String str) {
        return AppContext.getResourceAsStream(str);
    }

}
