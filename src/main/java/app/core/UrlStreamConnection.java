/*
 * Offers a read-only GET connection. The constructor prepares the HttpURLConnection, and
 * openInputStream sends the request and returns a buffered body stream, or null on any failure.
 * The typed-input and both output methods always throw IOException. close disconnects and clears
 * the connection, so after close the object only returns null streams.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class UrlStreamConnection implements StreamConnection {

    HttpURLConnection urlConnection = null;

    public UrlStreamConnection(String url) {
        String msg = "url:" + url;
        // On any failure urlConnection stays null. openInputStream then returns null, and close
        // does nothing.
        try {
            // A non-HTTP URL makes the cast throw ClassCastException, which the general catch
            // prints.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
        } catch (UnknownHostException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    @Override
    public DataInputStream openDataInput() throws IOException {
        // Only openInputStream supplies data. Callers that need typed reads must wrap its result
        // themselves.
        throw new IOException();
    }

    @Override
    public InputStream openInputStream() {
        // Every failure becomes null rather than an exception, so callers must test the result.
        // This includes the NullPointerException from a null urlConnection and the IOException
        // that getInputStream throws for an HTTP error status such as 404.
        try {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            int nbv = 0;
            nbv += in.available();
            String msg = "available=" + nbv;
            return in;
        } catch (UnknownHostException ex) {
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public DataOutputStream openDataOutput() throws IOException {
        throw new IOException();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        throw new IOException();
    }

    @Override
    public void close() {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        // Clearing the field makes a second close a no-op and makes later openInputStream calls
        // return null.
        urlConnection = null;
    }

}
