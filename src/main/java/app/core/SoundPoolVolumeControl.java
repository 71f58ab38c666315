/*
 * Sets and reads the device's music stream volume through AudioManager, so a change affects all
 * music playback, not one sound. Levels are AudioManager stream indices. setLevel moves toward the
 * target one step at a time, and the AppHost.volumeLocked flag suppresses those steps.
 */
package app.core;

import android.media.AudioManager;

import java.io.InputStream;

final class SoundPoolVolumeControl
        implements VolumeControl {

    public final static InputStream openResource(Class resourceClass, String resourceName) {
        return AppContext.getResourceAsStream(resourceName);
    }


    AudioManager audioManager;


    public SoundPoolVolumeControl(Object audioService) {

        audioManager = (AudioManager) audioService;

    }

    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    public int setLevel(int newLevel) {
        int currentLevel = getLevel();

        // step the volume until the target is reached or it stops changing
        if (newLevel < currentLevel) {
            // Example: from 5 to target 3, two lower steps give 4 and then 3, and 3 is returned.
            // If a step leaves the level unchanged, as when volumeLocked skips it or the stream is
            // already at 0, the current level is returned at once, so the loop cannot spin.
            while (newLevel < currentLevel) {
                if (!AppHost.volumeLocked) {
                    // Flag 0 asks AudioManager to show no volume panel and play no sound for the
                    // step.
                    audioManager.adjustStreamVolume(STREAM_TYPE, AudioManager.ADJUST_LOWER, 0);
                }
                if (currentLevel == getLevel()) {
                    return currentLevel;
                }
                currentLevel = getLevel();
            }
        }
        else if (newLevel > currentLevel) {
            while (newLevel > currentLevel) {
                if (!AppHost.volumeLocked) {
                    audioManager.adjustStreamVolume(STREAM_TYPE, AudioManager.ADJUST_RAISE, 0);
                }
                if (currentLevel == getLevel()) {
                    return currentLevel;
                }
                currentLevel = getLevel();
            }
        }
        // This is also reached directly when the target already equals the current level.
        return currentLevel;
    }

    public int getLevel() {
        return audioManager.getStreamVolume(STREAM_TYPE);
    }

    public boolean isMuted() {
        // Reads the mute state of the whole music stream, not of this player alone.
        return audioManager.isStreamMute(STREAM_TYPE);
    }

    public void setMuted(boolean mute) {
        audioManager.setStreamMute(STREAM_TYPE, mute);
    }

}
