/*
 * Declares a closeable connection that can be written as a raw stream or through a data stream for
 * typed writes.
 */
package app.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends CloseableConnection {

    public DataOutputStream openDataOutput() throws IOException;

    public OutputStream openOutputStream() throws IOException;

}
