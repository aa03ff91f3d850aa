/*
 * Calls Utils.stopPlaying when the call state becomes ringing or off-hook; idle and any other
 * state fall through the switch with no action, and the synchronized block runs one callback at a
 * time on this listener.
 */
package com.miletor.ko;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.utils.Utils;

public class PhoneListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		synchronized (this) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Utils.stopPlaying();
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Utils.stopPlaying();
				break;
			}
		}
	}
}
