/*
 * Declares a closeable connection that can be read as a raw stream or as a data stream for typed
 * reads.
 */
package app.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends CloseableConnection {

    public DataInputStream openDataInput() throws IOException;

    public InputStream openInputStream() throws IOException;

}
