/*
 * Offers static logging calls by level. Each one ends in calling toString on the context, so a
 * null context throws NullPointerException. error goes through log.
 */
package app.core;

public final class Log {

    public static void error(Exception ex) {
        log("EXCEPTION", ex);
    }

    public static void info(String message, Object context) {
        context.toString();
    }

    public static void debug(String message, Object context) {
        context.toString();
    }

    public static void warn(String message, Object context) {
        context.toString();
    }

    public static void log(String message, Object context) {
        context.toString();
    }

}
