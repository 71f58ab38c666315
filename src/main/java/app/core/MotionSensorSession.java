package app.core;

import android.app.Service;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import java.io.InputStream;

/**
 * Single shared session over the Android accelerometer; the sensor manager and sample cache are
 * static, so all users see the same readings.
 */
public class MotionSensorSession implements SensorSession {
    private static CloseableConnection instance;
    private static SensorManager sensorManager;
    private SensorListener listener;
    private int state;
    private AxisSensorListener internalListener;
    public static Sample[] sampleCache;

    /**
     * Only getInstance calls this; it needs the application context set beforehand or it fails at
     * once.
     */
    private MotionSensorSession() {
        if (AppContext.getContext() == null)
            throw new RuntimeException("Utils.context is null, can't init motion sensor");
        sensorManager = (android.hardware.SensorManager) AppContext.getContext().getSystemService(Service.SENSOR_SERVICE);
        state = STATE_OPENED;
    }

    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    /**
     * Registers a cache-filling listener once, then blocks the calling thread until the cache
     * fills.
     */
    private void ensureSamples() {
        if (internalListener == null) {
            internalListener = new AxisSensorListener(null);
            sensorManager.registerListener(internalListener, android.hardware.SensorManager.SENSOR_ACCELEROMETER, android.hardware.SensorManager.SENSOR_DELAY_GAME);
        }
        // Wait up to about one second for the listener to fill the cache.
        for (int i = 0; sampleCache == null && i < 100; ++i) {
            // 100 tries at 10 ms each caps the wait near one second; an interrupt ends the wait and
            // stays set for the caller.
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // With no sensor data yet, readers get three zero samples rather than null, in x, y, z
        // order.
        if (sampleCache == null) {
            sampleCache = new Sample[]{
                    new SampleData(0f, "axis_x"),
                    new SampleData(0f, "axis_y"),
                    new SampleData(0f, "axis_z")
            };
        }
    }


    /**
     * Lazy creation without locking, so two threads calling at once could each build a session.
     */
    public static CloseableConnection getInstance() {
        if (instance == null) instance = new MotionSensorSession();
        return instance;
    }

    public SensorChannel openConnection(SensorDescriptor sensordescriptor) {
        return new ChannelConnection(sensordescriptor);
    }

    /**
     * The int argument is ignored; each call unregisters the listener of the call before.
     */
    public void start(BatchListener batchlistener, int i) {
        if (listener != null)
            sensorManager.unregisterListener(listener);
        listener = new AxisSensorListener(batchlistener);
        sensorManager.registerListener(listener, android.hardware.SensorManager.SENSOR_ACCELEROMETER, android.hardware.SensorManager.SENSOR_DELAY_GAME);
        state = STATE_ACQUIRING;
    }

    /**
     * Same as start; the batching arguments have no effect here.
     */
    public void startBatched(BatchListener batchlistener, int i, long l,
                             boolean flag, boolean flag1, boolean flag2) {
        if (listener != null)
            sensorManager.unregisterListener(listener);
        listener = new AxisSensorListener(batchlistener);
        sensorManager.registerListener(listener, android.hardware.SensorManager.SENSOR_ACCELEROMETER, android.hardware.SensorManager.SENSOR_DELAY_GAME);
        state = STATE_ACQUIRING;
    }

    public Sample[] readBatch(int i, long l, boolean flag, boolean flag1,
                              boolean flag2) {
        ensureSamples();
        return sampleCache;
    }

    public Sample[] read(int i) {
        ensureSamples();
        return sampleCache;
    }

    /**
     * Sets the closed state only; the listener stays registered until stop is called.
     */
    public void close() {
        state = STATE_CLOSED;
    }

    public SensorInfo getInfo() {
        return new AccelerometerInfo();
    }

    /**
     * Unregisters the listener from start and the one ensureSamples registered; the next read
     * registers that one again.
     */
    public void stop() {
        sensorManager.unregisterListener(listener);
        if (internalListener != null) {
            sensorManager.unregisterListener(internalListener);
            internalListener = null;
        }
        state = STATE_OPENED;
    }

    public int getState() {
        return state;
    }
}
