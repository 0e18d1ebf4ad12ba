/*
 * Robolectric tests of the signed-in MainActivity: its title and three tabs, the tab usage that
 * countTab records, the toolbar menu, and logging out.
 */
package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends SignedIn {
    @Test
    public void opensWithThreeCountedTabsAndItsMenu() {
        assertEquals("Demo Fleet", main.getSupportActionBar().getTitle());
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Reports", pager.getAdapter().getPageTitle(2));
        // On opening, only the vehicle tab, which is shown first, has been counted.
        assertEquals(1, store.getVehicleTabCount());
        pager.setCurrentItem(2);
        // Selecting reports and then the map records one use of each.
        pager.setCurrentItem(1);
        assertEquals(1, store.getReportTabCount());
        assertEquals(1, store.getMapTabCount());
        // Idling lets the toolbar menu be built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = main.mToolbar.getMenu();
        assertEquals("Profile", menu.getItem(0).getTitle());
        assertEquals("Log out", menu.getItem(2).getTitle());
    }

    @Test
    public void logOutClearsTheStoreAndTablesAndShowsLogin() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout));
        assertFalse(store.getUserLoggedIn());
        // Clearing the store leaves an empty user id.
        assertEquals("", store.getLoggedInUserId());
        // The device table was emptied by logout.
        assertEquals(0, new SqlLiteDB(main).getDeviceCount());
        assertTrue(Host.started(main, Login.class));
        // MainActivity finished itself after it started Login.
        assertTrue(main.isFinishing());
    }
}
