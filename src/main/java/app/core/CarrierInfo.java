package app.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the operator profile of this device's carrier over HTTP, off the UI thread, and holds
 * the carrier record the profile names. TimeoutTask cancels a download that takes too long.
 */
public class CarrierInfo implements Runnable {

    private static CarrierInfo instance;

    final DeviceInfo device;
    /** The carrier's name and MNC list, from the downloaded profile. */
    private final SessionState carrier = new SessionState();
    private String url;
    private HttpURLConnection request;
    private String result;
    private volatile boolean downloading;
    boolean timedOut;
    boolean connected;

    public CarrierInfo(DeviceInfo device) {
        this.device = device;
        // Each new instance replaces the static one, so getInstance and getConnection give the
        // last one made.
        instance = this;
    }

    public static CarrierInfo getInstance() {
        return instance;
    }

    /**
     * @return the download in flight, for TimeoutTask
     */
    public static CarrierInfo getConnection() {
        return instance;
    }

    public void startDownload(String url) {
        this.url = url;
        // State is reset before the thread starts, so isDownloading is true as soon as this
        // returns.
        result = null;
        timedOut = false;
        downloading = true;
        new Thread(this).start();
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * @return true when the download failed, timed out or came back empty
     */
    public boolean useLocalProfiles() {
        // An answer of only whitespace counts as empty.
        return timedOut || result == null || result.trim().length() == 0;
    }

    /**
     * @return the XML text of the downloaded profile, or null
     */
    public String getResult() {
        return result;
    }

    public void setName(String name) {
        carrier.setName(name);
    }

    public void setMncList(ArrayList mncList) {
        carrier.setItems(mncList);
    }

    /** Stops the download in flight. */
    public void cancel() {
        // The field is read once into a local, because run may replace request meanwhile.
        HttpURLConnection r = request;
        if (r != null) {
            r.disconnect();
        }
    }

    public void run() {
        // The watchdog covers the connect and read limits added together.
        TimeoutTask.scheduleTimeout(SmsConfig.CONNECT_TIMEOUT_MS + SmsConfig.READ_TIMEOUT_MS);
        try {
            request = (HttpURLConnection) new URL(url).openConnection();
            request.setConnectTimeout(SmsConfig.CONNECT_TIMEOUT_MS);
            request.setReadTimeout(SmsConfig.READ_TIMEOUT_MS);
            connected = true;
            // An answer other than 200 leaves result null, so useLocalProfiles gives true.
            if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = request.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // A download that finishes after the timeout is dropped.
                result = timedOut ? null : out.toString("UTF-8");
            }
        } catch (Exception e) {
            SmsUtils.logDebug(e);
        } finally {
            // This runs on every path, so downloading always ends false.
            TimeoutTask.stop();
            connected = false;
            downloading = false;
        }
    }
}
