package app.core;

import android.content.Context;
import android.os.Vibrator;

import java.io.InputStream;

/**
 * Singleton that controls screen transitions on the Android UI thread.
 * Switches the displayed canvas, manages vibration, pause state, and Options menu.
 */
public class ScreenManager {

  /**
   * Read by post to choose between posting now and storing the action.
   */
  public static boolean paused = false;
  static Screen currentScreen = null;
  /**
   * Created on the first getInstance; every later call replaces activity with the argument.
   */
  private static ScreenManager instance = null;

  private static Vibrator vibrator;
  AppHost activity;
  /**
   * Holds one action only; a newer call to post while paused overwrites it.
   */
  public static Runnable pendingAction = null;

  /**
   * Returns the singleton instance.
   *
   * @param activity the activity to use for screen transitions
   * @return the singleton ScreenManager
   */
  public static ScreenManager getInstance(AppHost activity) {
    if (instance == null) {
      instance = new ScreenManager();
    }

    instance.activity = activity;
    return instance;
  }

  /**
   * Switches the displayed screen to the given target.
   * Sets the canvas on the UI thread and closes the Options menu if a screen was shown before.
   *
   * @param screen the target screen to display
   */
  public void setScreen(Screen screen) {
    Screen previous = currentScreen;
    if (screen != null) {
      currentScreen = screen;
      // View change runs on the UI thread because it touches the content view. currentScreen is
      // set first so the switcher reads the new screen.
      this.activity.runOnUiThread(new ScreenSwitcher(this));
    }

    // Runs even when screen is null, so a null argument still closes the menu but keeps the old
    // screen.
    if (previous != null) {
      ((AppHost) AppContext.getContext()).closeOptionsMenu();
    }

  }

  /**
   * Posts an action.
   * While the host runs, the action is posted to the current screen's view;
   * while it is paused, it is stored as the pending action, which the host runs on its next tick.
   *
   * @param action the runnable action to execute
   */
  public void post(Runnable action) {
    if (!paused) {
      if (currentScreen != null) {
        // Without a current screen, the action is dropped.
        currentScreen.postToCanvas(action);
      }
    } else {
      pendingAction = action;
    }

  }

  /**
   * Triggers haptic feedback for the given duration in milliseconds.
   *
   * @param duration vibration duration in milliseconds
   * @return always true
   */
  public boolean vibrate(int duration) {
    if (vibrator == null) {
      // Looked up once and cached across all instances.
      vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    vibrator.vibrate(duration);
    return true;
  }

  /**
   * Always false, whatever the argument.
   */
  public boolean hasVibrator(int i) {
    return false;
  }

  public Screen getScreen() {
    return currentScreen;
  }

  public static final InputStream openResource(Class c, String name) {
    return AppContext.getResourceAsStream(name);
  }
}
