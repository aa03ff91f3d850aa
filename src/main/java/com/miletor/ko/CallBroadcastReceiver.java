/*
 * Each time it receives a broadcast, this receiver registers a new PhoneListener with the
 * telephony service for call-state changes and logs that it did so.
 */
package com.miletor.ko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * This class is used to set listener on incomming phone calls
 */
public class CallBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PhoneListener phoneListener = new PhoneListener();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CALL_STATE limits callbacks to call-state changes such as idle, ringing and
		// off-hook.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		Log.d("PhoneStateReceiver::onReceive", "set PhoneStateListener");
	}
}
