/*
 * Passed to runOnUiThread as a Runnable, so run executes on the UI thread without starting a
 * thread, showing the task's layout.
 */
package app.core;

class UiThreadRunner extends Thread
{

	final SmsScreenTimerTask timerTask;

	UiThreadRunner(SmsScreenTimerTask smsscreentimertask)
	{
		super();
		timerTask = smsscreentimertask;
	}

	public void run()
	{
		SmsUtils.logDebug("runOnUiThread(): ***** run()");
		timerTask.screen.showLayout(timerTask.screenId);
	}
}
