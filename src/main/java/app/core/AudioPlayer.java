/*
 * Wraps an Android MediaPlayer behind the SoundPlayer interface. Its state moves from NONE to
 * PREFETCHED on prepare, to STARTED on start, and back to PREFETCHED on stop or when playback
 * completes. Audio comes from a file in the app's private storage, named by the constructor's
 * path, and close deletes that file. The static flags disabled and needsReset are shared by every
 * instance. disabled makes start return at once. needsReset makes start reset, reload and prepare
 * the source on every call instead of reusing a prepared player.
 */
package app.core;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.InputStream;

public class AudioPlayer
        implements Controllable, SoundPlayer {

    public static final int CLOSED = 100;
    public static final int OPENED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;
    public static final int NONE = 0;
    public static final long DURATION_UNKNOWN = -1;
    public static boolean disabled = false;
    public static boolean needsReset = false;
    /**
     * Holds one of the constants above; PlayerCompletionListener also writes it.
     */
    public int state = NONE;
    public MediaPlayer mediaPlayer = null;
    protected boolean looping = false;
    private String fileName;

    protected AudioPlayer(String filePath, InputStream is) {
        fileName = filePath;
        mediaPlayer = new MediaPlayer();
        // The listener rewinds the player and marks it PREFETCHED, so a later start replays from
        // the beginning without preparing again.
        mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
        try {
            // Closing the stream right after setDataSource is allowed, because MediaPlayer takes
            // what it needs from the descriptor during the call; if any step fails, the player is
            // left with no data source.
            FileInputStream fis = AppContext.getContext().openFileInput(filePath);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
        } catch (Exception exception) {
            String msg = "WRAPPER: Player error" + exception.toString();
        }
    }

    public final static InputStream openResource(Class resourceClass, String resourceName) {
        return AppContext.getResourceAsStream(resourceName);
    }

    /**
     * Needed after reset, which returns MediaPlayer to its idle state and drops the data source; a
     * failure here is caught, so the following prepare is the call that fails.
     */
    private void reloadSource(String filePath) {
        try {
            FileInputStream fis = AppContext.getContext().openFileInput(filePath);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
        } catch (Exception e) {
            if (AppContext.debug) {
            }
        }
    }

    /**
     * Deletes every file in the app's private files directory whose name ends in ".tmp", for
     * example "clip.tmp"; an exception ends the loop and is only printed.
     */
    public static void cleanTempFiles(Context context) {

        try {
            String[] files = context.fileList();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String msg = "file found: " + files[i];

                    String tempFileName = files[i];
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

    public void addListener(PlayerListener playerlistener) {

    }

    /**
     * Count 0 or 1 plays once, and any other count, such as -1 or 5, loops without end, because
     * MediaPlayer looping is only on or off.
     */
    public void setLooping(int count) {
        // an already looping player ignores further loop counts outside 0..1
        if (looping && !(count <= 1 && count >= 0)) {
        } else if (count <= 1 && count >= 0) {
            looping = false;
            mediaPlayer.setLooping(false);
        } else {
            looping = true;
            mediaPlayer.setLooping(true);
        }
    }

    public Control getControl(String type) {
        // Each call builds a new control over the system audio service; any other type name yields
        // null.
        return ("VolumeControl".equals(type)) ? new StreamVolumeControl(AppContext.getContext().getSystemService(Context.AUDIO_SERVICE)) : null;
    }

    /**
     * The time is in microseconds, as in J2ME; seekTo takes milliseconds. The return is always 0.
     */
    public long seek(final long micros) {
        // Example: 2,500,000 microseconds becomes 2500 milliseconds; the int cast keeps offsets
        // exact up to about 24 days.
        long millis = micros / 1000;
        try {
            mediaPlayer.seekTo((int) (millis));
        } catch (Exception e) {
            if (AppContext.debug) {
            }
        }
        return 0;
    }

    public void removeListener(PlayerListener playerlistener) {
    }

    /**
     * Releases the native player and then deletes the backing file, so this object cannot be
     * played again afterwards.
     */
    public void close() {
        try {
            looping = false;
            mediaPlayer.release();
            state = NONE;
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
        Control[] controls = new Control[1];
        // The array holds only the volume control, built fresh on each call.
        controls[0] = getControl("VolumeControl");
        return controls;
    }

    public void realize() {
    }

    /**
     * prepare blocks until the source is ready; state becomes PREFETCHED only when that succeeds.
     */
    public void prefetch() {
        try {
            mediaPlayer.prepare();
            state = PREFETCHED;
        } catch (Exception e) {
            if (AppContext.debug) {
            }
        }
    }

    public void deallocate() {
        try {
            mediaPlayer.release();
            looping = false;
            state = NONE;
        } catch (Exception e) {
            if (AppContext.debug) {
            }
        }
    }

    public long getMediaTime() {
        // The position is in milliseconds, as MediaPlayer reports it, while seek takes
        // microseconds.
        return mediaPlayer.getCurrentPosition();
    }

    public String getContentType() {
        return null;
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getState() {
        // A null player reads as NONE, whatever state holds.
        return (mediaPlayer != null) ? state : NONE;
    }

    public boolean isLooping() {
        return looping;
    }

    public void start() {

        if (disabled) {
            return;
        }

        if (mediaPlayer != null) {
            try {
                if (!needsReset) {
                    // NONE (0) and OPENED (200) lie below PREFETCHED (300), so only those states
                    // get prepared; PREFETCHED and STARTED go straight to start.
                    if (state < PREFETCHED) {
                        prefetch();
                    }
                } else {
                    // reset clears the data source, so it has to be set and prepared again before
                    // start.
                    mediaPlayer.reset();
                    reloadSource(fileName);
                    mediaPlayer.prepare();
                }
                mediaPlayer.start();
                state = STARTED;
            } catch (Exception e) {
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
        // Looping is cleared, so a later start plays once unless setLooping is called again.
        looping = false;
        mediaPlayer.setLooping(false);
        // Pausing keeps the position for the next start; a player that is not playing is instead
        // reset, reloaded and prepared, so it starts from the top.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.reset();
            reloadSource(fileName);
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is set even when the prepare above failed.
        state = PREFETCHED;
    }
}
