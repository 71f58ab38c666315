/*
 * Mutes the music stream while the phone rings and unmutes it for every other call state,
 * including off-hook and idle. Each event fetches the audio service from AppContext before
 * deciding, then passes the event on to the base listener.
 */
package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.InputStream;

class CallMuteListener extends PhoneStateListener {

    final AppHost owner;

    CallMuteListener(AppHost host) {
        super();
        owner = host;
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        AudioManager _audManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);

        _audManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        boolean muted = false;

        // Only RINGING sets muted. OFFHOOK, IDLE and unknown states leave it false, so answering
        // or ending a call unmutes the stream.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                muted = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Answering appears as offhook
                break;
            case TelephonyManager.CALL_STATE_IDLE:
            default:
        }

        //Mute music only while the phone is ringing
        if (muted)
            _audManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        else
            _audManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        // Forwarded after the mute change, so base handling sees the already-updated audio state.
        super.onCallStateChanged(state, incomingNumber);
    }

};
