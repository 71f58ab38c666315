/*
 * Sensor connection with opened, acquiring and closed states and both continuous and batched
 * reads. The state values 1, 2 and 4 are distinct single bits, so they can be combined in a mask;
 * MotionSensorSession moves between them in start, stop and close.
 */
package app.core;

public interface SensorSession extends CloseableConnection {
    public static int STATE_OPENED = 1;
    public static int STATE_ACQUIRING = 2;
    public static int STATE_CLOSED = 4;

    
    public abstract SensorChannel openConnection(SensorDescriptor sensordescriptor);

    public abstract void start(BatchListener batchlistener, int i);

    public abstract void startBatched(BatchListener batchlistener, int i, long l,
                                      boolean flag, boolean flag1, boolean flag2);

    public abstract Sample[] readBatch(int i, long l, boolean flag,
                                       boolean flag1, boolean flag2);

    public abstract Sample[] read(int i);

    public abstract SensorInfo getInfo();

    public abstract void stop();

    public abstract int getState();

}
