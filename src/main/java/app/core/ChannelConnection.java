/*
 * Implements SensorChannel only as a holder for the descriptor passed in. Registering,
 * unregistering and releasing do nothing, and the filters and description come back null.
 */
package app.core;

import java.io.InputStream;

public class ChannelConnection implements SensorChannel {

    private SensorDescriptor descriptor;

    public ChannelConnection(SensorDescriptor rdescriptor) {
        descriptor = rdescriptor;
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    @Override
    public void register(Processor proc, Filter thefilter) {
    }

    @Override
    public void release() {
    }

    @Override
    public Filter[] getFilters(Processor proc) {
        // Null rather than an empty array, so callers must check before iterating.
        return null;
    }

    @Override
    public void unregister(Processor proc, Filter thefilter) {
    }

    @Override
    public void unregisterAll(Processor proc) {
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public SensorDescriptor getDescriptor() {
        // The same reference the constructor received, possibly null.
        return descriptor;
    }
}
