/*
 * Hosts the game's SMS unlock flow as an Android activity. Lifecycle, key and configuration events
 * go to one static SmsMenuController that every instance shares. sendSmsRequest builds the unlock
 * text, either as space-separated plain fields or, from API 19, as a tagged bit string that is
 * XXTEA-encrypted and Base32-encoded. A separate SMSSender activity in the game package sends it,
 * and onActivityResult stores sticky sent flags and shows a success or failure layout. A Start
 * created while SMS.awaitingResult is set remembers the previous instance as its launcher and
 * hands control back to it on finish or destroy.
 */
package com.solsatra.android.LATAM.BK34;

import app.core.SmsMenuController;
import app.core.ProfilesManager;
import app.core.SmsUtils;
import app.core.SmsConfig;
import app.core.AudioFocusHandler;
import app.core.StartSendClickListener;
import app.core.SmsFailedOkListener;
import app.core.StartYesClickListener;
import app.core.OpenWapSiteListener;
import app.core.BackKeyListener;
import app.core.DialogCancelListener;
import app.core.StartActionListener;
import app.core.BackKeyDismissListener;
import app.core.SmsFailedRetryListener;
import app.core.StartRetryListener;
import app.core.SmsFailedDismissListener;
import app.core.Xxtea;
import app.core.Base32Encoder;
import app.core.AppHost;
import app.core.RecordStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

public class Start extends Activity
{
  /**
   * Shared controller: it is created in onCreate only when null, and only a Start without a
   * launcher destroys it and sets it to null in onDestroy.
   */
  public static SmsMenuController game;
  public static final int CODE_ZERO = 0;
  public static final int CODE_ONE = 1;
  public static final int CODE_TWO = 2;
  public static final int CODE_THREE = 3;
  public static final int CODE_FOUR = 4;
  public static final int CODE_FIVE = 5;
  public static final String PROFILE_TYPE_OVERRIDE = "3";
  public static final int DEMO_END_REQUEST_CODE = 274;
  public static final int RESERVED_REQUEST_CODE = 123;
  public static final int SMS_REQUEST_CODE = 666;
  public static final int NOTIFICATION_ID = 23426;
  /**
   * Latest created Start; onCreate reads it as the launcher before replacing it, and onDestroy of
   * such a Start puts the launcher back.
   */
  public static Start instance;
  static final String ENCRYPTION_KEY = "REPLACE_WITH_HEX_ENCRYPTION_KEY";
  public static boolean profileTypeForced = false;
  /**
   * Message body under construction; static, cleared at the start of each sendSmsRequest and read
   * when the intent is built.
   */
  private static String smsContent = "";
  private static boolean wasInterrupted = false;
  private static int TIMEOUT_MS = 30000;
  private SMSReceiver smsReceiver = new SMSReceiver();
  /** The launcher under this Start when this one takes a purchase request from the game. */
  private Start launcher;
  private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusHandler(this);

  /**
   * Adds text followed by a space unless noSpace is set, and skips null text. Every call here
   * passes false, so a built message ends with a space; e.g. "UNLOCK" then "V006" gives "UNLOCK
   * V006 ".
   */
  private void appendSms(String text, boolean noSpace)
  {
    if (text != null)
      smsContent = smsContent + text + (noSpace ? "" : " ");
  }

  /**
   * Clears the notification with NOTIFICATION_ID; called on creation and on each new intent.
   */
  private void cancelNotification()
  {
    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
  }

  /**
   * Builds the unlock message from the controller's operator fields, stored preferences and string
   * resources, then starts SMSSender with the server number and text, expecting a result under
   * SMS_REQUEST_CODE. SMS.awaitingResult switches to the IGP form, which uses SMS.gameCode and
   * SMS.pageCode and a fixed type of 9.
   */
  public void sendSmsRequest()
  {
    String str1 = game.getOperatorField(11);
    String str2 = game.getOperatorField(12);
    // A non-null DEFAULT_PROFILE replaces the server number taken from operator field 12.
    if (SmsConfig.DEFAULT_PROFILE != null)
      str2 = SmsConfig.DEFAULT_PROFILE;
    String str3 = SmsUtils.getStringPref("PREFERENCES_SELECTED_LANGUAGE").toUpperCase();
    String str4 = game.getOperatorField(0);
    smsContent = "";
    // Before API 19 the fields go out as readable words separated by spaces; from 19 on they are
    // packed into bits, encrypted and encoded.
    if (Build.VERSION.SDK_INT < 19)
    {
      // Operator field 11, when non-empty, leads the message in both forms.
      if (!str1.equalsIgnoreCase(""))
        appendSms(str1, false);
      appendSms("UNLOCK", false);
      if (SMS.awaitingResult)
      {
        appendSms("V011", false);
        appendSms(SMS.gameCode, false);
      }
      else
      {
        appendSms("V006", false);
        appendSms(getString(R.string.config_game_code), false);
      }
      appendSms(String.valueOf(SmsUtils.getUniqueNumberPref("PREFERENCES_UNIQUE_NUMBER")), false);
      appendSms(getString(R.string.config_phone_model), false);
      appendSms(str4, false);
      appendSms(str3, false);
      if (SMS.awaitingResult)
      {
        appendSms("9", false);
        SmsUtils.logDebug("This is a DIGP unlock request.");
      }
      else
      {
        String str6 = game.getOperatorField(13);
        // A missing type falls back on operator field 1: "2" when it contains "retail" in any
        // letter case, otherwise "0"; e.g. "Retail_MX" gives "2".
        if (ProfilesManager.isNullOrEmpty(str6))
        {
          if (game.getOperatorField(1).toLowerCase().indexOf("retail") != -1)
            str6 = "2";
          else
            str6 = "0";
          SmsUtils.logDebug("!!!SMSProfile's type is invalid!!! Forcing type to: " + str6);
        }
        // profileTypeForced replaces the type with "3" only in this plain-text form.
        appendSms(profileTypeForced ? "3" : str6, false);
      }
      if (SMS.awaitingResult)
      {
        appendSms(getString(R.string.config_game_code), false);
        appendSms(SMS.pageCode, false);
      }
    }
    else
    {
      // The bit string opens with a fixed eight-bit header; each later field is added by
      // SmsUtils.encodeField under a six-bit tag, and this order sets the layout the receiving
      // side reads.
      String str5 = "" + "100000" + "00";
      if (SMS.awaitingResult)
        str5 = str5 + SmsUtils.encodeField("000000", SMS.gameCode);
      else
        str5 = str5 + SmsUtils.encodeField("000000", getString(R.string.config_game_code));
      String str7 = str5 + SmsUtils.encodeField("000001", Integer.toString(SmsUtils.getUniqueNumberPref("PREFERENCES_UNIQUE_NUMBER")));
      // The phone model field, tag 000010, is left out of IGP requests.
      if (!SMS.awaitingResult)
        str7 = str7 + SmsUtils.encodeField("000010", getString(R.string.config_phone_model));
      String str8 = str7 + SmsUtils.encodeField("000011", str4);
      String str9 = str8 + SmsUtils.encodeField("000100", str3);
      if (SMS.awaitingResult)
      {
        str5 = str9 + SmsUtils.encodeField("000101", "9");
        SmsUtils.logDebug("This is a DIGP unlock request.");
      }
      else
      {
        String str6 = game.getOperatorField(13);
        if (ProfilesManager.isNullOrEmpty(str6))
        {
          if (game.getOperatorField(1).toLowerCase().indexOf("retail") != -1)
            str6 = "2";
          else
            str6 = "0";
          SmsUtils.logDebug("!!!SMSProfile's type is invalid!!! Forcing type to: " + str6);
        }
        str5 = str9 + SmsUtils.encodeField("000101", str6);
      }
      if (SMS.awaitingResult)
      {
        str5 = str5 + SmsUtils.encodeField("001001", getString(R.string.config_game_code));
        str5 = str5 + SmsUtils.encodeField("001010", SMS.pageCode);
      }
      // pad the bit string to whole bytes
      while (str5.length() % 8 != 0)
        str5 = str5 + "0";
      // Padding makes whole bytes; e.g. a 45-bit string gains three zeros to reach 48 bits, so
      // binaryStringToBytes yields exactly 6 bytes.
      SmsUtils.logDebug("2 binaryData length= " + str5.length() + ":" + str5);
      // The XXTEA key is parsed from the hex string resource config_encryption_key.
      byte[] arrayOfByte1 = Xxtea.hexStringToBytes(getString(R.string.config_encryption_key));
      byte[] arrayOfByte2 = Xxtea.xxteaEncrypt(SmsUtils.binaryStringToBytes(str5), arrayOfByte1);
      // Base32 gives the encrypted bytes a text form for the message body.
      String str10 = "" + new String(new Base32Encoder().encode(arrayOfByte2));
      if (!str1.equalsIgnoreCase(""))
        appendSms(str1, false);
      appendSms(str10, false);
      SmsUtils.logDebug("3 m_strSMSContent= " + smsContent);
    }
    // The trimmed server number is saved to preferences and passed to SMSSender together with the
    // text.
    str2 = str2.trim();
    SmsUtils.putPref("PREFERENCES_SEVER_NUMBER", str2);
    // SMSSender is addressed by an explicit component in the game package rather than by an intent
    // action.
    ComponentName localComponentName = new ComponentName(SmsMenuController.gamePackageName, SmsMenuController.gamePackageName + ".SMSSender");
    Intent localIntent = new Intent();
    localIntent.setComponent(localComponentName);
    localIntent.putExtra("SMS_SERVER_NUMBER", str2);
    localIntent.putExtra("SMS_TEXT", smsContent);
    startActivityForResult(localIntent, SMS_REQUEST_CODE);
  }

  public void requestAudioFocus()
  {
    AudioManager audioManager = (AudioManager)SmsUtils.getContext().getSystemService(AUDIO_SERVICE);
    // Focus is requested only while music is already playing, taking full gain on the music stream
    // with audioFocusListener.
    if (audioManager.isMusicActive())
      audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  /**
   * While a purchase request is pending, exit only returns to the game. Otherwise the demo-end
   * flag is cleared, the controller destroyed, the record store shut down with any exception
   * ignored, and the process ended.
   */
  public void exitGame()
  {
    if (SMS.awaitingResult)
    {
      SmsMenuController.returnToGame();
      return;
    }
    SmsUtils.putPref("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
    game.onDestroy();
    finish();
    try
    {
      RecordStore.shutdown();
    }
    catch (Exception localException)
    {
    }
    System.exit(0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    SmsUtils.logDebug("StartSMSDemo: ***** onActivityResult()  requestCode " + requestCode + " resultCode " + resultCode);
    switch (requestCode)
    {
    case DEMO_END_REQUEST_CODE:
      SmsUtils.logDebug("DEMO_ENDED_ID: " + SmsUtils.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END", false));
      // When the demo has flagged its end, the flag is cleared first, then the controller is
      // destroyed and the process ended.
      if (SmsUtils.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END", false))
      {
        SmsUtils.putPref("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
        game.onDestroy();
        finish();
        System.exit(0);
      }
      break;
    case SMS_REQUEST_CODE:
      // SMSSender reports success with result code 1; any other code, cancel included, counts as
      // not sent.
      boolean smsSent = resultCode == 1;
      if (SMS.awaitingResult)
      {
        // Sent flags are written only while still false, so a later failure never clears an
        // earlier success; IGP and normal requests keep separate flags.
        if (!SmsUtils.getBooleanPref(SmsUtils.IGP_BUY_KEY, false))
          SmsUtils.putPref(SmsUtils.IGP_BUY_KEY, smsSent);
      }
      else if (!SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false))
        SmsUtils.putPref("PREFERENCES_SMS_WAS_SENT", smsSent);
      SmsUtils.logDebug("s_SMSModel.smsSent: " + smsSent);
      if (smsSent)
      {
        // The bill type from operator field 7 is saved under the key matching the request kind.
        if (SMS.awaitingResult)
          SmsUtils.putPref(SmsUtils.IGP_BILL_TYPE_KEY, game.getOperatorField(7));
        else
          SmsUtils.putPref("PREFERENCES_BILL_TYPE", game.getOperatorField(7));
        if (SMS.awaitingResult)
        {
          game.showLayout(R.layout.layout_sms_sent_sucess_igp);
          break;
        }
        game.showLayout(R.layout.layout_sms_sent_sucess);
        break;
      }
      game.showLayout(R.layout.layout_sms_sent_failed);
      break;
    default:
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    SmsUtils.logDebug("********** StartSMSDemo: onConfigurationChanged ********** " + newConfig.locale.getLanguage());
    super.onConfigurationChanged(newConfig);
    game.refreshCurrentLayout();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SmsUtils.logDebug("********** StartSMSDemo: onCreate() **********");
    super.onCreate(savedInstanceState);
    // The previous instance must be read before instance is replaced; it becomes the launcher only
    // for a purchase request.
    launcher = SMS.awaitingResult ? instance : null;
    instance = this;
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    SmsUtils.setContext(this);
    // A purchase-request Start reuses the launcher's controller, since game is created only when
    // null.
    if (game == null)
      game = new SmsMenuController();
    if (instance.getResources().getBoolean(R.integer.isFullGame))
      SmsUtils.putPref("PREFERENCES_IS_FULLGAME", Boolean.valueOf(true));
    // An interrupted demo resumes its state instead of running a fresh onCreate; launchGame runs
    // only when AppHost.launchOnCreate is set.
    if (AppHost.wasInterrupted)
    {
      game.resumeDemo();
    }
    else
    {
      game.onCreate();
      if (AppHost.launchOnCreate)
        game.launchGame();
    }
    if (getWindow() != null)
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    cancelNotification();
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // The saved locale is restored before any dialog text is loaded.
    SmsMenuController.localeManager.restoreSavedLocale();
    switch (id)
    {
    default:
      return null;
    // Ids 0 to 4 each build a dialog with its own listeners; id 5 falls out of the switch to the
    // WAP warning, and any other id gets null.
    case 0:
      return new AlertDialog.Builder(this).setMessage(R.string.MAINTEXT_CONFIRMATION_EXIT).setOnKeyListener(new BackKeyDismissListener(this)).setPositiveButton(R.string.COMMAND_YES, new StartActionListener(this)).setNegativeButton(R.string.COMMAND_NO, new DialogCancelListener(this)).create();
    case 1:
      return new AlertDialog.Builder(this).setTitle(R.string.MAINTEXT_SMS_FAILED).setNegativeButton(R.string.COMMAND_OK, null).create();
    case 2:
      return new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_CONFIRMATION_SMS).setPositiveButton(R.string.COMMAND_YES, new StartRetryListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsFailedRetryListener(this)).create();
    case 3:
      return new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_SMS_CONFIRM_INFO).setPositiveButton(R.string.COMMAND_YES, new StartSendClickListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsFailedDismissListener(this)).create();
    case 4:
      return new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_CONFIRMATION_SMS).setPositiveButton(R.string.COMMAND_YES, new StartYesClickListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsFailedOkListener(this)).create();
    case 5:
    }
    return new AlertDialog.Builder(this).setMessage(R.string.MENUITEM_WAP_WARNING).setOnKeyListener(new BackKeyListener(this)).setPositiveButton(R.string.COMMAND_OK, new OpenWapSiteListener(this)).create();
  }

  /**
   * The demo's end while this Start takes the game's purchase request: the launcher closes the
   * game, and the request ends with it.
   */
  @Override
  public void finishActivity(int requestCode)
  {
    // Without a launcher the call behaves as in Activity; with one, the pending flag is cleared
    // before the launcher handles the request and this Start closes.
    if (launcher == null)
    {
      super.finishActivity(requestCode);
      return;
    }
    SMS.awaitingResult = false;
    launcher.finishActivity(requestCode);
    finish();
  }

  @Override
  protected void onDestroy()
  {
    SmsUtils.logDebug("********** StartSMSDemo: onDestroy()**********");
    super.onDestroy();
    // The game's request is done: the launcher goes on with its controller.
    if (launcher != null)
    {
      instance = launcher;
      return;
    }
    // Only a Start without a launcher destroys the shared controller and clears it, so the next
    // onCreate builds a new one.
    game.onDestroy();
    game = null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    SmsUtils.logDebug("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
    if (getWindow() == null)
      return false;
    switch (keyCode)
    {
    default:
      return false;
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_DPAD_UP:
    case KeyEvent.KEYCODE_DPAD_DOWN:
      // A first press goes to the controller; held-key repeats call SmsUtils.reset and are
      // consumed.
      if (event.getRepeatCount() == 0)
        return game.onKeyDown(keyCode);
      SmsUtils.reset();
      return true;
    // Search is consumed with no action.
    case KeyEvent.KEYCODE_SEARCH:
      return true;
    // R falls out of the switch to the same reset as a key repeat.
    case KeyEvent.KEYCODE_R:
    }
    SmsUtils.reset();
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    SmsUtils.logDebug("********** StartSMSDemo: onNewIntent()**********");
    super.onNewIntent(intent);
    // A new intent may carry an unlock extra, which the controller checks.
    game.checkUnlockExtra();
    cancelNotification();
  }

  @Override
  protected void onPause()
  {
    SmsUtils.logDebug("********** StartSMSDemo: onPause()**********");
    super.onPause();
    game.onPause();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    // Drops the cached dialog for this id and builds a new one through onCreateDialog before the
    // default preparation.
    removeDialog(id);
    super.onPrepareDialog(id, onCreateDialog(id));
  }

  @Override
  protected void onResume()
  {
    SmsUtils.logDebug("********** StartSMSDemo: onResume()**********");
    // Audio focus is requested before super.onResume and the controller's own resume.
    requestAudioFocus();
    super.onResume();
    game.onResume();
  }

  @Override
  protected void onStart()
  {
    SmsUtils.logDebug("********** StartSMSDemo: onStart() **********");
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    SmsUtils.logDebug("********** StartSMSDemo: onStop()**********");
    super.onStop();
  }
}
