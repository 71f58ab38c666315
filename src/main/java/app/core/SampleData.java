/*
 * Sample holding one value and a channel name; MotionSensorSession fills its fallback cache with
 * three of these at zero.
 */
package app.core;

import java.io.InputStream;

public class SampleData implements Sample {

    private double value;
    private String name;

    /**
     * The float widens to double exactly; getIntValues later truncates toward zero, so 2.7 gives 2
     * and -2.7 gives -2.
     */
    public SampleData(float value, String name) {
        this.value = value;
        this.name = name;
    }

    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    public SensorDescriptor getChannel() {
        return NamedChannel.create(name);
    }

    public long getTimestamp(int i) {
        return 0;
    }

    public float getValue(int i) {
        return 0;
    }

    public double[] getValues() {
        return new double[]{value};
    }

    public int[] getIntValues() {
        return new int[]{(int) value};
    }

    public Object[] getObjects() {
        return null;
    }

    public boolean isValid(int i) {
        return false;
    }


}
