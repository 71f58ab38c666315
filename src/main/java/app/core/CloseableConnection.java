/*
 * Common supertype for the connection types below, requiring only close.
 */
package app.core;

import java.io.IOException;

public interface CloseableConnection {

    void close() throws IOException;
    
}
