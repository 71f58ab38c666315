/*
 * Ends the demo through the owning timer task's controller, and is passed to runOnUiThread as a
 * Runnable rather than started as a thread.
 */
package app.core;

class EndDemoRunner extends Thread {
	final SmsDemoTimerTask owner;
	EndDemoRunner(SmsDemoTimerTask o) {
		owner = o;
	}
	
	@Override
	public void run() {
		SmsUtils.logDebug("runOnUiThread(): run()");					
		owner.controller.endDemo();		
	}
}
