/*
 * Static sensor lookup: only type "acceleration" finds anything, a new AccelerometerInfo each
 * time, and any other type, null included, gives null rather than an empty array.
 */
package app.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class SensorRegistry {

    /**
     * One list shared by all callers; a listener added twice sits there twice, and each unregister
     * call removes only its first occurrence.
     */
    private static List registeredListeners = new ArrayList();

    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    public static void unregister( SensorInfoListener sensorinfolistener) {
        registeredListeners.remove(sensorinfolistener);
    }

    /**
     * The SensorInfo argument is not used; only the listener is stored.
     */
    public static void register( SensorInfoListener sensorinfolistener,  SensorInfo sensorinfo) {
        registeredListeners.add(sensorinfolistener);

    }

    public static void registerForType( SensorInfoListener sensorinfolistener,  String s) {
        registeredListeners.add(sensorinfolistener);
    }

    public static  SensorInfo[] findByType( String s) {
        if ("acceleration".equals(s)) return new SensorInfo[]{new AccelerometerInfo()};
        return null;
    }

    /**
     * A non-null contextType other than ambient, device or user throws IllegalArgumentException,
     * null skips the check, and the result depends on sensorType alone:
     * findSensors("acceleration", "user") still returns the accelerometer.
     */
    public static SensorInfo[]  findSensors( String sensorType,  String contextType) {
        if (contextType != null) {
            if (contextType.equals(SensorInfo.CONTEXT_TYPE_AMBIENT)) ;
            else if (contextType.equals(SensorInfo.CONTEXT_TYPE_DEVICE)) ;
            else if (contextType.equals(SensorInfo.CONTEXT_TYPE_USER)) ;
            else
                throw new IllegalArgumentException("findSensors: invalid contextType '"+contextType+"'");
        }

        return findByType(sensorType);
    }

}
