/*
 * A control that sets and reads an int volume level and a mute flag.
 */
package app.core;

public interface VolumeControl extends Control {

    public abstract int setLevel(int i);

    public abstract int getLevel();

    public abstract boolean isMuted();

    public abstract void setMuted(boolean b);
}
