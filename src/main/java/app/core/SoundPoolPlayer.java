/*
 * Plays short sounds through one SoundPool shared by every instance. The pool is created when the
 * class loads, with room for ten simultaneous streams on the music stream. Each player loads its
 * file from the app's files directory, keeps the returned soundId, and records the streamId of
 * each new playback; stop and the rate control act on that stream. Looping is only a flag read at
 * the next start, and the player reports no state, position or duration. The static release shuts
 * the pool down for all instances.
 */
package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.InputStream;

public class SoundPoolPlayer
        implements Controllable, SoundPlayer {

    public static final int CLOSED = 100;
    public static final int OPENED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;
    public static final int NONE = 0;
    public static final long DURATION_UNKNOWN = -1;
    public static int sInstanceCount = 0;
    public static int sMaxStreams = 10;
    public static int sQuality = 100;
    public static SoundPool sSoundPool;
    private static final int BUFFER_SIZE = (1024 * 4);
    private static final byte[] sBuffer = new byte[BUFFER_SIZE];

    static {
        // This runs once when the class loads, so every player shares one pool with these
        // settings.
        sSoundPool = new SoundPool(sMaxStreams, AudioManager.STREAM_MUSIC, sQuality);
    }


    public static boolean disabled = false;

    public static boolean needsReset = false;
    public int state = NONE;

    /**
     * Zero means no sound is loaded; close and deallocate reset it to zero, and start then plays
     * nothing.
     */
    public int soundId = 0;
    /**
     * This is the stream of the latest start, and 0 when play threw or nothing has started yet.
     */
    public int streamId = 0;

    /**
     * The last rate set through SoundPoolRateControl, kept in its int scale; for example, 150000
     * means one and a half times normal speed.
     */
    public float rate = 0.0F;

    protected boolean looping = false;
    private String fileName;


    protected SoundPoolPlayer(String filePath, InputStream is) {
        fileName = filePath;

        // SoundPool.load is asynchronous: it returns the soundId at once while decoding goes on in
        // the background.
        soundId = sSoundPool.load(AppContext.getContext().getFilesDir() + "/" + filePath, 1);
    }

    public final static InputStream openResource(Class resourceClass, String resourceName) {
        return AppContext.getResourceAsStream(resourceName);
    }

    /**
     * Deletes every ".tmp" file in the app's private files directory; an exception ends the loop
     * and is only printed.
     */
    public static void cleanTempFiles(Context context) {
        try {
            String tempFileName;
            String[] files = context.fileList();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String msg = "file found: " + files[i];

                    tempFileName = files[i];
                    if (tempFileName != null && tempFileName.endsWith(".tmp")) {
                        boolean deleted;
                        deleted = context.deleteFile(tempFileName);
                        if (deleted) {
                            msg = "Cleaning temp file " + tempFileName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            String msg = "Error while cleaning temp files: " + e;
            e.printStackTrace();
        }
    }

    /**
     * Call this only when no player will be used again: the field is left null and never
     * recreated, so later pool calls from any instance throw.
     */
    public static void release() {
        sSoundPool.release();
        sSoundPool = null;
    }



    public void addListener(PlayerListener playerlistener) {
    }

    /**
     * Only the flag changes. Count 0 or 1 plays once and any other count loops without end, but a
     * stream that is already playing keeps its loop mode until the next start.
     */
    public void setLooping(int count) {
        // an already looping player ignores further loop counts outside 0..1
        if (looping && !(count <= 1 && count >= 0)) {
        } else if (count <= 1 && count >= 0) {
            looping = false;
        } else {
            looping = true;
        }
    }

    public Control getControl(String type) {

        if ("VolumeControl".equals(type)) {
            return new SoundPoolVolumeControl(AppContext.getContext().getSystemService(Context.AUDIO_SERVICE));
        } else if ("RateControl".equals(type)) {
            // The same player is passed as both owner and target, so rate changes apply to its
            // current streamId.
            return new SoundPoolRateControl(this, this);
        } else {
            return null;
        }
    }

    public long seek(final long micros) {
        return 0;
    }

    public void removeListener(PlayerListener playerlistener) {
    }

    public void close() {
        try {
            looping = false;
            // Unloading frees the sound in the shared pool and zeroes soundId, so start does
            // nothing afterwards, and the backing file is deleted as well.
            sSoundPool.unload(soundId);
            soundId = 0;

            AppContext.getContext().deleteFile(fileName);
            if (AppContext.debug) {
                String msg = "Deleted temp file " + fileName;
            }
        } catch (Exception e) {
            if (AppContext.debug) {
            }
        }
    }


    public Control[] getControls() {
        // Two new controls are built on each call, volume first and rate second.
        Control[] controls = new Control[2];
        controls[0] = getControl("VolumeControl");
        controls[1] = getControl("RateControl");

        return controls;
    }

    public void realize() {
    }

    public void prefetch() {
    }

    public void deallocate() {
        try {
            sSoundPool.unload(soundId);
            soundId = 0;
            looping = false;
        } catch (Exception e) {
            if (AppContext.debug) {
            }
        }
    }

    public long getMediaTime() {
        return 0;
    }

    public String getContentType() {
        return null;
    }

    public long getDuration() {
        return 0;
    }

    public int getState() {
        // The result is NONE whether or not a stream is playing.
        return NONE;
    }

    public boolean isLooping() {
        return looping;
    }

    public void start() {
        if (disabled) {
            return;
        }

        if (soundId != 0) {
            try {
                // With looping set, play gets loop -1 and repeats until stop; otherwise it gets
                // loop 0 and plays once. Volume 1.0 on both channels, priority 1 and rate 1.0 are
                // fixed, so a rate set before this start does not carry over to the new stream.
                streamId = sSoundPool.play(soundId, 1.0F, 1.0F, 1, looping ? -1 : 0, 1.0F);
            } catch (Exception e) {
                // 0 is what play itself returns when no stream started.
                streamId = 0;
                if (AppContext.debug) {
                }
            }
        } else
        {
            if (AppContext.debug) {
            }
        }
    }

    public void stop() {
        // Clearing the flag makes the next start play once; only the stream from the latest start
        // is stopped.
        looping = false;
        sSoundPool.stop(streamId);
    }

}
