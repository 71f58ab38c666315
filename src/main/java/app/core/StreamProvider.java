/*
 * Describes a closeable connection that hands out a stream connection through getConnection.
 */
package app.core;

public interface StreamProvider extends CloseableConnection {

    public StreamConnection getConnection();

}
