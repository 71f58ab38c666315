package com.solsatra.android.LATAM.BK34;

import app.core.SmsUtils;
import app.core.SmsSentReceiver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;

/**
 * Sends one SMS as soon as it is created, using the number and text from the launching intent.
 */
public class SMSSender extends Activity 
{
  public static final String SMS_SERVER_NUMBER_EXTRA = "SMS_SERVER_NUMBER";
  public static final String SMS_TEXT_EXTRA = "SMS_TEXT";

  public static final String SENT_ACTION = "SMS_SENT";

  private String smsServerNumber;
  private String smsText;
  private Activity m_instance;
  
  
  public static Activity getActivity(SMSSender inst)
  {
	  return inst.m_instance;
  }
  
  public void sendSms()
  {
    SmsUtils.logDebug( "SMSSender: ***** sendSMS()***** ");

    // The sent-status broadcast uses SENT_ACTION, and its receiver is registered before sending so
    // the result is not missed.
    PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT_ACTION), 0);

    SMSSender.this.registerReceiver( new SmsSentReceiver(this), new IntentFilter(SENT_ACTION));

    SmsManager sm = SmsManager.getDefault();
    sm.sendTextMessage(smsServerNumber, null, smsText, sentPI, null);

    SmsUtils.logDebug( "***** Sent! ***** ");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    m_instance = this;
    // Both values come only from the launching intent's extras.
    this.smsServerNumber = m_instance.getIntent().getStringExtra(SMS_SERVER_NUMBER_EXTRA);
    this.smsText = m_instance.getIntent().getStringExtra(SMS_TEXT_EXTRA);

    SmsUtils.logDebug( "***** m_strSMSServerNumber: " + this.smsServerNumber);
    SmsUtils.logDebug( "***** m_strSMSContent: " + this.smsText);

    Drawable drawable = getResources().getDrawable(R.drawable.background_sms);
    getWindow().setBackgroundDrawable(drawable);
    setContentView(R.layout.layout_sms_sending);

    sendSms();
  }
  @Override
  public void onDestroy() {
    SmsUtils.logDebug( "SMSSender: ***** onDestroy() ***** ");
    super.onDestroy();
  }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    SmsUtils.logDebug( "***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
    // While a window exists, every key except HOME is consumed, so BACK cannot leave the sending
    // screen.
    return getWindow() == null ? false : keyCode != KeyEvent.KEYCODE_HOME;
  }
}
