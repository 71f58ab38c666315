/*
 * The common interface of the audio players. It covers the lifecycle calls prefetch, start, stop,
 * deallocate and close, plus listener and control lookup, and seek takes microseconds. The state
 * constants rise from NONE 0 through CLOSED 100 and OPENED 200 to PREFETCHED 300 and STARTED 400,
 * so states can be compared with less-than; both players redeclare the same values.
 */
package app.core;

public interface SoundPlayer {

    public abstract void addListener(PlayerListener playerlistener);

    public abstract void close();

    public abstract void deallocate();

    public abstract String getContentType();

    public abstract long getDuration();

    public abstract long getMediaTime();

    public abstract int getState();

    public abstract void prefetch();

    public abstract void realize();

    public abstract void removeListener(PlayerListener playerlistener);

    public abstract long seek(long micros);

    public abstract void setLooping(int count);

    public abstract void start();

    public abstract void stop();

    public abstract Control getControl(String type);

    public abstract Control[] getControls();

    public static final int CLOSED = 100;
    public static final int OPENED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;
    public static final int NONE = 0;
    public static final long DURATION_UNKNOWN = -1;
}
