/*
 * Maps Android key events onto BaseCanvas callbacks in the same way as the plain key handler. A
 * first press becomes onKeyDown, a repeat becomes onKeyRepeat and a release becomes onKeyUp. The
 * menu and back keys are mapped to KEY_MENU and KEY_BACK and are always handled. For menu-key
 * presses it also calls startTracking, which lets the framework track the key, for example to
 * detect a long press.
 */
package app.core;

import android.view.KeyEvent;

import java.io.InputStream;

class TrackingKeyHandler implements KeyHandler {

	final BaseCanvas target;

	TrackingKeyHandler(BaseCanvas callback) {
		target = callback;
	}

	public static final InputStream openResource(Class cls, String s) {
		return AppContext.getResourceAsStream(s);
	}

	@Override
	public boolean onKeyEvent(KeyEvent keyevent) {
		boolean handled = false;
		int keyCode = keyevent.getKeyCode();
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			handled = true;
			int action = keyevent.getAction();
			if(action == KeyEvent.ACTION_DOWN) {
				// Tracking starts on every menu-key down, repeats included. The back key and other
				// keys are never tracked.
				keyevent.startTracking();
				if(keyevent.getRepeatCount() == 0)
					target.onKeyDown(BaseCanvas.KEY_MENU);
				else
					target.onKeyRepeat(BaseCanvas.KEY_MENU);
			} else {
				if(action == KeyEvent.ACTION_UP)
					target.onKeyUp(BaseCanvas.KEY_MENU);
            }
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			int action = keyevent.getAction();
			if(action == KeyEvent.ACTION_DOWN) {
				if(keyevent.getRepeatCount() == 0)
					target.onKeyDown(BaseCanvas.KEY_BACK);
				else
					target.onKeyRepeat(BaseCanvas.KEY_BACK);
			} else if(action == KeyEvent.ACTION_UP)
				target.onKeyUp(BaseCanvas.KEY_BACK);
		} else if(BaseCanvas.passUnhandledKeys) {
			int action = keyevent.getAction();
			if(action == KeyEvent.ACTION_DOWN) {
				if(keyevent.getRepeatCount() == 0)
					target.onKeyDown(keyCode);
				else
					target.onKeyRepeat(keyCode);
			} else if(action == KeyEvent.ACTION_UP)
				target.onKeyUp(keyCode);
		}
		// True only for the menu and back keys. Keys forwarded through passUnhandledKeys still
		// return false.
		return handled;
	}
}
