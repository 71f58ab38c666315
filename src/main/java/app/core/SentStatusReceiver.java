/*
 * Broadcast receiver that SmsSender registers for its sent-status intent. It maps the platform
 * result code to a log message and a value in the static SmsSender.sendState. On any code other
 * than RESULT_OK it shows the send-failed layout through Start.game.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.Start;

class SentStatusReceiver extends BroadcastReceiver{
	final SmsSender owner;

    SentStatusReceiver(SmsSender wrappedObj){
		owner = wrappedObj;
    }

	@Override
	public void onReceive(Context context, Intent intent){
		SmsUtils.logDebug("TYPE_SENT: onReceive()");
		String toastMessage = "Missing result!";
		int resultCode = getResultCode();
		// sendState is preset to STATE_SENT, so a result code none of the cases match keeps that
		// state and the "Missing result!" text.
		SmsSender.sendState = SmsSender.STATE_SENT;
		// RESULT_OK maps to STATE_FAILED, the state SmsSender.checkSendResult reports as true.
		// Each listed SmsManager error maps to STATUS_ERROR, which makes checkSendResult release
		// the receivers and return false.
		switch(resultCode){
			case Activity.RESULT_OK:
				toastMessage = "SUCCESSFULLY SENT";			
				SmsSender.sendState = SmsSender.STATE_FAILED;
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				toastMessage = "Error: Generic Failure!";			
				SmsSender.sendState = SmsSender.STATUS_ERROR;
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				toastMessage = "Error: No Service!";				
				SmsSender.sendState = SmsSender.STATUS_ERROR;
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				toastMessage = "Error: Missing PDU!";
				SmsSender.sendState = SmsSender.STATUS_ERROR;
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				toastMessage = "Error: Radio Off!";
				SmsSender.sendState = SmsSender.STATUS_ERROR;
				break;
		}
		SmsUtils.logDebug("***** TYPE_SENT: resultCode: " + resultCode);
		SmsUtils.logDebug("***** TYPE_SENT: toastMessage: " + toastMessage);	
		// Any code but RESULT_OK, including an unmatched one, switches to the failed layout;
		// toastMessage is only logged, never displayed.
		if(resultCode != Activity.RESULT_OK){
			if(SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false) == false){
				SmsUtils.putPref("PREFERENCES_SMS_WAS_SENT", false);
			}
			Start.game.showLayout(R.layout.layout_sms_sent_failed);
		}
	}
}
