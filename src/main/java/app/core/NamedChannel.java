/*
 * Channel descriptor that keeps only its name; range count, accuracy and ranges are zero or null
 * and the data type is always 1.
 */
package app.core;

import java.io.InputStream;

public class NamedChannel implements SensorDescriptor {

    private String name;

    public NamedChannel(String name) {
        this.name = name;
    }

    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    /**
     * Same as the constructor: every call gives a new instance, and since equals is not
     * overridden, two descriptors with the same name compare equal only by identity.
     */
    public static SensorDescriptor create(String name) {
        return new NamedChannel(name);
    }

    public int getRangeCount() {
        return 0;
    }

    public Vector3[] getRanges() {
        return null;
    }

    public float getAccuracy() {
        return 0.0f;
    }

    public int getDataType() {
        return 1;
    }

    public Placeholder getDetails() {
        return new Placeholder();
    }

    public String getName() {
        return name;
    }

}
