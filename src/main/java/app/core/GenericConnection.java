package app.core;

import java.io.IOException;

/**
 * An HTTP connection: the request's parts and method, and the response's code and headers.
 */
public interface GenericConnection extends StreamConnection, ContentInfo {

    String getURL();

    String getProtocol();

    String getHost();

    String getFile();

    String getRef();

    String getQuery();

    int getPort();

    String getRequestMethod();

    /**
     * Declared to throw IOException, so callers must handle a refused change of method.
     */
    void setRequestMethod(String method) throws IOException;

    String getRequestProperty(String key);

    void setRequestProperty(String key, String value) throws IOException;

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    long getExpiration() throws IOException;

    long getDate() throws IOException;

    long getLastModified() throws IOException;

    String getHeaderField(String name) throws IOException;

    int getHeaderFieldInt(String name, int def) throws IOException;

    long getHeaderFieldDate(String name, long def) throws IOException;

    /**
     * The int overloads address headers by position rather than by name.
     */
    String getHeaderField(int n) throws IOException;

    String getHeaderFieldKey(int n) throws IOException;
}
