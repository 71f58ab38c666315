/*
 * Dialog key listener for the first press of Back (repeat count zero). It clears
 * SmsMenuController.legalShown unless backPressedFlag is set; if the flag is set, it clears only
 * the flag.
 */
package app.core;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

import com.solsatra.android.LATAM.BK34.Start;

public class BackKeyDismissListener implements OnKeyListener{

	final Start start;
	
    public BackKeyDismissListener(Start s){
    	start = s;
    }
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(!SmsMenuController.backPressedFlag){
            	SmsMenuController.legalShown = false;
            }else SmsMenuController.backPressedFlag = false;
        }

		// Returning false leaves the key unconsumed, so the dialog's default Back handling still
		// runs.
		return false;
	}

}
