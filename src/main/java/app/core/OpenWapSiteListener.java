/*
 * Dialog button handler that delegates to the static SmsMenuController.openWapSite, ignoring the
 * dialog and which button was pressed.
 */
package app.core;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.solsatra.android.LATAM.BK34.Start;

public class OpenWapSiteListener implements OnClickListener{

	final Start start;
	
    public OpenWapSiteListener(Start s){
    	start = s;
    }
	
    @Override
    public void onClick(DialogInterface dialog, int which){
		SmsMenuController.openWapSite();
    }

}
