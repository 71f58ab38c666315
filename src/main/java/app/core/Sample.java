/*
 * One reading: its channel, values as doubles, ints or objects, and an indexed timestamp, value
 * and validity.
 */
package app.core;

public interface Sample {

    public abstract SensorDescriptor getChannel();

    public abstract long getTimestamp(int i);

    public abstract float getValue(int i);

    public abstract double[] getValues();

    public abstract int[] getIntValues();

    public abstract Object[] getObjects();

    public abstract boolean isValid(int i);
}
