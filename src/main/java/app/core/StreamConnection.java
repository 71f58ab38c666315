/*
 * Joins the input and output connections into one connection that can both read and write.
 */
package app.core;

public interface StreamConnection extends InputConnection, OutputConnection {
}
