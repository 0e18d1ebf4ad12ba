package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void wrongPasswordShowsTheServersMessage() {
        Login login = Host.signIn("demo", "wrong");
        Host.waitFor(() -> "Invalid Password".equals(Host.alertMessage()));
        assertFalse(new UserLocalStore(login).getUserLoggedIn());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void withoutNetworkOnlyTheAlertShows() {
        Host.wifi(false);
        Host.signIn("demo", "demo123");
        assertEquals("Please check your internet connection!", Host.alertMessage());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
