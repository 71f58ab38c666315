package app.core;

import android.view.MotionEvent;

/**
 * Touch input handling and overlay drawing on screens.
 */
interface TouchLayer {
    /**
     * Returns whether the touch event was consumed.
     */
    boolean onTouchEvent(final MotionEvent event);

    /**
     * Called to paint on top of the screen content.
     */
    void paintOverlay(final Graphics g);
}
