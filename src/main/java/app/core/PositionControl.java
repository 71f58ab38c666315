/*
 * A control that sets and reads a long offset; DEFAULT_OFFSET is zero.
 */
package app.core;

public interface PositionControl extends Control {

    public abstract void setOffset(long offset);

    public abstract long getOffset();

    static final long DEFAULT_OFFSET = 0;
}
