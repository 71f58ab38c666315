package com.solsatra.android.LATAM.BK34;

import app.core.AppContext;
import app.core.AppHost;
import app.core.DebugLog;
import app.core.Graphics;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;

public class SMS
{
  public static final int REQUEST_CODE = 111;

  public static final int STATE_IDLE = 0;
  public static final int STATE_PRICE = 1;
  public static final int STATE_CHECK = 2;
  public static final int STATE_LEGAL = 3;
  public static final int STATE_BUY = 4;
  public static String gamePackage = "";
  public static String wrapperActivity = "";
  public static String pricePlaceholder = "";
  public static String price = "";

  public static boolean awaitingResult = false;
  public static int purchaseMode = 0;

  public static String gameCode = "";
  public static String pageCode = "";
  public static String gameUrl = "";

  public static boolean initIgp()
  {
    DebugLog.logDebug("********** SMS: stateInitIGP() **********");
    Resources res = AppContext.getContext().getResources();
    gamePackage = res.getString(R.string.config_game_package);
    wrapperActivity = res.getString(R.string.config_wrapper_activity);

    return true;
  }
  public static void clearWrapperData2() {
    DebugLog.logDebug("********** SMS: clearWrapperData() **********");
  }

  public static boolean isBuyFlagSet()
  {
    return DebugLog.getBooleanPref( DebugLog.LAST_RESPONSE, false);
  }

  public static String getBillType()
  {
    return DebugLog.getStringPref( DebugLog.LAST_ERROR) ;
  }

  public static String getPriceIgp()
  {
    DebugLog.logDebug("********** SMS: getPriceIGP() **********");
    return price;
  }

  public static void getPriceGraphicsIgp(Graphics g, int x, int y) {
    DebugLog.logDebug("********** SMS: getPriceGraphicsIGP() **********");
  }

  public static boolean getLegalIgp() {
    DebugLog.logDebug("********** SMS: getLegalIGP() **********");

    if ((price != null) && (!price.equalsIgnoreCase("")))
    {
      awaitingResult = true;
      purchaseMode = 3;
      ComponentName componentName = new ComponentName(gamePackage, wrapperActivity);
      Intent intent = new Intent();
      intent.setComponent(componentName);
      AppHost.currentActivity.startActivityForResult(intent, REQUEST_CODE);
    }
    return true;
  }

  public static void stateBuyIgp( String pageCode, String gameCode, String gameUrl)
  {
    DebugLog.logDebug("********** SMS: stateBuyIGP() **********");
    DebugLog.logDebug("********* pageCode : " + pageCode);
    DebugLog.logDebug("********* gameCode : " + gameCode);
    DebugLog.logDebug("********* gameURL : " + gameUrl);

    SMS.pageCode = pageCode;
    SMS.gameCode = gameCode;
    SMS.gameUrl = gameUrl;

    if (SMS.pageCode.equalsIgnoreCase("1"))
    {
    	DebugLog.LAST_RESPONSE = "PREFERENCES_BUY_GAME1";
    	DebugLog.LAST_ERROR = "PREFERENCES_BILL_TYPE_GAME1";
    }
    else if (SMS.pageCode.equalsIgnoreCase("2"))
    {
    	DebugLog.LAST_RESPONSE = "PREFERENCES_BUY_GAME2";
    	DebugLog.LAST_ERROR = "PREFERENCES_BILL_TYPE_GAME2";
    }
    else if (SMS.pageCode.equalsIgnoreCase("3"))
    {
    	DebugLog.LAST_RESPONSE = "PREFERENCES_BUY_GAME3";
    	DebugLog.LAST_ERROR = "PREFERENCES_BILL_TYPE_GAME3";
    }
    else
    {
      return;
    }

    awaitingResult = true;
    purchaseMode = 4;
    ComponentName componentName = new ComponentName(gamePackage, wrapperActivity);
    Intent intent = new Intent();
    intent.setComponent(componentName);
    AppHost.currentActivity.startActivityForResult(intent, REQUEST_CODE);
  }
}
