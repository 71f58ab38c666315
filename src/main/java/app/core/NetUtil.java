/*
 * Answers platform property and analytics queries with fixed results. isSupported is false,
 * getValue, getName and getNames are null, getLongValue is 0, and logEvent does nothing.
 * loadResource reads through AppContext.
 */
package app.core;

import java.io.InputStream;

public class NetUtil {

    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    public static boolean isSupported(String param) {
        return false;
    }

    public static String getValue(String param) {
        return null;
    }

    public static String getName(String param) {
        return null;
    }

    public static String[] getNames(boolean arg) {
        return null;
    }

    public static long getLongValue(String param, long defValue) {
        return 0;
    }

    public static void logEvent(String category, String event, String label) {
    }

}
