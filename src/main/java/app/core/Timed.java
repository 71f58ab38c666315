/*
 * Anything that can report a time as a long.
 */
package app.core;

public interface Timed {

    public abstract long getTime();
}
