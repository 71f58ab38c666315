package com.solsatra.android.LATAM.BK34;

import app.core.SmsUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {
	// cuando se recibe un mensaje entra aca .
	boolean isFromServer = false;
	public boolean unlockSucceeded = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Expects a "pdus" extra holding one byte array per message part.
		Bundle extras = intent.getExtras();
		Object messages[] = (Object[]) extras.get("pdus");
		SmsMessage SMS[] = new SmsMessage[messages.length];

		for (int n = 0; n < SMS.length; n++) {
			SMS[n] = SmsMessage.createFromPdu((byte[]) messages[n]);

			// se validan los datos del mensaje.
			isFromServer = SmsUtils.validateServerNumber(SMS[n].getOriginatingAddress());
			// nro valido.
			if (isFromServer) {
				// mensaje valido, ahora se valida el codigo, en caso de existir . da el acceso . y salta pantalla de llamar al menu.
				unlockSucceeded = SmsUtils.validateUnlockCode(SMS[n].getMessageBody().toString());
				// unlock exitoso
				if (unlockSucceeded) {
					// The unlock is persisted as a preference. unlockSucceeded keeps only the
					// result of the last part that was checked.
					SmsUtils.putPref( "PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
					Start.game.showLayout(R.layout.layout_unlocked_silent);
				} else {
					// error unlock
					Start.game.showLayout( R.layout.layout_sms_sent_failed);
				}
			}
		}
	}
}
