/*
 * Adapts an Android View to a Screen: each draw, touch, window-focus and size change that the view
 * receives goes straight to the Screen given at construction. Key events take a different path,
 * because handleKeyEvent overrides nothing and the owner must call it. The static notify helpers
 * pass show and hide on to a BaseCanvas when one is given.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Forwards drawing, touch, key and focus events to a Screen. The handler must not be null.
 */
public class DelegatingView extends View {

    private Screen handler;

    public DelegatingView(Context context, Screen handler) {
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
     * The framework never calls this method. The owner must route key events here, and the
     * handler's result is returned unchanged.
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
     * Does nothing when callback is null.
     */
    public static void notifyShown(BaseCanvas callback) {
        if (callback != null) {
            callback.showNotify();
        } else if (AppContext.enabled) {
        }
    }

    public static void notifyHidden(BaseCanvas callback) {
        if (callback != null) {
            callback.hideNotify();
        } else if (AppContext.enabled) {
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Android calls this after layout. Routing it through setSize means the handler gets
        // layout sizes and sizes set by callers through the same call.
        setSize(width, height);
    }

    /**
     * The width and height are passed on to the handler as its view size.
     */
    public void setSize(int width, int height) {
        handler.sizeChanged(width, height);
    }
}
