/*
 * Runnable that sends one GET to the configured server and discards the result. getResponseCode is
 * the call that performs the request and waits for the reply; the connection is then disconnected.
 * An unknown host is ignored silently, while any other exception is printed, so run never
 * propagates it.
 */
package app.core;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class ServerPinger implements Runnable {
    
    public static final java.io.InputStream openResource(Class cla, String str) {
        return AppContext.getResourceAsStream(str);
    }
    
    public void run() {
        try {
            final String serverUrl = SmsConfig.SERVER_URL;
            
            final HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(SmsConfig.CONNECT_TIMEOUT_MS);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            final String responseMessage = "response: " + connection.getResponseCode();
            connection.disconnect();
            
        } catch (UnknownHostException closeenough) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
