package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.solsatra.android.LATAM.BK34.Start;

/**
 * This is the callback triggered by Android
 * when the audio focus changes.
 */
public class AudioFocusHandler implements OnAudioFocusChangeListener{

	final Start start;
	
	public AudioFocusHandler(Start s){
		start = s;
	}
	
    /**
     * Transient losses and ducking fall through the switch too, so no focus value changes
     * playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange){
    	AudioManager am = (AudioManager) start.getSystemService(Context.AUDIO_SERVICE);
        // focus changes are currently ignored
        switch(focusChange){
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                break;
        }
    }
}
