/*
 * Maps an int rate onto SoundPool's float rate for the player's current stream, treating 100000 as
 * normal speed. setRate clamps its input to 0..200000, divides by 100000 and applies the result;
 * the clamped int is stored on the player for getRate.
 */
package app.core;

import java.io.InputStream;

public class SoundPoolRateControl
        implements RateControl {

    final SoundPoolPlayer owner;
    SoundPoolPlayer player = null;

    public SoundPoolRateControl(SoundPoolPlayer playerOwner, SoundPoolPlayer playerNow) {
        owner = playerOwner;
        player = playerNow;
    }

    public final static InputStream openResource(Class resourceClass, String resourceName) {
        return AppContext.getResourceAsStream(resourceName);
    }


    public int setRate(int rate) {
        int millirate = rate;

        String msg = "Wrapper Sound Pool setRate: " + millirate;

        if (millirate > getMaxRate()) {
            millirate = getMaxRate();
        }

        if (millirate < getMinRate()) {
            millirate = getMinRate();
        }


        // Example: 150000 gives 1.5F; 250000 is first clamped to 200000 and gives 2.0F; -5 is
        // clamped to 0 and gives 0.0F.
        float currentRate = millirate / 100000.0F;

        SoundPoolPlayer.sSoundPool.setRate(player.streamId, currentRate);
        // The value is stored as a float and cast back to int by getRate, which stays exact for
        // every value in this range.
        player.rate = millirate;
        return millirate;
    }

    public int getRate() {
        return (int) player.rate;
    }

    public int getMaxRate() {
        return 200000;
    }

    public int getMinRate() {
        return 0;
    }
}
