/*
 * A control that sets and reads pitch in millisemitones, and reports its minimum and maximum
 * pitch.
 */
package app.core;

public interface PitchControl extends Control {

    public abstract int setPitch(int millisemitones);

    public abstract int getMinPitch();

    public abstract int getMaxPitch();

    public abstract int getPitch();
}
