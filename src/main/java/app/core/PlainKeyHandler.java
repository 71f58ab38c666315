/*
 * Maps Android key events onto BaseCanvas key callbacks. A first press becomes onKeyDown, a press
 * with a repeat count above zero becomes onKeyRepeat, and a release becomes onKeyUp. The menu and
 * back keys arrive as KEY_MENU and KEY_BACK and are always reported as handled. Other keys are
 * forwarded only while passUnhandledKeys is set, and even then the method returns false.
 */
package app.core;

import android.view.KeyEvent;

import java.io.InputStream;

class PlainKeyHandler implements KeyHandler {

	final BaseCanvas target;

	PlainKeyHandler(BaseCanvas callback) {
		target = callback;
	}

	/**
	 * The class argument is ignored; AppContext resolves the name.
	 */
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
				if(keyevent.getRepeatCount() == 0)
					target.onKeyDown(BaseCanvas.KEY_MENU);
				else
					target.onKeyRepeat(BaseCanvas.KEY_MENU);
			} else {
            	// Other menu actions, such as ACTION_MULTIPLE, produce no callback, but the key
            	// still counts as handled.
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
			// Other key codes reach the target raw, not mapped to BaseCanvas constants, and only
			// when passUnhandledKeys is set.
			int action = keyevent.getAction();
			if(action == KeyEvent.ACTION_DOWN) {
				if(keyevent.getRepeatCount() == 0)
					target.onKeyDown(keyCode);
				else
					target.onKeyRepeat(keyCode);
			} else if(action == KeyEvent.ACTION_UP)
				target.onKeyUp(keyCode);
		}
		// The result is true only for the menu and back keys, so other keys stay unconsumed even
		// after they are forwarded.
		return handled;
	}
}
