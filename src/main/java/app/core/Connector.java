/*
 * Picks a connection class from the scheme of a URL-like string; open is the only method here that
 * builds anything, and the other open variants return null. The mode constants are bit flags, so
 * MODE_READ_WRITE equals MODE_READ | MODE_WRITE.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Connector {
    
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public static final int MODE_READ_WRITE = 3;
    
    public static CloseableConnection openConnection(String str, int mode, boolean y) {
        return null;
    }
    
    public static final java.io.InputStream openResource(Class cla, String str) {
        return AppContext.getResourceAsStream(str);
    }
    
    public static CloseableConnection open(String str) throws IOException {
        // One fixed string maps to the shared motion sensor session instead of a new object.
        if ("android://sensorinfo_JSR256_acceleration".equals(str)) {
            return MotionSensorSession.getInstance();
        } else if (str.startsWith("sms:") || str.startsWith("sms:".toUpperCase())) {
            return new SmsConnectionImpl(str);
        } else if (str.startsWith("http://")) {
            return new HttpConnection(str, MODE_READ_WRITE);
        } else if (str.startsWith("https://")) {
            return new HttpsConnection(str, MODE_READ_WRITE);
        } else if (str.startsWith("socket://")) {
            return new TcpSocket(str, MODE_READ_WRITE);
        }
        // Unrecognised schemes give null, so callers must check before use.
        return null;
    }

    public static DataInputStream openDataInputStream(String str) {
        return null;
    }

    public static DataOutputStream openDataOutputStream(String str) {
        return null;
    }

    public static InputStream openInputStream(String str) {
        return null;
    }

    public static OutputStream openOutputStream(String str) {
        return null;
    }

    public static CloseableConnection openConnectionForMode(String str, int mode) {
        return null;
    }

}
