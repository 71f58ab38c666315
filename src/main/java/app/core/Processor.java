/*
 * Callback given a session, one sample and a filter.
 */
package app.core;

public interface Processor {

    public abstract void process(SensorSession sensorsession, Sample sample,
                                 Filter filter);
}
