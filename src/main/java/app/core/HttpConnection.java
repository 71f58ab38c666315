/*
 * Wraps the URLConnection that a URL string opens and serves the generic connection calls from it.
 * The constructor sets GET and input from the mode bits but sends nothing. The first stream or
 * response call makes the request. Output is switched on lazily in openOutputStream. Most getters
 * read the URL or response straight from the wrapped connection. The HTTP-only calls fall back to
 * fixed answers when the URL did not give an HttpURLConnection: port 0, method GET, code 200 and
 * message OK.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnection implements GenericConnection {

    /**
     * Used for every call. httpConnection is the same object cast to HttpURLConnection, or null
     * when the scheme gave some other connection type, for example a file URL.
     */
    URLConnection connection = null;
    HttpURLConnection httpConnection = null;

    public HttpConnection(String url, int mode) throws IOException {
        // openConnection does not contact the server. A malformed URL or unknown scheme throws
        // MalformedURLException here.
        connection = new URL(url).openConnection();
        if (connection instanceof HttpURLConnection) {
            httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
        }
        // bit 1: input, bit 2: output
        connection.setDoInput((mode & Connector.MODE_READ) != 0);
        // Output is turned on only when a body is written: with it on, Android sends a GET as a
        // POST.
    }

    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    @Override
    public DataInputStream openDataInput() throws IOException {
        return new DataInputStream(openInputStream());
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // The first call connects and sends the request. After that, request properties and the
        // method can no longer be changed.
        return connection.getInputStream();
    }

    @Override
    public DataOutputStream openDataOutput() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        // setDoOutput has to come before getOutputStream, which refuses to give a stream while
        // output is off. It also has to come before the connection is made.
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }

    @Override
    public void close() {
        // Only HTTP connections can be disconnected. For other URL types close does nothing, and
        // closing the streams is up to the caller.
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
    }

    @Override
    public long getDate() {
        return connection.getDate();
    }

    @Override
    public String getEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public String getFile() {
        return connection.getURL().getFile();
    }

    @Override
    public String getHeaderField(int n) {
        // On HttpURLConnection, index 0 is the status line. Past the last header the result is
        // null.
        return connection.getHeaderField(n);
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public long getHeaderFieldDate(String name, long def) {
        // def is returned when the header is absent or cannot be parsed as a date.
        return connection.getHeaderFieldDate(name, def);
    }

    @Override
    public int getHeaderFieldInt(String name, int def) {
        return connection.getHeaderFieldInt(name, def);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return connection.getHeaderFieldKey(n);
    }

    @Override
    public String getHost() {
        return connection.getURL().getHost();
    }

    @Override
    public long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public long getLength() {
        // getContentLength returns an int, -1 when the length is unknown, and it is widened to
        // long here.
        return connection.getContentLength();
    }

    @Override
    public int getPort() {
        return httpConnection != null ? httpConnection.getURL().getPort() : 0;
    }

    @Override
    public String getProtocol() {
        return connection.getURL().getProtocol();
    }

    @Override
    public String getQuery() {
        return connection.getURL().getQuery();
    }

    @Override
    public String getRef() {
        return connection.getURL().getRef();
    }

    @Override
    public String getRequestMethod() {
        return httpConnection != null ? httpConnection.getRequestMethod() : "GET";
    }

    @Override
    public String getRequestProperty(String key) {
        return connection.getRequestProperty(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        // Connects if needed and returns -1 when the reply is not valid HTTP. Non-HTTP connections
        // report 200 without making a request.
        return httpConnection != null ? httpConnection.getResponseCode() : HttpURLConnection.HTTP_OK;
    }

    @Override
    public String getResponseMessage() throws IOException {
        return httpConnection != null ? httpConnection.getResponseMessage() : "OK";
    }

    @Override
    public String getType() {
        return connection.getContentType();
    }

    @Override
    public String getURL() {
        return connection.getURL().toString();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // Ignored for non-HTTP connections. The platform throws ProtocolException for a method it
        // rejects or once the connection is made.
        if (httpConnection != null) {
            httpConnection.setRequestMethod(method);
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

}
