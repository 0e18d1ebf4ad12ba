/*
 * Robolectric tests of the alarm-driven sync against the local tracking server. Each test signs in
 * as the sample account and sets the last sync time to zero. It then fires the alarm AppController
 * scheduled and builds the StartService1 that AlarmStart requested. One test checks that vehicle
 * history lands in the local tables and that a usage upload reaches the server's data file. The
 * other changes the password on the server and follows the app through the re-confirm dialog.
 */
package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    TrackingServer server;
    Application app = RuntimeEnvironment.getApplication();
    UserLocalStore store;
    Login login;

    @Before
    public void signIn() throws Exception {
        server = Host.startServer();
        login = Host.signIn("demo", "demo123");
        // Waiting until MainActivity is requested means the sign-in has finished before the store
        // is read.
        Host.waitFor(() -> Host.started(login, MainActivity.class));
        store = new UserLocalStore(app);
        store.setLastApiHitTime(0); // the sync interval has passed since the sign-in's sync
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so the server is stopped after every test.
        server.stop();
    }

    /** The host fires the alarm AppController set and creates the service AlarmStart starts. */
    private void alarmFires() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // fireAlarm sends the alarm's PendingIntent, and idling delivers it to AlarmStart. The
        // service that AlarmStart started is then taken from the queue and created by hand.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StartService1.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(StartService1.class, started).create();
    }

    private JsonObject serverData() {
        try {
            // The server keeps its state in the JSON data file, so uploads are read back from that
            // file.
            return JsonParser.parseString(new String(Files.readAllBytes(Host.data), "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void alarmSyncsHistoryAndUploadsUsage() throws Exception {
        // entries with a fix interval or an empty fuel value, and two vehicles' snapshots at the same second
        Host.editServer("\"fuelInfo\": \"35 L\",", "\"fuelInfo\": \"35 L\", \"fixInterval\": 10,");
        Host.editServer("\"fuelInfo\": \"\",", "\"fuelInfo\": \"\", \"tripStartTimeFuel\": \"\",");
        Host.editServer("\"validPacketTimeStamp\": -90060", "\"validPacketTimeStamp\": -86460");
        alarmFires();
        // The sync is done once the history table has a sync time and the server holds at least
        // one upload.
        Host.waitFor(() -> store.getLastDeviceHistoryTableSyncTime() > 0 && !serverData().getAsJsonArray("uploads").isEmpty());
        Cursor car = new SqlLiteDB(app).getHistoricalDeviceData("356938035643801", 90);
        assertEquals(9, car.getCount());
        car.moveToFirst();
        // The first row keeps the fixInterval of 10 that was written into the server data above.
        assertEquals(10, car.getInt(car.getColumnIndex("fixInterval")));
        // The second vehicle also gets all 9 rows, despite sharing a timestamp with the first.
        assertEquals(9, new SqlLiteDB(app).getHistoricalDeviceData("356938035643802", 90).getCount());
        JsonObject upload = serverData().getAsJsonArray("uploads").get(0).getAsJsonObject();
        assertEquals(store.getDeviceImei(), upload.get("imei").getAsString());
        assertEquals("demo", upload.get("accountId").getAsString());
        assertTrue(upload.has("deviceApiHitCount"));
        assertTrue(store.getIsUploadDone());
    }

    @Test
    public void changedPasswordSetsTheFlagAndTheVehiclesTabSignsInAgain() throws Exception {
        String data = new String(Files.readAllBytes(Host.data), "UTF-8");
        // Replaces the value store.md5 gives for the old password with the value for the new one,
        // everywhere in the server data.
        Files.write(Host.data, data.replace(store.md5("demo123"), store.md5("new-secret")).getBytes("UTF-8"));
        alarmFires();
        Host.waitFor(() -> store.getPasswordChangeStatus());
        // Detecting the change also marks the user as signed out locally.
        assertFalse(store.getUserLoggedIn());

        // A fresh MainActivity is what asks for the password again.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog reconfirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Re-confirm your password", shadowOf(reconfirm).getTitle());
        ((EditText) shadowOf(reconfirm).getView()).setText("new-secret");
        reconfirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the new password signs the user in again and clears the change flag.
        Host.waitFor(() -> store.getUserLoggedIn() && !store.getPasswordChangeStatus());
        assertEquals(store.md5("new-secret"), store.getLoggedInUserPassword());
    }
}
