/*
 * Sets the game's rendering and input options in static settings at construction. On creation,
 * BitmapImage is switched to its alternative configuration when the screen size in either
 * orientation, the device model or the SDK level appears in a comma-separated list.
 */
package com.solsatra.android.LATAM.BK34;

import app.core.BaseCanvas;
import app.core.BitmapImage;
import app.core.AppHost;

import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

public class StartGame extends GloftUNOG {
  /**
   * Sets every static option at construction, before any lifecycle call; debugMode, regionCode,
   * gameCode and VERSION are inherited fields.
   */
  public StartGame()
  {
    BaseCanvas.setScale(1.0F, 1.0F);
    BaseCanvas.setSmoothScaling(false);
    BaseCanvas.setKeepAspectRatio(true);
    BaseCanvas.setRightSoftKey(-7);
    BaseCanvas.setClearKey(-8);
    BitmapImage.setConfigFlags(false, false);
    AppHost.enableDebugOverlay = false;
    AppHost.enableAutoRotate = false;
    AppHost.enableMultiTouch = false;
    AppHost.enableSoftKeys = false;
    AppHost.enableKeyRepeat = false;
    AppHost.enableSound = true;
    AppHost.enableVibration = false;
    AppHost.enableFullscreenScaling = false;
    AppHost.enableTrackball = false;
    AppHost.enableSensorInput = false;
    AppHost.enableHdAssets = false;
    AppHost.enableVirtualKeyboard = true;
    AppHost.customKeyMap = null;
    AppHost.enableLowMemoryMode = false;
    AppHost.enableOffscreenBuffer = false;
    AppHost.enablePauseOnFocusLoss = true;
    AppHost.enableFpsLimit = false;
    AppHost.enableBackKeyExit = true;
    AppHost.enableScreenTimeoutLock = true;
    AppHost.enableTextureCache = false;
    AppHost.enableCrashReporting = false;
    debugMode = false;
    regionCode = "LATAM";
    gameCode = "UNOG";
    VERSION = "101";
  }

  /**
   * Exact, case-sensitive match of value against each list entry, returning at the first hit.
   */
  public static boolean matchesAny(String value, String[] list)
  {
    for (int j = 0; j < list.length; j++)
      if (value.compareTo(list[j]) == 0)
        return true;
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // The size is tried as width x height and as height x width, so either orientation matches;
    // e.g. a 480x800 display also matches an entry 800x480.
    if (matchesAny(width + "x" + height, "${env.RESOLUTION_OPTIMIZE}".split(",")))
      BitmapImage.setConfigFlags(true, false);
    if (matchesAny(height + "x" + width, "${env.RESOLUTION_OPTIMIZE}".split(",")))
      BitmapImage.setConfigFlags(true, false);
    if (matchesAny(android.os.Build.MODEL, "${env.PHONE_LIST_OPTIMIZE}".split(",")))
      BitmapImage.setConfigFlags(true, false);
    // The SDK level is compared as a decimal string, e.g. "19".
    if (matchesAny("" + Build.VERSION.SDK_INT, "${env.FIRMWARE_OPTIMIZE}".split(",")))
      BitmapImage.setConfigFlags(true, false);
  }
}
