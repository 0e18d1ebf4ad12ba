/*
 * Runs each time the repeating alarm broadcast arrives. It shuts down any speech engine held by
 * the application and stops the background service. It then starts the service again only when the
 * screen is interactive, no password change is recorded, and a Wi-Fi or mobile network is
 * connected. When the screen is off it clears the stored API-hit flag instead. onReceive saves its
 * context in a field before anything else, because haveNetworkConnection reads that field.
 */
package com.mirivo.cosmicagpsvts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

public class AlarmStart extends BroadcastReceiver {

    private static final String TAG = "ALARM_LOG";
    /**
     * Assigned at the start of every onReceive, and haveNetworkConnection reads it, so that method
     * only works after this assignment in the same broadcast.
     */
    Context cont;
    UserLocalStore userLocalStore;

    @Override
    public void onReceive(Context con, Intent intent) {

        cont = con;
        // A new store is read on every broadcast, so the password-change status always reflects
        // the latest saved value.
        userLocalStore=new UserLocalStore(cont);
        boolean isPasswordChange = userLocalStore.getPasswordChangeStatus();

        Intent i = new Intent(con.getApplicationContext(),StartService1.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The cast needs the application class to be AppController. Stopping and shutting down the
        // shared engine here means no speech keeps running across the service restart.
        if(((AppController) con.getApplicationContext()).tts1 != null) {
            ((AppController) con.getApplicationContext()).tts1.stop();
            ((AppController) con.getApplicationContext()).tts1.shutdown();
        }

        boolean isDeviceOn = false;

        Log.d(TAG, "AlarmStart : Alarm started"   );

        // The service is stopped on every tick and started again only in the branch below. If any
        // condition fails, it stays stopped until a later tick succeeds.
        con.getApplicationContext().stopService(new Intent(con.getApplicationContext(), StartService1.class)); //Stop background service

        Log.d(TAG, "SDK API Version:" + android.os.Build.VERSION.SDK_INT);

        // Check Is System In Sleep Mode
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager powerManager = (PowerManager) con.getSystemService(Context.POWER_SERVICE);
            isDeviceOn = powerManager.isInteractive();
            Log.d(TAG, " Above API 20 Is Device screen ON: " +isDeviceOn);
        }else if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager powerManager = (PowerManager) con.getSystemService(Context.POWER_SERVICE);
            isDeviceOn = powerManager.isScreenOn();
            Log.d(TAG, " Below API 20 Is Device screen ON: " + isDeviceOn);
        }

        // Screen off: record that no API hit is needed and leave the service stopped.
        if(!isDeviceOn)  {
            // The timestamp is whole seconds, milliseconds divided by ONE_SECOND_MILLS using
            // integer division, e.g. 5400 ms becomes 5.
            Log.d(TAG, "Device is off now ignoring api hit: " + isDeviceOn + ", timestamp :" + System.currentTimeMillis()/Constants.ONE_SECOND_MILLS);
            userLocalStore.setIsApiHitRequired(false);
        }
        else {
            Log.d(TAG, "Device is on now : " + isDeviceOn+ ", timestamp :" + System.currentTimeMillis()/Constants.ONE_SECOND_MILLS);

            if(!isPasswordChange) {
                // With no connected Wi-Fi or mobile network the service is not restarted on this
                // tick.
                if (haveNetworkConnection()) {
                    Log.d(TAG, "Device API Hit service started!");
                    con.getApplicationContext().startService(new Intent(con.getApplicationContext(), StartService1.class)); //Start background service
                }

            }else{
                Log.d(TAG, "Acc Password changed, ignoring api hit");
            }
        }
    }

    /**
     * Scans every network from getAllNetworkInfo and counts only type names WIFI or MOBILE,
     * compared case-insensitively; other types are ignored. An empty array returns false. One
     * qualifying connected and available network of either type is enough for true.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()
                        && ni.isAvailable() && ni.isConnectedOrConnecting())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()
                        && ni.isAvailable() && ni.isConnectedOrConnecting())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

}
