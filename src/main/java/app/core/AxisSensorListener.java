/*
 * Turns each three-value sensor reading into three samples labelled axis_x, axis_y and axis_z. It
 * stores them in the shared static MotionSensorSession.sampleCache and hands the same array to the
 * batch listener given at construction. Accuracy changes are ignored.
 */
package app.core;

import android.hardware.SensorListener;

import java.io.InputStream;

class AxisSensorListener implements SensorListener {

    private BatchListener sink;

    public AxisSensorListener(BatchListener listener) {
        this.sink = listener;
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(int id, float[] values) {

        // A new array replaces the cache reference on every event. The values argument must hold
        // at least three elements, or indexing throws.
        MotionSensorSession.sampleCache = new Sample[]{
                new SampleData(values[0], "axis_x"),
                new SampleData(values[1], "axis_y"),
                new SampleData(values[2], "axis_z")};


        // With a null sink the cache is still updated.
        if (sink != null)
            sink.onBatch(null, MotionSensorSession.sampleCache, false);

    }

}
