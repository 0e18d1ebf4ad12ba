/*
 * Shows the current trip of one tracked device, read from the local database by IMEI, and lets the
 * user end that trip or see on a map where it started and ended. onCreate takes the IMEI from the
 * launching intent, sets up the toolbar and calls updateTripActivity, which fills the text views,
 * stores the start and end coordinates in fields and obtains the map. The refresh menu item
 * repeats that load. The two map buttons read the stored coordinate fields, so they have data only
 * after a load has found a trip. Ending a trip needs a network connection and passes the IMEI to a
 * trip request object.
 */
package com.mirivo.cosmicagpsvts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class TripDetails extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * TRIP_ENDED is the status given to the trip request when the user ends a trip. IS_START_TRIP
	 * and IS_END_TRIP choose the marker style in setUpMap.
	 */
	private final int TRIP_ENDED = 1;
	static final String TAG = "TRIP_DETAIL";
	/**
	 * Set from the intent, then overwritten by the imei column of each row that updateTripActivity
	 * reads.
	 */
	String imei;
	Button tripEndButton;
	long tripStartTime = 0;

	/**
	 * Kept between a database load and the map button clicks. They stay 0.0 until a row with a
	 * trip is read, and the buttons treat 0.0 as not recorded.
	 */
	double tripStartTimeLat;
	double tripStartTimeLng;
	double tripEndTimeLat;
	double tripEndTimeLng;

	/**
	 * Null until setUpMapIfNeeded gets it from the map fragment; setUpMap calls it without a null
	 * check.
	 */
	GoogleMap mMap;
	UserLocalStore userLocalStore = null;
	CharSequence mTitle;

	Toolbar mToolbar;

	static final int IS_START_TRIP = 0;
	static final int IS_END_TRIP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_details);
		userLocalStore = new UserLocalStore(this);

		if (userLocalStore != null) {
			userLocalStore.setVehicleTripDetailsCount(1);
		}

		imei = getIntent().getStringExtra("imei");

		Log.d(TAG, "IMEI from Intent " + imei);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		assert (getSupportActionBar() != null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (mToolbar != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		tripEndButton = (Button) findViewById(R.id.tripEndButton);

		// Must run after tripEndButton is looked up, because the load enables, disables and
		// recolours that button.
		updateTripActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_trip_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Reloads the same device from the database, so values written since the screen opened
		// show up.
		if (id == R.id.action_refresh) {
			updateTripActivity();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Queries the device rows for imei and fills the views from each row in turn, so with several
	 * rows the last one's values remain. The engine-on seconds column is read as text and parsed,
	 * so a null or non-numeric value there throws before the remaining trip views are filled. The
	 * cursor and database are closed before the map is set up.
	 */
	public void updateTripActivity() {
		SqlLiteDB sqlLiteDB = new SqlLiteDB(this); // creating database
		Cursor mCursor;
		mCursor = sqlLiteDB.getDeviceDetails(imei);
		if (mCursor.moveToFirst()) {
			do {
				imei = mCursor.getString(mCursor.getColumnIndex("imei"));
				Log.d(TAG, "IMEI:" + imei);

				int tripStatus = mCursor.getInt(mCursor.getColumnIndex("tripStatus"));
				Log.d(TAG, "tripStatus:" + tripStatus);

				// The button is only enabled here. For other statuses it keeps its state from the
				// layout or from an earlier load.
				if (tripStatus == Constants.IS_TRIP_ACTIVATED) {
					tripEndButton.setEnabled(true);
					tripEndButton.setBackgroundColor(Color.RED);
					tripEndButton.setTextColor(Color.WHITE);
				}


				String deviceId = mCursor.getString(mCursor.getColumnIndex("deviceId"));
				TextView tvDeviceId = (TextView) findViewById(R.id.vehicleId);
				tvDeviceId.setText(deviceId);

				//getting trip start time
				tripStartTime = mCursor.getLong(mCursor.getColumnIndex("tripStartTime"));
				// A start time of 0 means no trip is recorded, so the end button is disabled and
				// the fields show placeholder text or NA hints.
				if (tripStartTime == 0) {
					tripEndButton.setEnabled(false);

					TextView textViewtripEngineOnHours = (TextView) findViewById(R.id.tripEngineOnHours);
					textViewtripEngineOnHours.setText("");

					TextView textViewtripStartTime = (TextView) findViewById(R.id.tripStartTime);
					textViewtripStartTime.setText("-- No Trip Found --");

					TextView textViewTripEngineOnSeconds = (TextView) findViewById(R.id.tripEngineOnHours);
					textViewTripEngineOnSeconds.setHint("NA");

					TextView textViewTotalTripSeconds = (TextView) findViewById(R.id.totalTripHours);
					textViewTotalTripSeconds.setHint("NA");

					TextView textViewTripEndTime = (TextView) findViewById(R.id.tripEndTime);
					textViewTripEndTime.setText("-- No Trip Found --");

					TextView textViewTripOdoKms = (TextView) findViewById(R.id.tripDistance);
					textViewTripOdoKms.setHint("NA");

				} else {
					// engine-on seconds for the trip
					long tripEngineOnSeconds =
							Long.parseLong(mCursor.getString(mCursor.getColumnIndex("tripEngineOnSeconds")));
					String tripEngineOnHoursDesc = Utils.secondsToHHMMSS(tripEngineOnSeconds);

					TextView textViewtripEngineOnHours = (TextView) findViewById(R.id.tripEngineOnHours);
					textViewtripEngineOnHours.setText(tripEngineOnHoursDesc);

					// Trip start time
					TextView textViewtripStartTime = (TextView) findViewById(R.id.tripStartTime);
					// The start time is compared below with the current time divided by
					// Constants.ONE_SECOND_MILLS, so it is stored in those units and not in
					// milliseconds.
					textViewtripStartTime.setText(Utils.getDateTime(tripStartTime));

					// Current Trip/ Running Odo KMs
					double tripOdoKms = mCursor.getDouble(mCursor.getColumnIndex("tripOdo"));
					Log.d(TAG, "TripODO:" + tripOdoKms);

					TextView textViewTripOdoKms = (TextView) findViewById(R.id.tripDistance);
					// Rounds to two decimals in the default locale, e.g. 12.3456 becomes "12.35",
					// shown as "12.35 kms".
					String tripOdoStr = String.format("%.2f", tripOdoKms);
					textViewTripOdoKms.setText(tripOdoStr + " kms");

					mCursor.getDouble(mCursor.getColumnIndex("tripStartTimeOdo"));
					mCursor.getDouble(mCursor.getColumnIndex("tripEndTimeOdo"));

					// Elapsed time so far, e.g. a start of 1000 s and a current time of 4600 s
					// gives 3600 seconds. An ended trip shows its length instead, below.
					long totalTripSeconds = (System.currentTimeMillis() / Constants.ONE_SECOND_MILLS)
							- tripStartTime;
					TextView textViewTotalTripSeconds = (TextView) findViewById(R.id.totalTripHours);
					textViewTotalTripSeconds.setText(Utils.secondsToHHMMSS(totalTripSeconds));

					// Stored in fields so that the map buttons can place markers later without
					// another query.
					tripStartTimeLat = mCursor.getDouble(mCursor.getColumnIndex("tripStartTimeLat"));
					tripStartTimeLng = mCursor.getDouble(mCursor.getColumnIndex("tripStartTimeLng"));

					tripEndTimeLat = mCursor.getDouble(mCursor.getColumnIndex("tripEndTimeLat"));
					tripEndTimeLng = mCursor.getDouble(mCursor.getColumnIndex("tripEndTimeLng"));

					long tripEndTime = mCursor.getLong(mCursor.getColumnIndex("tripEndTime"));

					TextView textViewTripEndTime = (TextView) findViewById(R.id.tripEndTime);
					// A non-zero end time replaces the running elapsed time with the trip's
					// length. For example, a start of 1000 and an end of 4600 show 3600 seconds.
					// It also disables the end button.
					if (tripEndTime != 0) {
						String tripEndTimeDesc = Utils.getDateTime(tripEndTime);
						textViewTripEndTime.setText(tripEndTimeDesc);
						textViewTotalTripSeconds.setText(Utils.secondsToHHMMSS(tripEndTime - tripStartTime));

						tripEndButton.setEnabled(false);

					} else {
						// A hint shows only while the view has no text.
						textViewTripEndTime.setHint("-- trip is in progress --");
					}

				}

			} while (mCursor.moveToNext());

		}
		// Map setup runs after every load, but setUpMapIfNeeded fetches the map only while mMap is
		// still null.
		mCursor.close();
		sqlLiteDB.close();
		setUpMapIfNeeded();
	}

	/**
	 * Looks through every network the connectivity service reports. It returns true if one whose
	 * type name is WIFI or MOBILE, in any case, is connected and available. Other network types do
	 * not count.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected() && ni.isAvailable() && ni.isConnectedOrConnecting())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected() && ni.isAvailable() && ni.isConnectedOrConnecting())
					haveConnectedMobile = true;
		}
		if (haveConnectedWifi || haveConnectedMobile)
			return true;
		else
			return false;
	}

	public void onClickStartTripMapButton(View v) {
		// Both coordinates must be non-zero. A point lying exactly on the equator or the prime
		// meridian is therefore treated as not recorded.
		if (tripStartTimeLat != 0.0 && tripStartTimeLng != 0.0) {
			setUpMap(tripStartTimeLat, tripStartTimeLng, IS_START_TRIP);
		} else {
			Toast.makeText(TripDetails.this, "Trip is yet to start!", Toast.LENGTH_LONG).show();
		}
	}

	public void onClickEndTripMapButton(View v) {
		// Same check as the start button, applied to the coordinates read from the end columns.
		if (tripEndTimeLat != 0.0 && tripEndTimeLng != 0.0) {
			setUpMap(tripEndTimeLat, tripEndTimeLng, IS_END_TRIP);
		} else {
			Toast.makeText(TripDetails.this, "Trip is yet to end!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Without a network only a toast is shown and nothing changes. Otherwise the IMEI from the
	 * last load goes to the request, and the button takes its completed look as soon as the
	 * request is made.
	 */
	public void onClickEndTripButton(View v) {

		Log.d(TAG, "Trip end clicked!");

		if (haveNetworkConnection()) {

			TripApiRequest tripApiRequest = new TripApiRequest(this);
			tripApiRequest.setTripImei(imei);
			tripApiRequest.updateTripDetails();
			tripApiRequest.setTripStatus(TRIP_ENDED); // Trip completed

			tripEndButton.setEnabled(false);
			tripEndButton.setText("Trip Completed");
			tripEndButton.setBackgroundColor(Color.GREEN);
			tripEndButton.setTextColor(Color.WHITE);


		} else {
			Toast.makeText(TripDetails.this, "No Internet connection!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		assert (getSupportActionBar() != null);
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries map setup on each resume in case the map fragment gave no map during onCreate.
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// getMap can return null while the map is not ready. mMap then stays null and the next
			// call tries again.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				UiSettings uiSettings = mMap.getUiSettings();
				uiSettings.setMapToolbarEnabled(true);
				uiSettings.setZoomControlsEnabled(true);
				mMap.setBuildingsEnabled(true);
				mMap.setIndoorEnabled(true);
			}
		}
	}

	/**
	 * Adds a marker and a circle at the point and centres the camera on it. Markers from earlier
	 * clicks are not removed, so repeated clicks add more.
	 */
	private void setUpMap(double lat, double lng, int trip) {
		Log.d(TAG, "LatLng : " + lat + "," + lng);
		LatLng latLng = new LatLng(lat, lng);
		Log.d(TAG, "LatLng Obj : " + latLng);

		MarkerOptions marker = new MarkerOptions();
		marker.position(latLng);

		if (trip == IS_START_TRIP) {
			marker.title("Started Here!");

			// Marker hues are degrees from 0 to 360. The start marker uses 330 and the end marker
			// uses 300, so the two are told apart.
			marker.icon(BitmapDescriptorFactory.defaultMarker(330f));
			mMap.addMarker(marker);

			/**
			 * ********************************Creating a circle
			 * ********************************
			 */
			CircleOptions circleOptions = new CircleOptions().center(latLng)   //set center
					.radius(150)   //set radius in meters
					.fillColor(Color.GREEN)
					.strokeColor(Color.LTGRAY)
					.strokeWidth(3);

			mMap.addCircle(circleOptions);
			/** ********************************Circle ended ********************************* */
		} else if (trip == IS_END_TRIP) {
			marker.title("Ended Here!");

			marker.icon(BitmapDescriptorFactory.defaultMarker(300f));
			mMap.addMarker(marker);

			/**
			 * ********************************Creating a circle
			 * ********************************
			 */
			CircleOptions circleOptions = new CircleOptions().center(latLng)   //set center
					.radius(130)   //set radius in meters
					.fillColor(Color.RED)
					.strokeColor(Color.LTGRAY)
					.strokeWidth(3);

			mMap.addCircle(circleOptions);
			/** ********************************Circle ended ********************************* */
		}

		// moveCamera centres on the point at once, then animateCamera zooms in to level 16 around
		// it.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
				.zoom(16)
				.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.d(TAG, "onMapReady");
	}
}
