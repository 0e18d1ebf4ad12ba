/*
 * Robolectric tests of app start. The Application must be AppController, which schedules a
 * repeating 15-second alarm aimed at AlarmStart. Once the phone-state permission is granted, the
 * Login screen must show its username, password and login views. A second test cancels the alarm
 * and checks that a BOOT_COMPLETED broadcast schedules it again.
 */
package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsTheRepeatingAlarmAndShowsLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(15 * 1000, alarm.getIntervalMs());
        // The alarm's PendingIntent is identified by the component its saved intent targets.
        assertEquals(AlarmStart.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Granted before the activity is built, so setup runs with READ_PHONE_STATE available.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        for (int id : new int[] {R.id.etUsername, R.id.etPassword, R.id.bLogin}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ((AppController) app).cancelAlarm();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only delivered when the main looper runs, so the looper is idled before
        // the alarm is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmStart.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
