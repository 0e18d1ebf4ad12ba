/*
 * Receiver that reschedules the repeating alarm through the application's setAlarm on any
 * broadcast it gets; the intent's action is never checked.
 */
package com.mirivo.cosmicagpsvts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ((AppController) context.getApplicationContext()).setAlarm();
        Log.d("ALARM_LOG", "AutoStart SetAlarm" );

    }
}
