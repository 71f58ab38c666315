/*
 * Runs on the Timer's own thread when the task fires, and posts an EndDemoRunner to the UI thread
 * of Start.instance so the controller's endDemo runs there. start must be called before the task
 * fires, otherwise controller is still null.
 */
package app.core;

import com.solsatra.android.LATAM.BK34.Start;

import java.util.TimerTask;

public class SmsDemoTimerTask extends TimerTask {
	SmsMenuController controller;
	
	public void start(SmsMenuController c) {
		SmsUtils.logDebug("SMSDemoTimerTask: start()");
		controller = c;		
	}
	
	@Override
	public void run() {		
		SmsUtils.logDebug("SMSDemoTimerTask: run() begin");		
		// The work is posted rather than run here, because this thread is the timer's and not the
		// UI thread.
		Start.instance.runOnUiThread(new EndDemoRunner(this));
		SmsUtils.logDebug("SMSDemoTimerTask: run() end");
	}
}
