/*
 * Contract for a channel that attaches processors with filters, exposes its descriptor and
 * description, and can be released.
 */
package app.core;

public interface SensorChannel {

    void register(Processor proc, Filter thefilter);

    Filter[] getFilters(Processor proc);

    void unregisterAll(Processor proc);

    void unregister(Processor proc, Filter thefilter);

    SensorDescriptor getDescriptor();

    String getDescription();

    void release();
}
