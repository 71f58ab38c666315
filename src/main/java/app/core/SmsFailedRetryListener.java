/*
 * Dialog button handler that shows the SMS-send-failed layout through the static Start.game; it
 * does not send anything again itself.
 */
package app.core;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.Start;

public class SmsFailedRetryListener implements OnClickListener{

	final Start start;

	public SmsFailedRetryListener(Start s){
		start = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		Start.game.showLayout(R.layout.layout_sms_sent_failed);
	}	
}
