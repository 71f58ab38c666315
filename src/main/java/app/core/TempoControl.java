/*
 * A control with per-type tempo bounds, a setTempo call and a stepping call that returns a long.
 */
package app.core;

public interface TempoControl extends Control {

    public abstract int getMinTempo(int type);

    public abstract int getMaxTempo(int type);

    public abstract long setTempoStep(int ftarget);

    public abstract int setTempo(long mm);
}
