/*
 * Describes an accelerometer through fixed values: three channels named axis_x, axis_y and axis_z,
 * the device context, type "acceleration" and a constant URL, with no batching or continuous mode.
 * SensorRegistry.findByType hands out a new instance for the type "acceleration".
 */
package app.core;

import java.io.InputStream;

public class AccelerometerInfo implements SensorInfo {

    public static final String SENSOR_URL = "android://" +
            "sensorinfo_JSR256_acceleration";

    /**
     * Ignores the class argument and looks the name up through AppContext alone.
     */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    /**
     * Builds a new array and new descriptors on every call.
     */
    public SensorDescriptor[] getChannels() {
        return new SensorDescriptor[]{NamedChannel.create("axis_x"), NamedChannel.create("axis_y"), NamedChannel.create("axis_z")};
    }

    public String getCategory() {
        return CONTEXT_TYPE_DEVICE;
    }

    public int getDimensions() {
        return 1;
    }

    public String getSensorType() {
        return "acceleration";
    }

    public String[] getPropertyNames() {
        return new String[]{"propertyname"};
    }

    public int getMaxBufferSize() {
        return 256;
    }

    public boolean supportsBatching() {
        return false;
    }

    public String getDescription() {
        return "Motion Sensor android wrapper";
    }

    public boolean supportsContinuous() {
        return false;
    }

    public String getModel() {
        return "Motion Sensor android wrapper model";
    }

    public boolean isAvailable() {
        return true;
    }

    public String getUrl() {
        return SENSOR_URL;
    }

    /**
     * A null name throws NullPointerException; every other name, the one getPropertyNames lists
     * included, throws IllegalArgumentException.
     */
    public Object getProperty(String s) {
        if (s == null) throw new NullPointerException();
        throw new IllegalArgumentException();
    }

}
