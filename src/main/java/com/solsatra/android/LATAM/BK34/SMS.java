package com.solsatra.android.LATAM.BK34;

import app.core.AppContext;
import app.core.AppHost;
import app.core.SmsUtils;
import app.core.Graphics;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Launches the wrapper activity for legal text or purchase with REQUEST_CODE. awaitingResult and
 * purchaseMode record which flow started it.
 */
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

  /**
   * This must run before getLegalIgp or stateBuyIgp, or the component is built from the
   * still-empty package and activity fields.
   */
  public static boolean initIgp()
  {
    SmsUtils.logDebug("********** SMS: stateInitIGP() **********");
    Resources res = AppContext.getContext().getResources();
    gamePackage = res.getString(R.string.config_game_package);
    wrapperActivity = res.getString(R.string.config_wrapper_activity);

    return true;
  }
  public static void clearWrapperData() {
    SmsUtils.logDebug("********** SMS: clearWrapperData() **********");
  }

  /**
   * The key is whichever one stateBuyIgp last chose, so the result follows the most recent page
   * code.
   */
  public static boolean isBuyFlagSet()
  {
    return SmsUtils.getBooleanPref( SmsUtils.IGP_BUY_KEY, false);
  }

  public static String getBillType()
  {
    return SmsUtils.getStringPref( SmsUtils.IGP_BILL_TYPE_KEY) ;
  }

  public static String getPriceIgp()
  {
    SmsUtils.logDebug("********** SMS: getPriceIGP() **********");
    return price;
  }

  public static void getPriceGraphicsIgp(Graphics g, int x, int y) {
    SmsUtils.logDebug("********** SMS: getPriceGraphicsIGP() **********");
  }

  public static boolean getLegalIgp() {
    SmsUtils.logDebug("********** SMS: getLegalIGP() **********");

    // The legal screen opens only when a price is set, but the method returns true either way.
    if ((price != null) && (!price.equalsIgnoreCase("")))
    {
      awaitingResult = true;
      purchaseMode = STATE_LEGAL;
      ComponentName componentName = new ComponentName(gamePackage, wrapperActivity);
      Intent intent = new Intent();
      intent.setComponent(componentName);
      AppHost.activity.startActivityForResult(intent, REQUEST_CODE);
    }
    return true;
  }

  public static void stateBuyIgp( String pageCode, String gameCode, String gameUrl)
  {
    SmsUtils.logDebug("********** SMS: stateBuyIGP() **********");
    SmsUtils.logDebug("********* pageCode : " + pageCode);
    SmsUtils.logDebug("********* gameCode : " + gameCode);
    SmsUtils.logDebug("********* gameURL : " + gameUrl);

    SMS.pageCode = pageCode;
    SMS.gameCode = gameCode;
    SMS.gameUrl = gameUrl;

    // Page codes 1 to 3 pick per-game preference keys. Any other code returns without launching,
    // though the three code fields are already overwritten.
    if (SMS.pageCode.equalsIgnoreCase("1"))
    {
    	SmsUtils.IGP_BUY_KEY = "PREFERENCES_BUY_GAME1";
    	SmsUtils.IGP_BILL_TYPE_KEY = "PREFERENCES_BILL_TYPE_GAME1";
    }
    else if (SMS.pageCode.equalsIgnoreCase("2"))
    {
    	SmsUtils.IGP_BUY_KEY = "PREFERENCES_BUY_GAME2";
    	SmsUtils.IGP_BILL_TYPE_KEY = "PREFERENCES_BILL_TYPE_GAME2";
    }
    else if (SMS.pageCode.equalsIgnoreCase("3"))
    {
    	SmsUtils.IGP_BUY_KEY = "PREFERENCES_BUY_GAME3";
    	SmsUtils.IGP_BILL_TYPE_KEY = "PREFERENCES_BILL_TYPE_GAME3";
    }
    else
    {
      return;
    }

    awaitingResult = true;
    purchaseMode = STATE_BUY;
    ComponentName componentName = new ComponentName(gamePackage, wrapperActivity);
    Intent intent = new Intent();
    intent.setComponent(componentName);
    AppHost.activity.startActivityForResult(intent, REQUEST_CODE);
  }
}
