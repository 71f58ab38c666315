package app.core;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Window container base class wrapping a View and CommandListener.
 * Hosts the drawing context and manages command processing.
 */
public abstract class Screen {
  public CommandListener commandListener;
  protected DelegatingView canvas;
  public ArrayList commands = new ArrayList();

  /**
   * Creates a Screen with a new DelegatingView attached.
   */
  public Screen() {
    // Every screen gets its view at construction, so canvas is non-null unless setCanvas later
    // passes null.
    this.createCanvas();
  }

  public void onPointerClick( int x ,int y ) {}

  /** Called with the view's new size in pixels. */
  public void sizeChanged(int width, int height) {}

  /**
   * Sets the canvas view and keeps the screen on when AppHost.enableScreenTimeoutLock is set.
   *
   * @param canvas the view to use
   */
  public void setCanvas(DelegatingView canvas) {
    this.canvas = canvas;
    // Keep-screen-on is applied only here; views made by createCanvas do not get it.
    if(AppHost.enableScreenTimeoutLock) { this.canvas.setKeepScreenOn(true); }

  }
  /**
   * Registers a command in this screen's command list.
   *
   * @param command the command to add
   */
  public void addCommand(MenuCommand command) {
    // Duplicates are allowed. Removal uses MenuCommand.equals, so an equal command, not only the
    // same object, is removed.
    this.commands.add(command);
  }

  /**
   * Registers a listener for command callbacks.
   *
   * @param listener the command listener to set
   */
  public void setCommandListener(CommandListener listener) {
    this.commandListener = listener;
  }

  /**
   * Sets an overlay widget on this screen. Does nothing by default.
   *
   * @param holder the overlay to set
   */
  public void setOverlay(TextHolder holder) {
  }

  /**
   * Hardware key press callback. Override to handle key events.
   * Returns true if the key event was consumed by this screen.
   *
   * @param event the key event
   * @return true if the event was consumed
   */
  public boolean onKeyEvent(KeyEvent event) {
    return false;
  }

  /**
   * Sets the window title. Does nothing by default.
   *
   * @param title the title text
   */
  public void setTitle(String title) {
  }

  /**
   * Removes a previously registered command.
   *
   * @param command the command to remove
   */
  public void removeCommand(MenuCommand command) {
    this.commands.remove(command);
  }

  /**
   * Posts a runnable to this screen's view thread.
   *
   * @param action the runnable to execute
   */
  public void postToCanvas(Runnable action) {
    // Requires canvas to be set; the action runs on the view's thread.
    this.canvas.post(action);
  }

  public int getHeight() {
    return this.canvas.getHeight();
  }

  /**
   * Returns the attached overlay, or null if none.
   *
   * @return the attached overlay, or null
   */
  public TextHolder getOverlay() {
    // Always null; setOverlay stores nothing.
    return null;
  }

  /**
   * Returns the canvas view width in pixels.
   *
   * @return the canvas width
   */
  public int getCanvasWidth() {
    return this.canvas.getWidth();
  }

  /**
   * Returns the canvas view height in pixels.
   *
   * @return the canvas height
   */
  public int getCanvasHeight() {
    return this.canvas.getHeight();
  }

  public String getTitle() {
    return null;
  }

  /**
   * Creates a new DelegatingView and sets it as this screen's view.
   *
   * @return the created view
   */
  public View createCanvas() {
    // Replaces any earlier canvas without copying the keep-screen-on setting.
    this.canvas = new DelegatingView(AppContext.getContext(), this);
    return this.canvas;
  }

  public int getWidth() {
    return this.canvas.getWidth();
  }

  public DelegatingView getCanvas() {
    return this.canvas;
  }

  public boolean isShown() {
    // Always false, whether or not the screen is displayed.
    return false;
  }

  protected void onDraw(Canvas canvas) {
  }

  /**
   * Default does not consume touch events.
   */
  public boolean onTouchEvent(MotionEvent event) {
    return false;
  }

  public void onWindowFocusChanged(boolean hasFocus) {
  }

  public void postInvalidate() {
    this.canvas.postInvalidate();
  }

  protected void onTap( int x ,int y ){}

  public static InputStream openResource(Class c, String name) {
    return AppContext.getResourceAsStream(name);
  }
}
