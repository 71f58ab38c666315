package app.core;

/**
 * Supplies a stream connection.
 */
public interface StreamProvider extends BaseConnection {

    public StreamConnection getConnection();

}
