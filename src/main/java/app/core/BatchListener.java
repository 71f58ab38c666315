/*
 * Callback handed a session, a sample array and a flag.
 */
package app.core;

public interface BatchListener {

    public abstract void onBatch(SensorSession sensorsession,
                                 Sample[] samples, boolean flag);
}
