/*
 * Shows one chosen device on a Google map, together with its ignition state, driver button, status
 * text and last check-in time. Device ids come from SQLite into a spinner. Spinner selection, the
 * refresh button and the map-ready callback all call addVehicleMarker, which reads that device's
 * row and redraws a single marker. myMap stays null until onMapReady, so a marker is drawn only
 * after that. refreshDeviceListSpinner runs before getMapAsync so that deviceList is set when the
 * callback checks it. lastSelectedDeviceId links the spinner to later refreshes.
 */
package com.mirivo.cosmicagpsvts;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class TabFragment2 extends Fragment {


    private static final String TAG = "TAB2_LOG";

    private String[] bgColors;
    private static final int GREEN_IGN_ON_BACKGROUND_COLOR =1;
    private static final int GREEN_IGN_OFF_BACKGROUND_COLOR =2;

    Spinner spinner;
    Button ignButton;
    Button d1Button;
    Button satelliteButton;
    Button hybridButton;
    Button refreshButton;

    List deviceList;
    FragmentManager fragmentManager ;
    SupportMapFragment myMapFragment;
    GoogleMap myMap ;
    MarkerOptions marker;
    TextView statusTextView;
    TextView checkInTimeTextView;
    /**
     * Set only by spinner selection; refresh and onMapReady use it to redraw the same device.
     */
    String lastSelectedDeviceId =null;


    Double lat = 0.0;
    Double lng =0.0;

    UserLocalStore userLocalStore =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View tab2View = inflater.inflate(R.layout.tab_fragment_2, container, false);
        userLocalStore = new UserLocalStore(getActivity());

        bgColors = getActivity().getApplicationContext().getResources().getStringArray(R.array.colors_bg);
        statusTextView  = (TextView) tab2View.findViewById(R.id.status);
        checkInTimeTextView = (TextView)tab2View.findViewById(R.id.checkInTime);
        ignButton  = (Button) tab2View.findViewById(R.id.ignButton);
        d1Button  = (Button) tab2View.findViewById(R.id.d1Button);

        hybridButton = (Button) tab2View.findViewById(R.id.hybridButton);
        hybridButton.setTag(1); // Google Base Map is loaded as default.

        hybridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // myMap is assigned only in onMapReady; until then a tap changes nothing.
                if (myMap == null) {
                    return;
                }
                // The tag holds the toggle state. 1 means the normal map is showing, so a tap
                // switches to hybrid and the button then offers "Map". 0 means the reverse.
                if ((Integer)view.getTag() == 1)
                {
                    hybridButton.setTag(0);
                    hybridButton.setText("Map");
                    myMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    if(userLocalStore != null )
                    {
                        userLocalStore.setMapHybridButtonCount(1);
                    }
                } else if ((Integer)view.getTag() == 0) {
                    hybridButton.setTag(1);
                    hybridButton.setText("Hybrid");
                    myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    if(userLocalStore != null )
                    {
                        userLocalStore.setMapHybridButtonCount(1);
                    }
                }
            }
        });

        refreshButton = (Button) tab2View.findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The spinner is reloaded only when no devices were found before, for example when
               // the database was empty at view creation.
               if(deviceList.isEmpty())
               {
                   refreshDeviceListSpinner(tab2View);
               }

                // Redraws the last chosen device from its current database row; nothing is drawn
                // if no device was ever selected.
                if(lastSelectedDeviceId != null && lastSelectedDeviceId.length() > 0 )
                {
                    addVehicleMarker(lastSelectedDeviceId);
                }
                if(userLocalStore != null )
                {
                    userLocalStore.setMapRefreshCount(1);
                }


            }
        });


        // Special Buttons to Change MapType
        satelliteButton = (Button) tab2View.findViewById(R.id.satelliteButton);

        satelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This leaves the hybrid button's tag and text unchanged, so its next press still
                // follows the last hybrid toggle. Before onMapReady there is no map to change.
                if (myMap == null) {
                    return;
                }
                myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                if(userLocalStore != null )
                {
                    userLocalStore.setMapSatelliteButtonCount(1);
                }

            }
        });


        // Load D-List and populate the D-List spinner
        refreshDeviceListSpinner(tab2View);

         // The child manager is used because the map fragment sits inside this fragment's own
         // layout.
         fragmentManager = getChildFragmentManager();
         myMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        myMapFragment.getMapAsync(new OnMapReadyCallback() {

                                      @Override
                                      public void onMapReady(GoogleMap googlemap) {
                                          myMap = googlemap;

                                          myMap.setBuildingsEnabled(true);

                                          myMap.setIndoorEnabled(true);

                                          UiSettings uiSettings = myMap.getUiSettings();
                                          uiSettings.setMapToolbarEnabled(true);
                                          uiSettings.setZoomControlsEnabled(true);

                                          // Load only the chosen vehicle in the map, do not load all devices
                                          if (!deviceList.isEmpty())
                                          {
                                              // A spinner selection made before the map was ready
                                              // drew nothing, so the chosen device (the first one
                                              // if none yet) is placed here once the map exists.
                                              addVehicleMarker(lastSelectedDeviceId != null ? lastSelectedDeviceId : deviceList.get(0).toString());
                                          }
                                      }

        });


        return tab2View;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"TAB2_onResume()");
        //Update Device List
        refreshDeviceListSpinner(this.getView());
    }

    /**
     * The spinner is looked up again on each call, because onResume passes getView(). When the
     * list is empty, no adapter or listener is set, so the spinner keeps what it had. A new
     * adapter resets the selection to the first entry, and the spinner reports that through
     * onItemSelected, which redraws the marker for it.
     */
    private void refreshDeviceListSpinner(View tab2View)
    {
        spinner = (Spinner)tab2View.findViewById(R.id.deviceList);
        SqlLiteDB sqlLiteDb = new SqlLiteDB(getActivity());
        sqlLiteDb.open();
        deviceList = sqlLiteDb.getDeviceList();
        sqlLiteDb.close();

        if(!deviceList.isEmpty())
        {
            ArrayAdapter <String> dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,deviceList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

            // Moving vehicle when selected
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected item's string form is the device id that is used as the lookup
                    // key.
                    String deviceId = spinner.getSelectedItem().toString();
                    lastSelectedDeviceId = deviceId;
                    addVehicleMarker(deviceId);
                    if (userLocalStore != null) {
                        userLocalStore.setMapVehicleListButtonCount(1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Updates the info views from every row returned for the id, so with several rows the last one
     * wins. The map is changed only when it exists and both coordinates are non-zero. Number
     * parsing throws on null or non-numeric column strings.
     */
    private void addVehicleMarker(String deviceId)
    {

        SqlLiteDB sqlLiteDB = new SqlLiteDB(getActivity());
        sqlLiteDB.open();
        // Trimming keeps stray spaces around spinner text from breaking the id lookup.
        Cursor cursor =  sqlLiteDB.getDeviceIdDetails(deviceId.trim());

        if (cursor.moveToFirst())
        {
            do {

                long validPacketTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("validPacketTimeStamp")));
                long lastIgnitionOnTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("lastIgnitionOnTime")));
                long lastIgnitionOffTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("lastIgnitionOffTime")));
                double speed = Double.parseDouble(cursor.getString(cursor.getColumnIndex("speed")));
                String equipType = cursor.getString(cursor.getColumnIndex("equipmentType"));




                // displaying d1 (Driver-1) if applicable
                String d1_description = cursor.getString(cursor.getColumnIndex("d1_description"));
                // A device whose description is missing, or one character or shorter, hides the
                // button, so the previous device's driver is not left showing.
                if(d1_description != null && d1_description.length() > 1 )
                {
                    d1Button.setText(d1_description);
                    d1Button.setVisibility(View.VISIBLE);
                } else {
                    d1Button.setVisibility(View.GONE);
                }

                // The check-in label is built from the packet timestamp, even when the marker
                // below is skipped.
                String checkInTime = Utils.lastCheckInTime(validPacketTimeStamp,0);
                checkInTimeTextView.setText(checkInTime);
                // Load status and ignition button details

                int statusTermInfo = Integer.parseInt(cursor.getString(cursor.getColumnIndex("statusTermInfo")));
                boolean isIgnitionOn = false;
                // isIgnitionOn sets the button text and also chooses the marker icon below.
                if(Utils.isIgnitionOn(statusTermInfo))
                {
                    ignButton.setText("ON");
                    isIgnitionOn = true;
                }else {
                    ignButton.setText("OFF");
                }

                String statusDet = Utils.showVehicleStatusDetails(lastIgnitionOnTime, lastIgnitionOffTime, speed, statusTermInfo);
                statusTextView.setText(statusDet);

                // update latitude/longitude
                double cLat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat")));
                double cLng = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lng")));

                Log.d(TAG, "lat/lng:" + cLat +"," + cLng);
                cursor.getString(cursor.getColumnIndex("address"));
                // A coordinate of exactly 0.0 counts as no fix. For example, lat 0.0 with lng 77.5
                // is skipped and only logged.
                if (myMap != null && cLat != 0.0 && cLng !=0.0)
                {
                    // Clearing first means only the current device's marker is ever on the map.
                    myMap.clear();
                    marker = new MarkerOptions().position(
                            new LatLng(cLat, cLng));

                    // Above the minimum speed the title shows whole km/h, so 41.6 becomes "Moving,
                    // 42 km/h"; at or below it the title says "Stopped". Both branches choose the
                    // icon the same way.
                    if(speed > Utils.getMinSpeedMlimitKph())
                    {
                        marker.title(deviceId +" Moving, " + String.format("%.0f", speed) + " km/h");
                        int bitmapResource = Utils.getResourceIdFromEquipmentType(equipType,isIgnitionOn);
                        marker.icon(BitmapDescriptorFactory.fromResource(bitmapResource ));
                    }else {
                        marker.title(deviceId +" Stopped");
                        int bitmapResource = Utils.getResourceIdFromEquipmentType(equipType,isIgnitionOn);
                        marker.icon(BitmapDescriptorFactory.fromResource(bitmapResource ));
                    }


                    myMap.addMarker(marker);

                    // move the map camera view, also helps to update vehicle position
                    // (Important, Not to Delete)
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(cLat, cLng))
                            .zoom(14)
                            .build();

                    myMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));

                }else {
                    // This is also reached when the map is not ready yet.
                    Log.d(TAG,"No Location info found!");
                }

            }while (cursor.moveToNext());
        }

        cursor.close();
        sqlLiteDB.close();
        return;
    }

}
