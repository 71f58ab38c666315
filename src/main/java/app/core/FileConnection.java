/*
 * Declares a file handle that can be created, checked for existence, written through a data stream
 * and closed.
 */
package app.core;

import java.io.DataOutputStream;

public interface FileConnection {

    public void create();

    public void close();

    public boolean exists();

    public DataOutputStream openDataOutput();

}
