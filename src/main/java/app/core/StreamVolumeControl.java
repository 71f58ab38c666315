/*
 * Controls the device's music stream volume for AudioPlayer through AudioManager, in stream index
 * units. setLevel steps one index at a time toward the target and stops early when a step changes
 * nothing; the AppHost.volumeLocked flag suppresses the steps.
 */
package app.core;

import android.media.AudioManager;

import java.io.InputStream;

final class StreamVolumeControl
        implements VolumeControl {

    AudioManager audioManager;

    public StreamVolumeControl(Object audioService) {
        audioManager = (AudioManager) audioService;
    }

    public final static InputStream openResource(Class resourceClass, String resourceName) {
        return AppContext.getResourceAsStream(resourceName);
    }
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    public int setLevel(int level) {
        int oldLevel = getLevel();
        int newLevel = oldLevel;

        // step the volume until the target is reached or it stops changing
        if (level < oldLevel) {
            // Example: from 4 to target 7, the loop raises the level to 5, 6 and 7 and returns 7;
            // a target of 20 stops at the stream maximum, where a step first leaves the level
            // unchanged, and returns that maximum.
            while (level < newLevel) {
                if (!AppHost.volumeLocked) {
                    audioManager.adjustStreamVolume(STREAM_TYPE, AudioManager.ADJUST_LOWER, 0);
                }
                if (newLevel == getLevel()) {
                    return newLevel;
                }
                newLevel = getLevel();
            }
        } else if (level > oldLevel) {
            while (level > newLevel) {
                if (!AppHost.volumeLocked) {
                    // Flag 0 asks AudioManager to show no volume panel and play no sound for the
                    // step.
                    audioManager.adjustStreamVolume(STREAM_TYPE, AudioManager.ADJUST_RAISE, 0);
                }
                if (newLevel == getLevel()) {
                    return newLevel;
                }
                newLevel = getLevel();
            }
        }
        // When the target equals the current level, neither loop runs and that level comes back
        // unchanged.
        return newLevel;
    }

    public int getLevel() {
        return audioManager.getStreamVolume(STREAM_TYPE);
    }

    public boolean isMuted() {
        return audioManager.isStreamMute(STREAM_TYPE);
    }

    public void setMuted(boolean mute) {
        audioManager.setStreamMute(STREAM_TYPE, mute);
    }
}
