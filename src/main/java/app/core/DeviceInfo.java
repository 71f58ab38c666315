package app.core;

/**
 * The device's settings for the profile download.
 */
public class DeviceInfo {

    /**
     * @return 1 when the profiles must come from the app itself and nothing is downloaded, else 0
     */
    public int getOfflineMode() {
        // FORCE_OFFLINE is read on each call, so a later change takes effect.
        return SmsUtils.FORCE_OFFLINE ? 1 : 0;
    }
}
