/*
 * Pauses and resumes the demo countdown around phone calls. All three fields are static and shared
 * across instances, and each construction resets the remaining time to the controller's demo
 * duration. When the phone rings while both demo preferences are true, the pending demoTask is
 * removed from uiHandler and the time since demoStartTime is subtracted. Back at idle, the start
 * time is reset and the task is posted again after the remaining time, but never sooner than one
 * second.
 */
package app.core;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class SmsTelephoneListener extends PhoneStateListener
{

	private static long defaultDelayMs = 1000L;
	private static boolean callInterrupted = false;
	private static long remainingDelayMs = 0L;

	public SmsTelephoneListener()
	{
		try
		{
			remainingDelayMs = SmsMenuController.demoDurationMs;
		}
		catch (Exception exception)
		{
			SmsUtils.logDebug(exception);
		}
	}

	public void onCallStateChanged(int state, String incomingNumber)
	{
		SmsUtils.logDebug("SMSTelephoneListener: onCallStateChanged()");
		super.onCallStateChanged(state, incomingNumber);
		switch (state)
		{
		case TelephonyManager.CALL_STATE_IDLE:
			SmsUtils.logDebug("SMSTelephoneListener: onCallStateChanged(): CALL_STATE_IDLE");
			if (callInterrupted)
			{
				try
				{
					SmsMenuController.demoStartTime = System.currentTimeMillis();
					// For example, with a remaining time of 500 ms the task is posted after 1000
					// ms.
					if (remainingDelayMs > defaultDelayMs)
					{
						SmsMenuController.uiHandler.postDelayed(SmsMenuController.demoTask, remainingDelayMs);
					}
					else
					{
						SmsMenuController.uiHandler.postDelayed(SmsMenuController.demoTask, defaultDelayMs);

					}
					callInterrupted = false;
				}
				catch (Exception exception)
				{
					SmsUtils.logDebug(exception);
				}
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			SmsUtils.logDebug("SMSTelephoneListener: onCallStateChanged(): CALL_STATE_RINGING");
			if (SmsUtils.getBooleanPref("PREFERENCES_DEMO_STARTED", false) && SmsUtils.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END", false))
			{
				try
				{
					SmsMenuController.uiHandler.removeCallbacks(SmsMenuController.demoTask);
					callInterrupted = true;
					// For example, a 60000 ms demo interrupted 15000 ms after start leaves 45000
					// ms to post at idle.
					remainingDelayMs -= System.currentTimeMillis() - SmsMenuController.demoStartTime;
				}
				catch (Exception exception1)
				{
					SmsUtils.logDebug(exception1);
				}
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			SmsUtils.logDebug("SMSTelephoneListener: onCallStateChanged(): CALL_STATE_OFFHOOK");
			break;
		}
	}

}
