package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    TrackingServer server;
    MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = Host.startServer();
        Login login = Host.signIn("demo", "demo123");
        Host.waitFor(() -> Host.started(login, MainActivity.class));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensWithThreeCountedTabsAndItsMenu() {
        assertEquals("Demo Fleet", main.getSupportActionBar().getTitle());
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Reports", pager.getAdapter().getPageTitle(2));
        UserLocalStore store = new UserLocalStore(main);
        assertEquals(1, store.getVehicleTabCount());
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        assertEquals(1, store.getReportTabCount());
        assertEquals(1, store.getMapTabCount());
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = main.mToolbar.getMenu();
        assertEquals("Profile", menu.getItem(0).getTitle());
        assertEquals("Log out", menu.getItem(2).getTitle());
    }

    @Test
    public void logOutClearsTheStoreAndTablesAndShowsLogin() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout));
        assertFalse(new UserLocalStore(main).getUserLoggedIn());
        assertEquals("", new UserLocalStore(main).getLoggedInUserId());
        assertEquals(0, new SqlLiteDB(main).getDeviceCount());
        assertTrue(Host.started(main, Login.class));
        assertTrue(main.isFinishing());
    }
}
