/*
 * Calls Utils.stopPlaying for every broadcast this receiver gets, and prints and swallows any
 * exception it throws.
 */
package com.miletor.ko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.utils.Utils;

public class PhoneCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
        	Utils.stopPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
