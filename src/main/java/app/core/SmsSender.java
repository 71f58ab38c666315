/*
 * Sends one text message to a server number and tracks the outcome through static state shared
 * with SentStatusReceiver. The constructor stores the activity in a static field and resets
 * sendState. sendSms registers a SentStatusReceiver for the smsSentKey broadcast and hands the
 * message to SmsManager with a PendingIntent that fires that broadcast. Callers then poll
 * checkSendResult, which calls release to unregister the receivers once sendState is STATE_FAILED
 * or STATUS_ERROR.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.SMSReceiver;

public class SmsSender{

    public static boolean receiverRegistered = false;
    private static Activity activity;
    public static final String smsServerNumberKey = "SMS_SERVER_NUMBER";
    public static final String smsTextKey = "SMS_TEXT";
    public static final String smsSentKey = "SMS_SENT";
    private static final String smsDeliveredKey = "SMS_DELIVERED";
    public static final int STATE_IDLE = 0;
    public static final int STATE_SENT = 1;
    public static final int STATUS_ERROR = 3;
    public static final int STATE_FAILED = 2;
    /**
     * Static, so every SmsSender instance shares it; it is written by the constructor, sendSms,
     * SentStatusReceiver and release.
     */
    public static int sendState = STATE_IDLE;
    BroadcastReceiver sentReceiver, deliveredReceiver;
    private static int resultCode = 2; //default send failed
    private String serverNumber;
    private String smsContent;
    SMSReceiver smsReceiver = new SMSReceiver();

    public static Activity getActivity(){
        return activity;
    }

    public SmsSender(Activity act, String strSMSServerNumber, String strSMSContent){
        activity = act;
        sendState = STATE_IDLE;
        serverNumber = strSMSServerNumber;
        smsContent = strSMSContent;
        SmsUtils.logDebug("***** m_strSMSServerNumber: " + serverNumber);
        SmsUtils.logDebug("***** m_strSMSContent: " + smsContent);
    }

    public void sendSms(){
        SmsUtils.logDebug("SimpleSMSSender: ***** sendSMS()***** ");
        PendingIntent sentPI;
        // The PendingIntent broadcasts an Intent whose action is smsSentKey, the same action the
        // receiver registered next filters on.
        sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(smsSentKey), 0);

        // ---when the SMS has been sent---
        sentReceiver = new SentStatusReceiver(this);
        // The receiver is registered before sendTextMessage so it is in place before the platform
        // can fire sentPI.
        activity.registerReceiver(sentReceiver, new IntentFilter(smsSentKey));
        try{
            SmsManager.getDefault().sendTextMessage(serverNumber, null,
                    smsContent, sentPI, null);
        }
        catch(Exception ex){
            // A throw from SmsManager sets STATUS_ERROR directly, so the next checkSendResult
            // releases; the receiver stays registered until then.
            SmsUtils.logDebug(ex);
            sendState = STATUS_ERROR;
        }
        SmsUtils.logDebug("***** Sent! ***** ");
    }

    public boolean sendAndWaitResult(){
        activity.setContentView(R.layout.layout_sms_sending);
        sendSms();
        SmsUtils.logDebug("activityResultCode : " + resultCode);
        SmsUtils.logDebug("SMSModel.RESULT_SMS_SENT : 1");
        SmsUtils.logDebug("SMSModel.RESULT_SMS_NOT_SENT : 2");
        // True only when resultCode equals 1; the logged lines name 1 as sent and 2 as not sent.
        return (resultCode == 1);
    }

    /**
     * sendState is read once, so the release decision and the return value use the same snapshot.
     * STATUS_ERROR releases and returns false, STATE_FAILED releases and returns true, and any
     * other state returns false and keeps the receivers.
     */
    public boolean checkSendResult(){
        int state = sendState;
        if(state == STATE_FAILED || state == STATUS_ERROR){
            release();
        }
        return state == STATE_FAILED;
    }

    public void release(){
        // Precondition: sendSms has run, since sentReceiver is assigned only there and is cleared
        // at the end of this method.
        activity.unregisterReceiver(sentReceiver);
        // the delivery receiver is never registered
        if(deliveredReceiver != null){
            activity.unregisterReceiver(deliveredReceiver);
        }
        // smsReceiver is unregistered only when the static receiverRegistered flag is set; this
        // method does not clear that flag.
        if(receiverRegistered){
            activity.unregisterReceiver(smsReceiver);
        }
        sentReceiver = null;
        deliveredReceiver = null;
        smsReceiver = null;
        // Resetting to STATE_IDLE makes a later checkSendResult return false without releasing
        // again.
        sendState = STATE_IDLE;
    }
}
