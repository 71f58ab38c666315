/*
 * Timer task that, when the timer fires, posts a UiThreadRunner to the UI thread of
 * Start.instance. That runner then asks the controller to show the layout id given at
 * construction.
 */
package app.core;

import com.solsatra.android.LATAM.BK34.Start;

import java.util.TimerTask;

public class SmsScreenTimerTask extends TimerTask
{

	int screenId;
	SmsMenuController screen;

	public SmsScreenTimerTask(SmsMenuController smsmenucontroller, int index)
	{
		screenId = index;
		screen = smsmenucontroller;
	}

	public void run()
	{
		SmsUtils.logDebug("SMSScreenTimerTask: ***** run() begin");
		Start.instance.runOnUiThread(new UiThreadRunner(this));
		SmsUtils.logDebug("SMSScreenTimerTask: ***** run() end");
	}
}
