package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;

/**
 * The MIDlet inside an Activity: startApp on every resume, pauseApp on pause, destroyApp on
 * destroy, and the activity finishes when the game loop ends (onExit).
 */
public abstract class AppHost extends Activity {

  /** Build options; StartGame sets them in its constructor. */
  public static boolean enableDebugOverlay;
  public static boolean enableAutoRotate;
  public static boolean enableMultiTouch;
  public static boolean enableSoftKeys;
  public static boolean enableKeyRepeat;
  public static boolean enableSound;
  public static boolean enableVibration;
  public static boolean enableFullscreenScaling;
  public static boolean enableTrackball;
  public static boolean enableSensorInput;
  public static boolean enableHdAssets;
  public static boolean enableVirtualKeyboard;
  /** Android key code to MIDP key code, or null for the default mapping of BaseCanvas. */
  public static Hashtable customKeyMap;
  public static boolean enableLowMemoryMode;
  public static boolean enableOffscreenBuffer;
  public static boolean enablePauseOnFocusLoss;
  public static boolean enableFpsLimit;
  public static boolean enableBackKeyExit;
  /** Keeps the screen on while the host is shown. */
  public static boolean enableScreenTimeoutLock;
  public static boolean enableTextureCache;
  public static boolean enableCrashReporting;

  public static boolean debugMode;
  public static String regionCode;
  public static String gameCode;
  public static String VERSION;

  /** The running host activity; the in-game purchase starts the wrapper for result from it. */
  public static AppHost activity;
  /** Read by the launcher: resume the demo that was interrupted instead of starting anew. */
  public static boolean wasInterrupted;
  /** Read by the launcher: start the game as soon as it is created. */
  public static boolean launchOnCreate;
  /** When set, the volume controls make no step. */
  public static boolean volumeLocked;
  /** The one toast shown by ToastRunnable. */
  public static Toast currentToast;

  /** The screen whose view is shown; ScreenSwitcher keeps it. */
  public Screen currentScreen;

  private static Properties appProperties;
  private CallMuteListener callListener;
  private Timer timer;

  public abstract void startApp();

  public abstract void pauseApp();

  public abstract void destroyApp(boolean unconditional);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These are set first, before any screen or hook runs, so code that reads the statics finds
    // this instance.
    activity = this;
    AppContext.setContext(this);
    // Only the first host sets SmsUtils' context, and it uses the application context. A later
    // activity keeps what is already there.
    if (SmsUtils.getContext() == null) {
      SmsUtils.setContext(getApplicationContext());
    }
    ScreenManager.getInstance(this);
    // requestWindowFeature only takes effect before content is set on the window.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (enableScreenTimeoutLock) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // Without auto-rotate the host is held in landscape, the shape of the reference canvas.
    if (!enableAutoRotate) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    // While the host is in front, the volume keys change the music stream, not the ringer.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    callListener = new CallMuteListener(this);
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    timer = new Timer();
    // The first tick comes after one second, then one every second. onDestroy cancels the timer.
    timer.schedule(new PeriodicTask(this), 1000, 1000);
    LifecycleHooks.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHooks.onStart();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    LifecycleHooks.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // These are set again on resume, because a newer host activity may have replaced the statics
    // while this one was in the back.
    activity = this;
    AppContext.setContext(this);
    // This is cleared before startApp, so the heartbeat may run a pending action again.
    ScreenManager.paused = false;
    startApp();
    if (currentScreen instanceof BaseCanvas) {
      DelegatingView.notifyShown((BaseCanvas) currentScreen);
    }
    LifecycleHooks.onResume();
  }

  @Override
  protected void onPause() {
    // This is the reverse of onResume: the canvas hears hideNotify before pauseApp, and paused is
    // set last.
    LifecycleHooks.onPause();
    if (currentScreen instanceof BaseCanvas) {
      DelegatingView.notifyHidden((BaseCanvas) currentScreen);
    }
    pauseApp();
    ScreenManager.paused = true;
    super.onPause();
  }

  @Override
  protected void onStop() {
    LifecycleHooks.onStop();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // The timer and the call listener are released after destroyApp and before the super call, in
    // the reverse order of onCreate.
    destroyApp(true);
    timer.cancel();
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
    LifecycleHooks.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    LifecycleHooks.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    LifecycleHooks.onNewIntent(intent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LifecycleHooks.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    LifecycleHooks.onSaveInstanceState(outState);
  }

  /**
   * Keys go to the shown screen first; a BACK key that no screen takes ends the host when
   * enableBackKeyExit is set.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // With no currentScreen, the key goes straight to the BACK rule.
    if (currentScreen != null && currentScreen.getCanvas().handleKeyEvent(event)) {
      return true;
    }
    // An unhandled BACK is swallowed unless enableBackKeyExit is set. Returning true keeps the
    // Activity from finishing on it.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !enableBackKeyExit) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * MIDlet.notifyDestroyed: called on the game thread once the game loop has ended.
   */
  public void onExit() {
    // finish must run on the UI thread, but onExit is called from the game thread.
    runOnUiThread(new Runnable() {
      public void run() {
        finish();
      }
    });
  }

  /**
   * Host heartbeat, once a second: runs the action ScreenManager kept while the host was paused.
   */
  public void onTimerTick() {
    Runnable action = ScreenManager.pendingAction;
    // While the host is paused the action is kept. It runs on the first tick after resume, so up
    // to a second late.
    if (action != null && !ScreenManager.paused) {
      // The action is cleared before posting, so two ticks never post the same action.
      ScreenManager.pendingAction = null;
      ScreenManager.getInstance(this).post(action);
    }
  }

  /**
   * MIDlet.getAppProperty: the app's properties are the asset app.properties.
   *
   * @return the property, or null when the app has none under that name
   */
  public String getAppProperty(String key) {
    // The file is loaded once. A missing asset makes load throw, which is caught, and the set then
    // stays empty, so every key gives null.
    if (appProperties == null) {
      appProperties = new Properties();
      try {
        InputStream in = AppContext.getResourceAsStream("/app.properties");
        appProperties.load(in);
        in.close();
      } catch (Exception e) {
      }
    }
    return appProperties.getProperty(key);
  }

  /**
   * MIDlet.platformRequest: opens the URL in the app that handles it, from the running host (the
   * promotion menu keeps the host it first had, which a later game activity replaces).
   *
   * @return false, the host need not exit for the request to go on
   */
  public boolean platformRequest(String url) {
    // This uses the static activity, not this, so the request starts from the host that is running
    // now.
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    return false;
  }

  /**
   * Called once the promotion menu has handed a link on.
   */
  public void afterPlatformRequest() {
  }
}
