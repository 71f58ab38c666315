package com.solsatra.android.LATAM.BK34;

import app.core.AppHost;
import app.core.Game;
import app.core.GameCanvas;
import app.core.ScreenManager;

public class GloftUNOG extends AppHost
{
  public static GloftUNOG instance;
  private static Game gameInstance = null;

  public static boolean isDemo = true;

  private boolean appStarted;

  private void registerInstance()
  {
    instance = this;
  }

  /**
   * The Game is created only when the static is empty and is resumed on every start. destroyApp
   * saves record 0 and clears it, so the next start builds a fresh one.
   */
  @Override
  public final void startApp() {
    if (!this.appStarted)
    {
      this.appStarted = true;
      registerInstance();
    }
    System.out.println("tony::startApp@GAME");

    isDemo = false;
    System.out.println("isDemo " + isDemo);
    if (gameInstance == null)
    {
      gameInstance = new Game(this, ScreenManager.getInstance(this));
      gameInstance.init();
      System.out.println("m_gameInstance == null ***********");
    }
    gameInstance.resume();
  }

  @Override
  public final void pauseApp() {
    // startApp must have run first, because gameInstance is null before it and after destroyApp.
    gameInstance.pause();
  }

  @Override
  public final void destroyApp(boolean forced) {
    this.appStarted = false;
    System.out.println("tony::destroyApp@GAME");
    if (gameInstance != null)
    {
      Game.saveRecord(0, Game.saveData, Game.saveLength);
      GameCanvas.stop();
      gameInstance = null;
    }
  }
}
