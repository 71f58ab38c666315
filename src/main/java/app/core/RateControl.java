/*
 * A control that sets and reads an int playback rate and reports its minimum and maximum.
 */
package app.core;

public interface RateControl extends Control {

    public abstract int setRate(int millirate);

    public abstract int getRate();

    public abstract int getMaxRate();

    public abstract int getMinRate();
}
