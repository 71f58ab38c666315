/*
 * Declares a stream connection over a socket that reports its remote and local address and port.
 * It reads and writes options as ints, with each option picked by one of the five byte constants
 * declared here.
 */
package app.core;

import java.net.SocketException;

public interface SocketConnection extends StreamConnection {

    public static final byte OPT_TCP_NODELAY = 0;

    public static final byte OPT_SO_LINGER = 1;

    public static final byte OPT_KEEP_ALIVE = 2;

    public static final byte OPT_RECEIVE_BUFFER = 3;

    public static final byte OPT_SEND_BUFFER = 4;

    public String getAddress();

    public String getLocalAddress();

    public int getLocalPort();

    public int getOption(byte b) throws SocketException;

    public int getPort();

    public void setOption(byte b, int i) throws SocketException;
}
