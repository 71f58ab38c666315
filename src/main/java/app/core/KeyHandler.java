package app.core;

import android.view.KeyEvent;

/**
 * Receives key events.
 */
interface KeyHandler {
    /**
     * Returns whether the key event was consumed.
     */
    boolean onKeyEvent(final KeyEvent event);
}
