/*
 * Robolectric tests of the screens a signed-in user reaches: the vehicle list in MainActivity,
 * VehicleDetails, TripDetails and MapsActivity, all on the server and MainActivity set up by
 * SignedIn. A test usually changes the server's data with Host.editServer and triggers a refresh
 * through pull(), a button or a menu item. It then waits with Host.waitFor until the change
 * reaches the local database, read through row(), or until a toast appears. Map contents are
 * checked as the text the map fragment shows, read through Host.map.
 */
package com.mirivo.cosmicagpsvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest extends SignedIn {
    /**
     * IMEI of the car most tests use; CAR.replace("801", "802") gives 356938035643802, the other
     * vehicle these tests open.
     */
    static final String CAR = "356938035643801";
    /**
     * Queries the device table afresh on each call and moves to the first row, so callers read
     * columns straight away and always see the latest stored values.
     */
    private Cursor row(String imei) {
        Cursor cursor = new SqlLiteDB(main).getDeviceDetails(imei);
        cursor.moveToFirst();
        return cursor;
    }

    /** The host's swipe on the list calls the layout's listener. */
    private void pull() {
        // Reaches the listener through the layout's private field mListener by reflection, so this
        // breaks if the layout keeps it under another name.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
    }

    private VehicleDetails details(String imei) {
        return Robolectric.buildActivity(VehicleDetails.class, new Intent(main, VehicleDetails.class).putExtra("imei", imei)).setup().get();
    }

    /**
     * Precondition: no trip is running on that vehicle. The server's updateTripStatus starts a
     * trip only when none runs and ends it otherwise, so a second call would end the trip and this
     * toast would never come.
     */
    private void startTrip(VehicleDetails details) {
        details.findViewById(R.id.tripButton).performClick();
        Host.waitFor(() -> "Trip Started!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listShowsTodaysVehiclesPullReloadsAndATapOpensDetails() throws Exception {
        ListView list = main.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        View car = list.getAdapter().getView(3, null, list);
        assertEquals("KA01AB1234", Host.text(car, R.id.deviceID));
        assertEquals("ON", Host.text(car, R.id.ignitionColor));
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) car.findViewById(R.id.ignitionColor).getBackground()).getColor());
        assertEquals("Running 1hr, 30min, 43km/h", Host.text(car, R.id.statusDetails)); // ignition on 90 min ago
        assertEquals("Today 42.30 Km", Host.text(car, R.id.todayODO));
        assertEquals("OFF", Host.text(list.getAdapter().getView(2, null, list), R.id.ignitionColor));

        // the vehicle reports again; a pull downloads it
        Host.editServer("\"todaysODO\": 42.3", "\"todaysODO\": 50.0");
        // The server reads negative times as seconds before now, and it sends a vehicle only when
        // its newest packet time is later than the device sync time in the request. Moving the
        // packet from 30 s to 1 s before now makes it newer than at sign-in, so the next pull gets
        // the car again with todaysODO 50.0.
        Host.editServer("\"validPacketTimeStamp\": -30", "\"validPacketTimeStamp\": -1");
        store.setLastApiHitTime(0);
        pull();
        // The new value arrives asynchronously, so the test waits on the stored row rather than on
        // the list.
        Host.waitFor(() -> "50.0".equals(row(CAR).getString(row(CAR).getColumnIndex("todaysODO"))));
        // With the new row stored, a second pull brings the list up to date; the two pulls are
        // counted from zero after sign-in, hence 2.
        pull();
        assertEquals("Today 50.00 Km", Host.text(list.getAdapter().getView(3, null, list), R.id.todayODO));
        assertEquals(2, store.getVehicleSwipeRefreshCount());

        list.performItemClick(car, 3, 3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(CAR, opened.getStringExtra("imei"));
    }

    @Test
    public void detailsShowTheRowSaveDriverAndPhotoAndStartATrip() throws Exception {
        VehicleDetails details = details(CAR);
        assertEquals("KA01AB1234", Host.text(details.getWindow().getDecorView(), R.id.vehileName));
        assertEquals("Fuel Level 35 L", details.<android.widget.TextView>findViewById(R.id.fuelLevel).getText().toString());
        assertEquals("01 Hours 30 Minutes", Host.text(details.getWindow().getDecorView(), R.id.engineOnDuration));
        assertEquals("15334.50 Kms", Host.text(details.getWindow().getDecorView(), R.id.totalKms));
        assertEquals(View.INVISIBLE, details(CAR.replace("801", "802")).findViewById(R.id.fuelLevel).getVisibility());

        // The driver menu item opens an AlertDialog whose whole view is an EditText; its positive
        // button saves the typed name to the car's row.
        shadowOf(details).clickMenuItem(R.id.driverId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Mohan");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mohan", row(CAR).getString(row(CAR).getColumnIndex("driverName")));

        details.findViewById(R.id.driverImage).performClick();
        String photo = Host.pickImage(details);
        assertEquals(photo, row(CAR).getString(row(CAR).getColumnIndex("driverImageFile")));
        assertTrue(((BitmapDrawable) details.<ImageView>findViewById(R.id.driverImage).getDrawable()).getBitmap().getWidth() < 1000);

        startTrip(details);
        // The server sets tripStatus to 1 when it starts a trip; the app keeps that value in the
        // row.
        assertEquals("1", row(CAR).getString(row(CAR).getColumnIndex("tripStatus")));
        assertFalse(details.findViewById(R.id.tripButton).isEnabled());

        details.findViewById(R.id.tripDetailButton).performClick();
        assertEquals(TripDetails.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        shadowOf(details).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals("12.9716,77.5946", map.getStringExtra("geolocation"));
        assertEquals("CAR", map.getStringExtra("equipType"));

        // while another trip update still runs, a tap sends nothing and leaves no dialog up
        store.setTripApiRunningStatus(true);
        details(CAR.replace("801", "802")).findViewById(R.id.tripButton).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tripDetailsShowTheTripEndItAndMapItsPlaces() throws Exception {
        // Starting the trip makes the server record the car's current position and odometer as the
        // trip start and set the trip end fields to 0, which the screen treats as not yet ended.
        startTrip(details(CAR));
        TripDetails trip = Robolectric.buildActivity(TripDetails.class, new Intent(main, TripDetails.class).putExtra("imei", CAR)).setup().get();
        View screen = trip.getWindow().getDecorView();
        assertNotEquals("-- No Trip Found --", Host.text(screen, R.id.tripStartTime));
        assertEquals("0.00 kms", Host.text(screen, R.id.tripDistance));
        Host.click(screen, "End Place");
        assertEquals("Trip is yet to end!", ShadowToast.getTextOfLatestToast());
        Host.click(screen, "Start Place");
        // The map fragment lists coordinates with five decimals, so the start position reads
        // 12.97160,77.59460.
        assertTrue(Host.map(trip.getSupportFragmentManager()).contains("Marker \"Started Here!\" at 12.97160,77.59460"));

        // On ending, the server sets tripOdo to the odometer minus the odometer at the start:
        // 15239.5 - 15234.5 = 5.0, shown as 5.00 kms. It also sets tripStatus back to 0 and the
        // end time to now.
        Host.editServer("\"odometer\": 15234.5", "\"odometer\": 15239.5"); // 5 km driven
        trip.findViewById(R.id.tripEndButton).performClick();
        Host.waitFor(() -> "Trip Ended!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(trip).clickMenuItem(R.id.action_refresh);
        assertEquals("5.00 kms", Host.text(screen, R.id.tripDistance));
        assertNotEquals("", Host.text(screen, R.id.tripEndTime));
        assertFalse(trip.findViewById(R.id.tripEndButton).isEnabled());
        Host.click(screen, "End Place");
        // The end place is drawn as a circle, not a marker; the car did not move, so its centre
        // equals the start position.
        assertTrue(Host.map(trip.getSupportFragmentManager()).contains("Circle at 12.97160,77.59460 radius 130 m"));
    }

    @Test
    public void anEndedTripShowsHowLongItRan() throws Exception {
        // a pull brings the car's last trip: it ran from two hours ago to one hour ago
        Host.editServer("\"tripStartTime\": 0,\n   \"tripEndTime\": 0,\n   \"imei\": \"" + CAR,
                "\"tripStartTime\": -7200,\n   \"tripEndTime\": -3600,\n   \"imei\": \"" + CAR);
        // With -7200 and -3600, the server sends the start and end as two hours and one hour
        // before now, 3600 s apart. This edit makes the car newer than at sign-in, as in the list
        // test, so the pull fetches it.
        Host.editServer("\"validPacketTimeStamp\": -30", "\"validPacketTimeStamp\": -1");
        store.setLastApiHitTime(0);
        pull();
        Host.waitFor(() -> row(CAR).getLong(row(CAR).getColumnIndex("tripEndTime")) > 0);
        TripDetails trip = Robolectric.buildActivity(TripDetails.class, new Intent(main, TripDetails.class).putExtra("imei", CAR)).setup().get();
        assertEquals("01 Hours 00 Minutes", Host.text(trip.getWindow().getDecorView(), R.id.totalTripHours));
    }

    @Test
    public void mapsActivityShowsOneMarkerByStateAndType() {
        // Each entry holds the IMEI, the expected marker title with its quotes, and the expected
        // icon entry name; the moving car gets a green car icon and the stopped vehicle a red bus
        // one.
        for (String[] vehicle : new String[][] {{CAR, "\"KA01AB1234 Moving, 43 km/h\"", "ic_car_green"},
                {"356938035643802", "\"KA02CD5678 Stopped\"", "ic_bus_red"}}) {
            VehicleDetails details = details(vehicle[0]);
            shadowOf(details).clickMenuItem(R.id.action_map);
            // Builds MapsActivity from the intent the map menu item started;
            // getNextStartedActivity also takes that intent off the queue.
            MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
            String map = Host.map(maps.getSupportFragmentManager());
            assertTrue(map, map.contains("Marker " + vehicle[1]));
            assertTrue(map, map.contains("icon " + vehicle[2]));
            assertTrue(map, map.contains("zoom 15"));
        }
    }
}
