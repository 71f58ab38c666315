package app.core;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes players for audio data, as J2ME's Manager. The data is copied to a temporary file in the
 * app's storage, which the player reads and deletes on close.
 */
public class AudioLoader {

    /**
     * Wave samples go to a SoundPoolPlayer; music, MIDI and the rest to an AudioPlayer.
     *
     * @return the player, or null when audio is off or the data cannot be stored
     */
    public static SoundPlayer createPlayer(InputStream data, String contentType) {
        if (AudioPlayer.disabled || data == null) {
            return null;
        }
        try {
            if (SoundPoolPlayer.sInstanceCount == 0) {
                // the first player of a run deletes the files an earlier run left
                AudioPlayer.cleanTempFiles(AppContext.getContext());
            }
            // Each player gets its own file from the running count, e.g. audio0.tmp, then
            // audio1.tmp. The count only grows here.
            String fileName = "audio" + (SoundPoolPlayer.sInstanceCount++) + ".tmp";
            OutputStream out = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                byte[] buffer = new byte[4096];
                // Copying stops when read returns 0 or -1.
                for (int n; (n = data.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            // Any content type containing "wav", e.g. "audio/x-wav", picks the SoundPool player.
            if (contentType != null && contentType.indexOf("wav") >= 0) {
                return new SoundPoolPlayer(fileName, data);
            }
            return new AudioPlayer(fileName, data);
        } catch (Exception e) {
            return null;
        }
    }
}
