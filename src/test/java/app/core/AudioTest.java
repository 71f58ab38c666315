package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void playsMusicAndSoundsFromTheSoundData() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        // Robolectric's MediaPlayer needs media info for each source before it can prepare; this
        // gives every source 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] music = new MediaPlayer[1];
        // Captures the player the code creates, so the test can inspect it directly.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
        MusicPlayer.init(0);
        GameCanvas.loadStringTable("/mime");
        MusicPlayer.loadTrack("/snd", 0);
        MusicPlayer.loadTrack("/snd", 1);

        MusicPlayer.playTrack(1, 0, 0, 100, 0);
        MusicPlayer.playTrack(0, 1, 1, 100, 0);
        // The assertions follow processCommands, which is where the queued commands take effect.
        MusicPlayer.processCommands();
        assertTrue(music[0].isPlaying() && music[0].isLooping());
        ShadowSoundPool pool = shadowOf(SoundPoolPlayer.sSoundPool);
        boolean played = false;
        // The sound is played from a file in the app's files folder whose name the test does not
        // fix, so every file there is checked.
        for (String file : app.fileList()) {
            played |= pool.wasPathPlayed(app.getFilesDir() + "/" + file);
        }
        assertTrue(played);

        MusicPlayer.pauseMusic(1);
        MusicPlayer.processCommands();
        assertFalse(music[0].isPlaying());
        MusicPlayer.stopChannel(1);
        MusicPlayer.processCommands();
        assertFalse(music[0].isLooping());
        MusicPlayer.playTrack(1, 0, 1, 100, 0);
        MusicPlayer.processCommands();
        assertTrue(music[0].isPlaying() && !music[0].isLooping());

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting at 3 makes setLevel(5) need two raise steps.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // One byte and "audio/midi" are enough, since only the volume control of this player is
        // used.
        VolumeControl volume = (VolumeControl) AudioLoader.createPlayer(new ByteArrayInputStream(new byte[1]), "audio/midi").getControl("VolumeControl");
        assertEquals(5, volume.setLevel(5));
        assertFalse(volume.isMuted());
        volume.setMuted(true);
        assertTrue(volume.isMuted());
    }
}
