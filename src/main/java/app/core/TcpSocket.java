/*
 * Opens a plain TCP socket to the host and port named in a URL string and exposes it as a stream
 * connection. The constructor connects right away. The byte option codes are turned into
 * java.net.Socket calls, and the stream and address getters read the socket directly. close closes
 * the socket, which also ends both streams.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class TcpSocket implements SocketConnection {

    Socket socket;

    public TcpSocket(String url, int mode) throws IOException {
        String host;
        int port;
        int i = url.indexOf("://") + 3;
        int j = url.lastIndexOf(":") + 1;
        if (j <= i) {
            throw new IllegalArgumentException("no port in " + url);
        }
        host = url.substring(i, j - 1);
        // A non-numeric port throws NumberFormatException.
        port = Integer.parseInt(url.substring(j));
        // Resolves the host and connects now, blocking until done. Failures throw IOException, and
        // an unknown name throws UnknownHostException.
        socket = new Socket(host, port);
    }

    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    @Override
    public int getOption(byte option) throws SocketException {
        int v;
        switch (option) {
            case OPT_TCP_NODELAY:
                // Booleans come back as 1 or 0.
                v = socket.getTcpNoDelay() ? 1 : 0;
                break;
            case OPT_SO_LINGER:
                // Returns -1 when lingering is off, otherwise the linger time in seconds.
                v = socket.getSoLinger();
                break;
            case OPT_KEEP_ALIVE:
                v = socket.getKeepAlive() ? 1 : 0;
                break;
            case OPT_RECEIVE_BUFFER:
                v = socket.getReceiveBufferSize();
                break;
            case OPT_SEND_BUFFER:
                v = socket.getSendBufferSize();
                break;
            default:
                // An unknown code throws IllegalArgumentException, not SocketException.
                throw new IllegalArgumentException();
        }
        return v;
    }

    @Override
    public void setOption(byte option, int value) throws SocketException {
        switch (option) {
            case OPT_TCP_NODELAY:
                socket.setTcpNoDelay(value != 0);
                break;
            case OPT_SO_LINGER:
                // Any nonzero value turns lingering on for that many seconds, and 0 turns it off.
                // A negative value turns lingering on, and Socket rejects it with
                // IllegalArgumentException.
                socket.setSoLinger(value != 0, value);
                break;
            case OPT_KEEP_ALIVE:
                socket.setKeepAlive(value != 0);
                break;
            case OPT_RECEIVE_BUFFER:
                // Socket throws IllegalArgumentException for 0 or less. The size is a hint that
                // the platform may adjust.
                socket.setReceiveBufferSize(value);
                break;
            case OPT_SEND_BUFFER:
                socket.setSendBufferSize(value);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public DataInputStream openDataInput() throws IOException {
        return new DataInputStream(openInputStream());
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Each call returns the socket's own stream, and closing that stream closes the socket.
        return socket.getInputStream();
    }

    @Override
    public DataOutputStream openDataOutput() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    @Override
    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    @Override
    public String getAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    @Override
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public int getPort() {
        return socket.getPort();
    }

}
