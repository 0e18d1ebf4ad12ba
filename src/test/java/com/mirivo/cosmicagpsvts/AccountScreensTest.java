/*
 * Robolectric tests, run on the signed-in MainActivity set up by SignedIn, that drive the map and
 * reports tabs, the profile screen and the sync-frequency setting against the sample server data.
 * A tab is reached by selecting its pager page, idling the main looper and finding its fragment by
 * the tag FragmentPagerAdapter gives it. Maps are read as text through Host.map. backgroundSync
 * backdates the last sync so that StartService1 syncs when it is created, then waits until the
 * store shows the sync finished.
 */
package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The map and reports tabs, the profile and the sync-frequency setting. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends SignedIn {
    private View tab(int index) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>. The
        // fragment can be found by that tag once the looper has run the page change.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView();
    }

    private String mapTab() {
        // Reads the map fragment inside the map tab's child fragment manager, so the tab must
        // already exist, for example after tab(1).
        return Host.map(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getChildFragmentManager());
    }

    /** The service's sync as the alarm starts it, once the sync interval has passed. */
    private void backgroundSync(int secondsSinceLastSync) {
        // Backdates the last sync by the given number of seconds; for example 120 sets it two
        // minutes before now. The 1000L literal makes the multiplication use long, so large values
        // cannot overflow an int.
        long before = System.currentTimeMillis() - secondsSinceLastSync * 1000L;
        store.setLastApiHitTime(before);
        Robolectric.buildService(StartService1.class).create();
        // The sync counts as done once the service has stored a newer sync time and cleared the
        // API-hit-required flag. Host.waitFor fails after ten seconds.
        Host.waitFor(() -> store.getLastApiHitTime() > before && !store.getIsApiHitRequired());
    }

    @Test
    public void mapTabShowsTheChosenVehicleAndSwitchesMapTypes() {
        View tab = tab(1);
        assertTrue(mapTab().contains("Marker \"KA01AB1234 Moving, 43 km/h\""));
        ((Spinner) tab.findViewById(R.id.deviceList)).setSelection(1);
        // Idling lets the spinner's selection callback redraw the marker and the detail buttons.
        shadowOf(Looper.getMainLooper()).idle();
        String map = mapTab();
        assertTrue(map, map.contains("Marker \"KA02CD5678 Stopped\" at 12.93520,77.62450 icon ic_bus_red"));
        assertEquals("OFF", Host.text(tab, R.id.ignButton));
        assertEquals("Suresh", Host.text(tab, R.id.d1Button));
        assertEquals("Idle 45 mins", Host.text(tab, R.id.status)); // ignition off 45 min ago
        ((Spinner) tab.findViewById(R.id.deviceList)).setSelection(2); // the truck has no driver
        shadowOf(Looper.getMainLooper()).idle();
        // For a vehicle with no driver, the driver button is hidden rather than left blank.
        assertEquals(View.GONE, tab.findViewById(R.id.d1Button).getVisibility());

        Button hybrid = tab.findViewById(R.id.hybridButton);
        // The hybrid button toggles. Its label names the type the next click switches to, so after
        // switching to hybrid it reads Map.
        hybrid.performClick();
        assertEquals("Map", hybrid.getText().toString());
        assertTrue(mapTab().startsWith("Map type HYBRID"));
        hybrid.performClick();
        assertEquals("Hybrid", hybrid.getText().toString());
        tab.findViewById(R.id.satelliteButton).performClick();
        assertTrue(mapTab().startsWith("Map type SATELLITE"));
        tab.findViewById(R.id.refreshButton).performClick();
        // Every click is counted, so the two hybrid clicks give 2 whichever way they toggled.
        assertEquals(2, store.getMapHybridButtonCount());
        assertEquals(1, store.getMapSatelliteButtonCount());
        assertEquals(1, store.getMapRefreshCount());

        // taps on a map tab whose map is not ready yet change nothing
        TabFragment2 early = new TabFragment2();
        // commitNow creates the fragment's view at once, without idling the looper.
        main.getSupportFragmentManager().beginTransaction().add(early, "early").commitNow();
        early.getView().findViewById(R.id.hybridButton).performClick();
        early.getView().findViewById(R.id.satelliteButton).performClick();
        // Still 2: clicks made before the map is ready are not counted.
        assertEquals(2, store.getMapHybridButtonCount());
    }

    @Test
    public void reportsTabListsTheHistoryOfTheChosenTypeAndPeriod() {
        // Two minutes since the last sync makes the service fetch the history that the reports tab
        // lists.
        backgroundSync(120);
        View tab = tab(2);
        ListView rows = tab.findViewById(R.id.reportListView);
        assertEquals("Odometer - KA01AB1234", Host.text(tab, R.id.reportName));
        // The default period gives 5 rows for this vehicle. Longer periods add rows: 7 for one
        // month and 9 for three months.
        assertEquals(5, rows.getAdapter().getCount());
        assertTrue(Host.text(rows.getAdapter().getView(0, null, rows), R.id.reportData).endsWith(" Kms"));
        // Host.click searches the whole tab for a view with exactly this text.
        Host.click(tab, "1 Month");
        assertEquals(7, rows.getAdapter().getCount());
        Host.click(tab, "3 Months");
        assertEquals(9, rows.getAdapter().getCount());
        ((Spinner) tab.findViewById(R.id.reportType)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Report type 1 lists durations in minutes instead of odometer kilometres.
        assertTrue(Host.text(rows.getAdapter().getView(0, null, rows), R.id.reportData).endsWith(" Minutes"));
    }

    @Test
    public void profileShowsTheAccountImageAndAsksTheServerAfterHalfAnHour() throws Exception {
        // clickMenuItem only records the intent that was started, and the profile activity is then
        // built from that intent.
        shadowOf(main).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = profile.getWindow().getDecorView();
        assertEquals("demo", Host.text(screen, R.id.accountId));
        assertEquals("fleet@example.com", Host.text(screen, R.id.emailId));
        assertEquals("500 120 280 100", Host.text(screen, R.id.total_sms) + " " + Host.text(screen, R.id.used_sms)
                + " " + Host.text(screen, R.id.available_sms) + " " + Host.text(screen, R.id.allocated_sms));
        assertEquals("255", Host.text(screen, R.id.available_email));
        assertEquals("120", Host.text(screen, R.id.available_calls));

        profile.findViewById(R.id.profileImage).performClick();
        // The stored path is the picked file's path, as resolved through the DATA column of the
        // media provider.
        assertEquals(Host.pickImage(profile), store.getProfileImageFilePath());
        // The 1000-pixel photo must be scaled down before it is shown.
        assertTrue(((BitmapDrawable) profile.<ImageView>findViewById(R.id.profileImage).getDrawable()).getBitmap().getWidth() < 1000);

        Host.editServer("+91 98450 00000", "+91 99000 11111");
        // 31 minutes since the last profile sync is past the half-hour limit, so the next profile
        // screen asks the server again.
        store.setLastProfileSyncTime(System.currentTimeMillis() - 31 * 60 * 1000);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Host.waitFor(() -> "+91 99000 11111".equals(store.getLoggedInUserProfileData().mobile));
        // After the refresh, the screen shows the mobile number the server now holds.
        shadowOf(profile).clickMenuItem(R.id.action_refresh);
        assertEquals("+91 99000 11111", Host.text(profile.getWindow().getDecorView(), R.id.mobileNumber));
    }

    @Test
    public void syncFrequencySettingIsCountedAndUsedByTheNextSync() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, store.getAppSettingButtonCount());
        ListPreference frequency = (ListPreference) settings.findPreference("sync_frequency");
        // 60 seconds is the preference's default value.
        assertEquals("60", frequency.getValue());
        // what the preference's dialog does when "30 seconds" is chosen
        if (ReflectionHelpers.<Boolean>callInstanceMethod(Preference.class, frequency, "callChangeListener",
                ReflectionHelpers.ClassParameter.from(Object.class, "30"))) {
            // As the preference dialog does, the value is set only if the listener
            // SettingsActivity registered accepts it; callChangeListener runs that listener.
            frequency.setValue("30");
        }
        // Exactly one change has been recorded.
        assertEquals(1, store.getAppApiSyncSecondsChangeCount());
        backgroundSync(45); // 45 s after the last sync: only a 30-second interval syncs now
    }
}
