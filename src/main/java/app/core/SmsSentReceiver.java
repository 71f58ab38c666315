/*
 * Handles the sent-status broadcast for an SMS. It maps the result code to a message that is only
 * logged, then reports result 1 to the sending activity on success and 2 on any other code.
 * Afterwards it unregisters itself and finishes the sender, so no later broadcast reaches it;
 * errors in that step are logged and swallowed.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.SMSSender;

public class SmsSentReceiver extends BroadcastReceiver
{

	final SMSSender sender;

	public SmsSentReceiver(SMSSender smssender)
	{
		super();
		sender = smssender;
	}

	public void onReceive(Context context, Intent intent)
	{
		SmsUtils.logDebug("TYPE_SENT: onReceive()");
		// Kept for any result code not listed below.
		String message = "Missing result!";
		int resultCode = getResultCode();
		switch (resultCode)
		{
		default:
			break;

		case Activity.RESULT_OK:
			message = context.getString(R.string.MAINTEXT_SMS_SUCCESS);
			break;

		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			message = "Error: Generic Failure!";
			break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:
			message = "Error: Radio Off!";
			break;

		case SmsManager.RESULT_ERROR_NULL_PDU:
			message = "Error: Missing PDU!";
			break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:
			message = "Error: No Service!";
			break;
		}
		SmsUtils.logDebug((new StringBuilder("TYPE_SENT: ")).append(message).toString());
		SmsUtils.logDebug((new StringBuilder("***** TYPE_SENT: resultCode: ")).append(resultCode).toString());
		SmsUtils.logDebug((new StringBuilder("***** TYPE_SENT: toastMessage: ")).append(message).toString());
		int result;
		// Only RESULT_OK counts as success; every error code, known or not, gives 2.
		if (resultCode == Activity.RESULT_OK)
		{
			result = 1;
		}
		else
		{
			result = 2;
		}
		try
		{
			Activity activity = SMSSender.getActivity(sender);
			activity.setResult(result);
			sender.unregisterReceiver(this);
			sender.finish();
		}
		catch (Throwable throwable)
		{
			SmsUtils.logDebug(throwable);
		}
	}
}
