package app.core;

/**
 * Passed to runOnUiThread only as a Runnable. It is never started as a thread, so run() executes
 * on the UI thread.
 */
class UiThreadRunner2 extends Thread {
	final SmsDemoTimerTask owner;
	UiThreadRunner2(SmsDemoTimerTask o) {
		owner = o;
	}
	
	@Override
	public void run() {
		SmsUtils.logDebug("runOnUiThread(): run()");					
		owner.controller.endDemo();		
	}
}
