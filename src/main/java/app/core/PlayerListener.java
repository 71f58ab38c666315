/*
 * A callback for player events, named by one of the string constants below and passed with
 * optional data. Each constant's value is its event name in camel case, except ERROR, whose value
 * is plain "error".
 */
package app.core;

public interface PlayerListener {
    
    public abstract void onPlayerEvent(SoundPlayer player, String event, Object eventData);
    
    public static final String CLOSED_EVENT = "closed";
    public static final String DEVICE_AVAILABLE_EVENT = "deviceAvailable";
    public static final String DEVICE_UNAVAILABLE_EVENT = "deviceUnavailable";
    public static final String DURATION_UPDATED_EVENT = "durationUpdated";
    public static final String END_OF_MEDIA_EVENT = "endOfMedia";
    public static final String ERROR = "error";
    public static final String STARTED_EVENT = "started";
    public static final String STOPPED_EVENT = "stopped";
    public static final String VOLUME_CHANGED_EVENT = "volumeChanged";
    
}
