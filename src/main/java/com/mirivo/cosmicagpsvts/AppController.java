/*
 * Application subclass that schedules, when the process starts, a repeating wake-up alarm
 * broadcasting to AlarmStart every 15 seconds. It also holds a Volley request queue, built lazily
 * and shared through the static instance. Before rescheduling, setAlarm cancels the alarm for the
 * matching PendingIntent, shuts down speech and stops the background service, so repeated calls
 * leave a single alarm. cancelAlarm performs the same teardown without rescheduling.
 */
package com.mirivo.cosmicagpsvts;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null before the application object is created.
     */
    private static AppController mInstance;

    /**
     * 15 × 1000 = 15000 ms between alarm broadcasts.
     */
    private static int ALARM_SERVICE_INTERVAL_MILLIS = 15 * Constants.ONE_SECOND_MILLS;


    private RequestQueue mRequestQueue;

    private static PendingIntent pendingIntent;
    private static Intent intent;
    private static AlarmManager alarmMgr;
    /**
     * Package-private so AlarmStart can reach it through the application context. Nothing in this
     * class creates it; it is only stopped here.
     */
    TextToSpeech tts1;


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Log.d("ALARM_LOG", "on Create AppController" );
        setAlarm();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and reused after that. No lock guards this check.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    /**
     * If the queue was never created, no requests exist and nothing is cancelled.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /***** When active Start ALARM ********/
    public void setAlarm(){
        Log.d("ALARM_LOG", "Set Alarm" );

        alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(getApplicationContext(), AlarmStart.class);
        // The same request code 0 and the same explicit intent produce a matching PendingIntent on
        // every call. That match is what lets cancel remove an alarm set earlier.
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);


        if (alarmMgr != null) {
            alarmMgr.cancel(pendingIntent);

            if(tts1 != null) {
                tts1.stop();
                tts1.shutdown();
            }
            getApplicationContext().stopService(new Intent(getApplicationContext(), StartService1.class));
        }
        // With RTC_WAKEUP and the current time as the trigger, the first broadcast comes
        // immediately and wakes the device. Later ones follow every ALARM_SERVICE_INTERVAL_MILLIS.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), ALARM_SERVICE_INTERVAL_MILLIS, pendingIntent );
    }

    /**
     * Takes effect only if setAlarm has already run in this process, since that is where alarmMgr
     * and pendingIntent are assigned.
     */
    public void cancelAlarm() {
        if (alarmMgr != null) {
            alarmMgr.cancel(pendingIntent);
            if(tts1 != null) {
                tts1.stop();
                tts1.shutdown();
            }
            getApplicationContext().stopService(new Intent(getApplicationContext(), StartService1.class));
        }
    }
}
