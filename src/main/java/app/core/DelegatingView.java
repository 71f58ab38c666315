package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Forwards drawing, touch, key and focus events to a ViewHandler. The handler must not be null.
 */
public class DelegatingView extends View {

    private ViewHandler handler;

    public DelegatingView(Context context, ViewHandler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        handler.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return handler.onTouchEvent(motionEvent);
    }

    /**
     * Not an override. Key events reach the handler only when the caller invokes this method.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return handler.onKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        handler.onWindowFocusChanged(hasWindowFocus);
    }

    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    /**
     * A null callback is ignored.
     */
    public static void notifyShown(ViewCallback callback) {
        if (callback != null) {
            callback.onShown();
        } else if (AppContext.enabled) {
        }
    }

    public static void notifyHidden(ViewCallback callback) {
        if (callback != null) {
            callback.onHidden();
        } else if (AppContext.enabled) {
        }
    }

    /**
     * The width and height are passed on as pointer-click coordinates.
     */
    public void setSize(int width, int height) {
        handler.onPointerClick(width, height);
    }
}
