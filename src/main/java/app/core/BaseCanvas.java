package app.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * The MIDP Canvas. Its view paints it scaled to the window, and hands it keys as MIDP key codes
 * and touches as pointer events in canvas coordinates.
 */
public abstract class BaseCanvas extends Screen {

  public static int maxPointers = 10;
  /** Canvas coordinates = view pixels / scale - offset. */
  public static float scaleX = 1.0F;
  public static float scaleY = 1.0F;
  public static float offsetX = 0.0F;
  public static float offsetY = 0.0F;
  /** MIDP codes the MENU and BACK keys stand for: the left and the right soft key. */
  public static int KEY_MENU = -6;
  public static int KEY_BACK = -7;
  /** Hands the other keys on too, not only MENU and BACK. */
  public static boolean passUnhandledKeys = true;

  /**
   * These keep the scales setScale asked for, so sizeChanged returns to them when fullscreen
   * scaling is off.
   */
  private static float baseScaleX = 1.0F;
  private static float baseScaleY = 1.0F;
  private static boolean smoothScaling;
  private static boolean keepAspectRatio;
  private static int clearKey = -8;
  private static final PaintFlagsDrawFilter NEAREST = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

  private final TouchLayer touchLayer;
  private final KeyHandler keyHandler;
  private Graphics graphics;
  /**
   * They start at -1 so that the first real size always counts as a change.
   */
  private int viewWidth = -1;
  private int viewHeight = -1;
  private int width = ScreenLayout.screenWidth;
  private int height = ScreenLayout.screenHeight;
  private final Object frameLock = new Object();
  private boolean repaintPending;

  protected BaseCanvas() {
    // Pointer ids are not reported to the canvas, so the overlay gets no method for them.
    touchLayer = AppHost.enableMultiTouch ? (TouchLayer) new TouchOverlay(this, null) : new SingleTouchHandler(this);
    keyHandler = AppHost.enableSoftKeys ? (KeyHandler) new TrackingKeyHandler(this) : new PlainKeyHandler(this);
  }

  public static void setScale(float sx, float sy) {
    // The live scale is set too, so it applies before the next size change.
    baseScaleX = scaleX = sx;
    baseScaleY = scaleY = sy;
  }

  public static void setSmoothScaling(boolean smooth) {
    smoothScaling = smooth;
  }

  /**
   * Keeps the reference 800x480 shape: one scale for both axes, centred in the view.
   */
  public static void setKeepAspectRatio(boolean keep) {
    keepAspectRatio = keep;
  }

  public static void setRightSoftKey(int code) {
    KEY_BACK = code;
  }

  public static void setClearKey(int code) {
    clearKey = code;
  }

  public abstract void paint(Graphics g);

  protected void keyPressed(int keyCode) {
  }

  protected void keyRepeated(int keyCode) {
  }

  protected void keyReleased(int keyCode) {
  }

  public void onPointerDown(int x, int y) {
  }

  public void onPointerMove(int x, int y) {
  }

  public void onPointerUp(int x, int y) {
  }

  public void showNotify() {
  }

  public void hideNotify() {
  }

  /**
   * MIDP sizeChanged: the canvas size in canvas coordinates.
   */
  public void setScreenSize(int width, int height) {
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * MIDP setFullScreenMode; may be called from any thread.
   */
  public void setFullScreen(final boolean full) {
    final Activity host = AppHost.activity;
    if (host != null) {
      host.runOnUiThread(new Runnable() {
        public void run() {
          if (full) {
            host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          } else {
            host.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
        }
      });
    }
  }

  /**
   * Asks for a frame; may be called from any thread.
   */
  public void repaint() {
    // The flag is set before invalidating, so a frame that starts now clears it and wakes
    // serviceRepaints.
    synchronized (frameLock) {
      repaintPending = true;
    }
    postInvalidate();
  }

  /**
   * Waits until the frame asked for has been painted, at most 200 ms, so a hidden view cannot
   * hold the caller.
   */
  public void serviceRepaints() {
    long end = System.currentTimeMillis() + 200;
    synchronized (frameLock) {
      long left;
      // The loop survives spurious wakeups and waits only for the time left. For example, if woken
      // at 150 ms, it waits 50 ms more.
      while (repaintPending && (left = end - System.currentTimeMillis()) > 0) {
        try {
          frameLock.wait(left);
        } catch (InterruptedException e) {
          // An interrupt ends the wait at once.
          return;
        }
      }
    }
  }

  @Override
  public void sizeChanged(int w, int h) {
    // Zero or negative sizes, and a repeat of the current size, are ignored, so onDraw can call
    // this every frame.
    if (w <= 0 || h <= 0 || (w == viewWidth && h == viewHeight)) {
      return;
    }
    viewWidth = w;
    viewHeight = h;
    float sx = baseScaleX;
    float sy = baseScaleY;
    // Fullscreen scaling stretches the reference size over the view. A 1600x960 view over 800x480
    // gives 2.0 on both axes.
    if (AppHost.enableFullscreenScaling) {
      sx = w / (float) ScreenLayout.screenWidth;
      sy = h / (float) ScreenLayout.screenHeight;
    }
    if (keepAspectRatio) {
      // For example, 1280x720 over 800x480 gives sx 1.6 and sy 1.5, and both become 1.5.
      sx = sy = Math.min(sx, sy);
    }
    scaleX = sx;
    scaleY = sy;
    // This is the view size in canvas units: 1280 / 1.5 = 853 and 720 / 1.5 = 480.
    int cw = (int) (w / sx);
    int ch = (int) (h / sy);
    if (keepAspectRatio) {
      // Half the spare width centres the game: (853 - 800) / 2 = 26 canvas units on each side.
      offsetX = (cw - ScreenLayout.screenWidth) / 2;
      offsetY = (ch - ScreenLayout.screenHeight) / 2;
      cw = ScreenLayout.screenWidth;
      ch = ScreenLayout.screenHeight;
    } else {
      offsetX = offsetY = 0;
    }
    // setScreenSize is called only when the canvas size really changes.
    if (cw != width || ch != height) {
      width = cw;
      height = ch;
      setScreenSize(cw, ch);
    }
  }

  @Override
  protected void onDraw(Canvas c) {
    sizeChanged(canvas.getWidth(), canvas.getHeight());
    // Everything set on c below is undone by restoreToCount in the finally block, even when paint
    // throws.
    int saved = c.save();
    c.scale(scaleX, scaleY);
    c.translate(offsetX, offsetY);
    // Clipping to the canvas size keeps painting out of the bars around a centred canvas.
    c.clipRect(0, 0, width, height);
    if (graphics == null) {
      // One Graphics is kept and pointed at each frame's Canvas.
      graphics = new Graphics(c);
    } else {
      graphics.setCanvas(c);
    }
    // Without smoothing, bitmap filtering is turned off so that scaled pixels keep hard edges.
    c.setDrawFilter(smoothScaling ? null : NEAREST);
    // Anchors this Graphics' save count to this frame, so setClip keeps the scale above.
    graphics.pushScale(1.0F, 1.0F);
    try {
      paint(graphics);
      if (AppHost.enableDebugOverlay) {
        touchLayer.paintOverlay(graphics);
      }
    } finally {
      graphics.popScale();
      c.restoreToCount(saved);
      // The filter is reset so that later users of c do not inherit nearest filtering.
      c.setDrawFilter(null);
      synchronized (frameLock) {
        // This is cleared even when paint throws, so serviceRepaints is not held the full 200 ms
        // by a failed frame.
        repaintPending = false;
        frameLock.notifyAll();
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return touchLayer.onTouchEvent(event);
  }

  @Override
  public boolean onKeyEvent(KeyEvent event) {
    return keyHandler.onKeyEvent(event);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Focus changes reach the game only when enablePauseOnFocusLoss is set.
    if (AppHost.enablePauseOnFocusLoss) {
      if (hasFocus) {
        showNotify();
      } else {
        hideNotify();
      }
    }
  }

  public void onKeyDown(int keyCode) {
    int code = toMidpKey(keyCode);
    // Keys with no MIDP code (0) are dropped.
    if (code != 0) {
      keyPressed(code);
    }
  }

  public void onKeyRepeat(int keyCode) {
    int code = toMidpKey(keyCode);
    // Repeats are dropped unless enableKeyRepeat is set. Presses and releases still go through.
    if (code != 0 && AppHost.enableKeyRepeat) {
      keyRepeated(code);
    }
  }

  public void onKeyUp(int keyCode) {
    int code = toMidpKey(keyCode);
    if (code != 0) {
      keyReleased(code);
    }
  }

  /**
   * Android key code to MIDP key code: the d-pad gives -1..-5, the soft keys -6 and KEY_BACK, the
   * digits, '*' and '#' their characters, DEL the clear key. Negative codes are MIDP codes already.
   *
   * @return the MIDP code, or 0 for a key MIDP has no code for
   */
  static int toMidpKey(int keyCode) {
    if (keyCode < 0) {
      return keyCode;
    }
    // customKeyMap wins over the built-in table. get autoboxes the code to Integer, so the map's
    // keys must be Integers.
    if (AppHost.customKeyMap != null && AppHost.customKeyMap.get(keyCode) != null) {
      return ((Integer) AppHost.customKeyMap.get(keyCode)).intValue();
    }
    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
      // For example, KEYCODE_5 gives '5', which is code 53.
      return '0' + keyCode - KeyEvent.KEYCODE_0;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        return -1;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        return -2;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        return -3;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        return -4;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        return -5;
      case KeyEvent.KEYCODE_SOFT_LEFT:
        return KEY_MENU;
      case KeyEvent.KEYCODE_SOFT_RIGHT:
        return KEY_BACK;
      case KeyEvent.KEYCODE_STAR:
        return '*';
      case KeyEvent.KEYCODE_POUND:
        return '#';
      case KeyEvent.KEYCODE_DEL:
        return clearKey;
      default:
        return 0;
    }
  }
}
