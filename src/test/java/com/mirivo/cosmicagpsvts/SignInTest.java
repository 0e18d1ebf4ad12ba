/*
 * Robolectric tests of signing in from the Login screen, each against a TrackingServer started
 * before the test and stopped after it. Each test signs in through Host and then checks what
 * followed: the login and profile kept in UserLocalStore, the vehicles saved by SqlLiteDB, the
 * start of MainActivity, or the alert text for a wrong password, an unreachable server or no
 * network.
 */
package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    TrackingServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rightPasswordStoresUserSyncsVehiclesAndOpensMain() {
        Login login = Host.signIn("demo", "demo123");
        Host.waitFor(() -> Host.started(login, MainActivity.class));
        UserLocalStore store = new UserLocalStore(login);
        assertTrue(store.getUserLoggedIn());
        assertEquals("Demo Fleet", store.getLoggedInUserProfileData().accountName);
        assertEquals(4, new SqlLiteDB(login).getDeviceCount());
    }

    @Test
    public void entriesWithMissingOrEmptyFieldsAreReadAndABadOneEndsTheSyncOnce() throws Exception {
        Host.editServer("\"fuelInfo\": \"35 L\",", "\"fuelInfo\": \"35 L\", \"fixInterval\": 10,");
        // The server only turns negative numbers under names containing "time" into times, so the
        // empty string under tripStartTimeFuel reaches the app unchanged.
        Host.editServer("\"fuelInfo\": \"\",", "\"fuelInfo\": \"\", \"tripStartTimeFuel\": \"\",");
        Host.editServer("\n   \"expiryDate\": \"None\",", ""); // no entry has an expiry date
        Host.editServer("\"deviceId\": \"KA04", "\"registration\": \"KA04"); // the last entry has no deviceId
        Login login = Host.signIn("demo", "demo123");
        Host.waitFor(() -> Host.started(login, MainActivity.class));
        // Runs whatever is still queued on the main thread, so a second start of MainActivity
        // would be recorded before the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the start already waited for off Robolectric's queue; any further entry would be a
        // second start.
        shadowOf(login).getNextStartedActivity();
        assertNull(shadowOf(login).getNextStartedActivity()); // opened once
        SqlLiteDB db = new SqlLiteDB(login);
        // Three, not four: the entry without deviceId is not stored.
        assertEquals(3, db.getDeviceCount());
        Cursor car = db.getDeviceDetails("356938035643801");
        car.moveToFirst();
        assertEquals(10, car.getInt(car.getColumnIndex("fixInterval")));
    }

    @Test
    public void wrongPasswordOrNoServerShowsAMessage() {
        Login login = Host.signIn("demo", "wrong");
        // The server answers "Invalid Password" when the account id exists but the password does
        // not match, and "Invalid Account" when no account has that id.
        Host.waitFor(() -> "Invalid Password".equals(Host.alertMessage()));
        assertFalse(new UserLocalStore(login).getUserLoggedIn());
        // peek, unlike getNextStartedActivity, leaves the queue as it is; null means nothing was
        // started.
        assertNull(shadowOf(login).peekNextStartedActivity());

        server.stop();
        Host.signIn("demo", "demo123");
        Host.waitFor(() -> "Could not reach the server, please try again".equals(Host.alertMessage()));
    }

    @Test
    public void withoutNetworkOnlyTheAlertShows() {
        Host.wifi(false);
        Host.signIn("demo", "demo123");
        assertEquals("Please check your internet connection!", Host.alertMessage());
        // Counts every dialog shown so far in this test, so the alert must be the only one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
