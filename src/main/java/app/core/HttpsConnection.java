/*
 * Opens HTTPS connections after installing, for the whole process, a TLS socket factory and a
 * hostname verifier that both defer to the platform's own checks. The wrapped URLConnection then
 * serves the stream, header and URL calls in the same way as the plain HTTP wrapper. Output is
 * enabled only when a body stream is requested. Calls that need an HttpsURLConnection fall back to
 * port 0, GET, 200 and OK when the URL gave another connection type. getSecurityInfo is not
 * available through this class.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpsConnection implements SecureConnection {

    /**
     * Used for every call. httpsConnection is the same object cast, or null when the URL was not
     * https.
     */
    URLConnection connection = null;
    HttpsURLConnection httpsConnection = null;

    /**
     * Sets JVM-wide defaults, so every HttpsURLConnection created afterwards in the process uses
     * this trust manager and verifier, not only this one. It runs on every construction and
     * installs equivalent objects each time.
     */
    private static void configureTrust() {
        try {
            // If getInstance or init fails, the error is printed and swallowed, and the previous
            // default socket factory stays in place. The hostname verifier below is still
            // installed.
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. Server certificates are
            // judged by PlatformTrustManager.
            context.init(null, new TrustManager[]{new PlatformTrustManager()}, new SecureRandom());
            // A default socket factory is read when an HttpsURLConnection is created. That is why
            // configureTrust runs before openConnection in the constructor.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The argument is built before the setter runs, so on the first call the new verifier
        // wraps the platform verifier that was in place, not itself.
        HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());
    }

    boolean debugEnabled = false;

    /**
     * Nothing is sent yet. A URL with a non-https scheme opens some other connection type, and
     * httpsConnection stays null.
     */
    public HttpsConnection(String url, int mode) throws IOException {
        configureTrust();
        connection = new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            httpsConnection = (HttpsURLConnection) connection;
        }
        // bit 1: input, bit 2: output
        connection.setDoInput((mode & Connector.MODE_READ) != 0);
        // Unlike HttpConnection, the request method is left at the platform default here. Output
        // is turned on only when a body is written: with it on, Android sends a GET as a POST.
        if (debugEnabled && httpsConnection == null) {
        }
    }

    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    @Override
    public DataInputStream openDataInput() throws IOException {
        if (debugEnabled) {
        }
        return new DataInputStream(openInputStream());
    }

    @Override
    public InputStream openInputStream() throws IOException {
        if (debugEnabled) {
        }
        return connection.getInputStream();
    }

    @Override
    public DataOutputStream openDataOutput() throws IOException {
        if (debugEnabled) {
        }
        return new DataOutputStream(openOutputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        if (debugEnabled) {
        }
        // Output has to be on before getOutputStream is called and before the connection is made.
        // Otherwise getOutputStream refuses to give a stream.
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }

    @Override
    public SecurityInfo getSecurityInfo() {
        if (debugEnabled) {
        }
        // Always throws UnsupportedOperationException, so callers get no certificate or cipher
        // details from this class.
        throw new UnsupportedOperationException("getSecurityInfo ::: Not supported yet.");
    }

    @Override
    public void close() {
        // Only an HTTPS connection is disconnected. For any other type this does nothing.
        if (httpsConnection != null) {
            if (debugEnabled) {
            }
            httpsConnection.disconnect();
        }
    }

    @Override
    public long getDate() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getDate()::" + connection.getDate();
        }
        return connection.getDate();
    }

    @Override
    public String getEncoding() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getEncoding:::" + connection.getContentEncoding();
        }
        return connection.getContentEncoding();
    }

    @Override
    public long getExpiration() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getExpiration::" + connection.getExpiration();
        }
        return connection.getExpiration();
    }

    @Override
    public String getFile() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getFile:::" + connection.getURL().getFile();
        }
        return connection.getURL().getFile();
    }

    @Override
    public String getHeaderField(int n) {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getHeaderField" + connection.getHeaderField(n);
        }
        return connection.getHeaderField(n);
    }

    @Override
    public String getHeaderField(String name) {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getHeaderField:::" + connection.getHeaderField(name);
        }
        return connection.getHeaderField(name);
    }

    @Override
    public long getHeaderFieldDate(String name, long def) {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getHeaderFieldDate::" + connection.getHeaderFieldDate(name, def);
        }
        // def comes back when the header is missing or is not a parsable date.
        return connection.getHeaderFieldDate(name, def);
    }

    @Override
    public int getHeaderFieldInt(String name, int def) {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getHeaderFieldInt:::" + connection.getHeaderFieldInt(name, def);
        }
        return connection.getHeaderFieldInt(name, def);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getHeaderFieldKey:::" + connection.getHeaderFieldKey(n);
        }
        return connection.getHeaderFieldKey(n);
    }

    @Override
    public String getHost() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getHost::::" + connection.getURL().getHost();
        }
        return connection.getURL().getHost();
    }

    @Override
    public long getLastModified() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getLastModified::" + connection.getLastModified();
        }
        return connection.getLastModified();
    }

    @Override
    public long getLength() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getLength::::" + connection.getContentLength();
        }
        // The content length is an int, -1 when unknown, widened to long.
        return connection.getContentLength();
    }

    @Override
    public int getPort() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getPort::::" + ((httpsConnection != null) ? httpsConnection.getURL().getPort() : 0);
        }
        return ((httpsConnection != null) ? httpsConnection.getURL().getPort() : 0);
    }

    @Override
    public String getProtocol() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getProtocol::::" + connection.getURL().getProtocol();
        }
        return connection.getURL().getProtocol();
    }

    @Override
    public String getQuery() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getQuery:::" + connection.getURL().getQuery();
        }
        return connection.getURL().getQuery();
    }

    @Override
    public String getRef() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getRef::" + connection.getURL().getRef();
        }
        return connection.getURL().getRef();
    }

    @Override
    public String getRequestMethod() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getRequestMethod:::" + ((httpsConnection != null) ? httpsConnection.getRequestMethod() : "GET");
        }
        return ((httpsConnection != null) ? httpsConnection.getRequestMethod() : "GET");
    }

    @Override
    public String getRequestProperty(String key) {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getRequestProperty:::" + connection.getRequestProperty(key);
        }
        return connection.getRequestProperty(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getResponseCode::::" + ((httpsConnection != null) ? httpsConnection.getResponseCode() : HttpsURLConnection.HTTP_OK);
        }
        // Connects if needed and returns -1 for a reply that is not valid HTTP. Other connection
        // types report 200 without a request.
        return ((httpsConnection != null) ? httpsConnection.getResponseCode() : HttpsURLConnection.HTTP_OK);
    }

    @Override
    public String getResponseMessage() throws IOException {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getResponseMessage:::" + ((httpsConnection != null) ? httpsConnection.getResponseMessage() : "OK");
        }
        return ((httpsConnection != null) ? httpsConnection.getResponseMessage() : "OK");
    }

    @Override
    public String getType() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getType" + connection.getContentType();
        }
        return connection.getContentType();
    }

    @Override
    public String getURL() {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.getURL::" + connection.getURL().toString();
        }
        return connection.getURL().toString();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // Ignored when the connection is not HTTPS. The platform throws ProtocolException for a
        // rejected method or after connecting.
        if (httpsConnection != null) {
            if (debugEnabled) {
                String msg = "HttpsConnectionIml.setRequestMethod:::" + method;
            }
            httpsConnection.setRequestMethod(method);
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        if (debugEnabled) {
            String msg = "HttpsConnectionIml.setRequestProperty::::" + key + ":::" + value;
        }
        // Once the connection is made this is refused by the platform, so headers must be set
        // before any stream or response call.
        connection.setRequestProperty(key, value);
    }

}
