/*
 * MediaPlayer calls this when playback ends. It marks the owning AudioPlayer as PREFETCHED and
 * rewinds to zero, so the next start replays the clip without preparing it again.
 */
package app.core;

import android.media.MediaPlayer;

import java.io.InputStream;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlayer player;

    PlayerCompletionListener(AudioPlayer playerNow) {
        player = playerNow;
    }

    public final static InputStream openResource(Class resourceClass, String resourceName) {
        return AppContext.getResourceAsStream(resourceName);
    }

    public void onCompletion(MediaPlayer mediaPlayer) {

        player.state = AudioPlayer.PREFETCHED;

        mediaPlayer.seekTo(0);
    }
}
