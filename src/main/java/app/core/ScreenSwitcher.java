package app.core;

import java.io.InputStream;

/**
 * Runnable that replaces the current activity content view with {@link ScreenManager#currentScreen}'s canvas.
 */
class ScreenSwitcher implements Runnable {
    final ScreenManager manager;

    /**
     * Creates a switcher bound to the given ScreenManager.
     *
     * @param manager the ScreenManager that owns the current screen
     */
    ScreenSwitcher(ScreenManager manager) {
        this.manager = manager;
    }

    public void run() {
        // Reads the static currentScreen when it runs, not when it was posted, so rapid switches
        // show the latest screen.
        this.manager.activity.setContentView(ScreenManager.currentScreen.canvas);
        // Keeps the activity's own reference in step with the displayed view.
        this.manager.activity.currentScreen = ScreenManager.currentScreen;
    }

    public static final InputStream openResource(Class c, String name) {
        return AppContext.getResourceAsStream(name);
    }
}
