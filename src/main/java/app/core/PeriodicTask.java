/*
 * A TimerTask that forwards each run to its owner's onTimerTick, so scheduling it on a Timer
 * drives the host's periodic work.
 */
package app.core;

import java.io.InputStream;
import java.util.TimerTask;

public class PeriodicTask extends TimerTask {

    final AppHost owner;

    public PeriodicTask(AppHost app) {
        super();

        owner = app;
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    @Override
    public void run() {
        owner.onTimerTick();
    }

    /**
     * Empty, and run does not call it.
     */
    public void onTick() {
    }
}
