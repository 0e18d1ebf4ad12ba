/*
 * Shows the stored details of one tracked device on an Android screen and lets the user edit or
 * act on it. The device is chosen by the IMEI passed in the launching intent. onCreate reads that
 * device's rows from the local SQLite store and fills the views, including a vehicle icon picked
 * by equipment type and ignition state. It also keeps imei, deviceId, lat, lng, speed, equipType
 * and ignitionStatus in fields, and the later menu and button handlers use those fields. The
 * driver name is set through a dialog and the driver photo is picked from the gallery, and both
 * are written back to SQLite. A trip can be started through TripApiRequest, and the map and
 * trip-details screens can be opened from here.
 */
package com.mirivo.cosmicagpsvts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every field below is filled by onCreate from the database row. The click handlers and menu
 * actions read these fields later, so they only hold real values after onCreate has run.
 */
public class VehicleDetails extends AppCompatActivity {
    static final String TAG = "VEHICLE_DETAIL";
    String deviceId;
    String imei;
    /**
     * Compared with Constants.IS_TRIP_ACTIVATED to decide whether the trip button starts out
     * disabled.
     */
    int tripStatus;
    String driverNameStr;
    String imgDecodableString;
    String equipType;
    String lat;
    String lng;
    Double speed;
    boolean ignitionStatus;
    TextView tvDriverName;
    Button tripButton;
    Button tripDetailButton;
    CharSequence mTitle;

    Toolbar mToolbar;
    UserLocalStore userLocalStore = null;
    /**
     * Passed to Utils.lastCheckInTime as the time zone offset. It is never changed here, so the
     * check-in time is always formatted with an offset of 0.
     */
    private long TIMEZONE_SECONDS = 0;
    /**
     * Status value sent to the server when the trip button is pressed.
     */
    private final int TRIP_STARTED = 0;
    

    /**
     * Request code for the gallery pick. onActivityResult matches on it. It shares the value 1
     * with REQUEST_TAKE_PHOTO and REQUEST_IMAGE_CAPTURE.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * Static, so it belongs to the class rather than to one screen instance. Once any non-empty
     * name is confirmed it stays true, and nothing here sets it back to false.
     */
    private static boolean DRIVER_NAME_UPDATED = false;

    ImageView vehicleImage;
    ImageView driverImage;
    
    /**
     * Path of the image file that setDriverImagePic decodes. It is set either from the stored row
     * or from the gallery result before each call.
     */
    String mCurrentPhotoPath;
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);
        userLocalStore = new UserLocalStore(this);
        
        if (userLocalStore != null) {
            userLocalStore.setVehicleDetailsCount(1);
        }

        // Replaced later by the value read from the database row. Both values should name the same
        // device.
        imei  = getIntent().getStringExtra("imei");

        Log.d(TAG, "IMEI from Intent "+imei);

        // Get the Toolbar and set as the Toolbar for the Activity
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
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

        // The trip buttons are found before the cursor loop because the loop may disable
        // tripButton when a trip is already active.
        tripButton = (Button) findViewById(R.id.tripButton);
        tripDetailButton = (Button) findViewById(R.id.tripDetailButton); 
       
        
        tvDriverName = (TextView) findViewById(R.id.driverName);

        // The cursor and the database are both closed after the loop, even when no row matched. In
        // that case every view keeps its layout default.
        SqlLiteDB sqlLiteDB = new SqlLiteDB(this);
        Cursor cursor = sqlLiteDB.getDeviceDetails(imei);

        // Each row overwrites the same fields and views, so if the query returns more than one
        // row, the last row's values win.
        if (cursor.moveToFirst()) {
            do {
                imei       = cursor.getString(cursor.getColumnIndex("imei"));
                Log.d(TAG, "IMEI:"+imei);

                deviceId      = cursor.getString(cursor.getColumnIndex("deviceId"));
                TextView tvDeviceId = (TextView) findViewById(R.id.vehileName);
                tvDeviceId.setText(deviceId);

                driverImage   = (ImageView) findViewById(R.id.driverImage);
                String driverImageFile = cursor.getString(cursor.getColumnIndex("driverImageFile"));
                Log.d(TAG, "DriverImageFile:"+driverImageFile);

                // A photo is loaded only when a non-empty path was stored. Otherwise driverImage
                // keeps its layout image.
                if (driverImageFile != null && driverImageFile.length() > 0) {
                    mCurrentPhotoPath = driverImageFile;
                    setDriverImagePic();
                }

                driverNameStr   = cursor.getString(cursor.getColumnIndex("driverName"));
                Log.d(TAG, "DriverName:"+driverNameStr);

                tvDriverName = (TextView) findViewById(R.id.driverName);
                tvDriverName.setText(driverNameStr);

                // Numeric columns are stored as text and parsed here. A null or non-numeric value
                // makes the parse throw, and onCreate fails with it.
                long timestamp =  Long.parseLong(cursor.getString(cursor.getColumnIndex("validPacketTimeStamp")));
                String checkInTimeStr = Utils.lastCheckInTime(timestamp, TIMEZONE_SECONDS);
                TextView  tvCheckInTime = (TextView) findViewById(R.id.status);
                tvCheckInTime.setText(checkInTimeStr);

                vehicleImage = (ImageView) findViewById(R.id.vehicleImage);
                equipType    = cursor.getString(cursor.getColumnIndex("equipmentType"));
                Log.d(TAG, "Equipment Type:" + equipType);

                // The status column is a packed integer. Utils.isIgnitionOn extracts the ignition
                // flag from it, and that flag picks the icon colour.
                int statusTermInfo = cursor.getInt(cursor.getColumnIndex("statusTermInfo"));
                ignitionStatus = Utils.isIgnitionOn(statusTermInfo);

                setEquipmentType(equipType, vehicleImage, ignitionStatus);

                String fuelLevel       = cursor.getString(cursor.getColumnIndex("fuelInfo"));
                int fuelChoice         = Integer.parseInt(cursor.getString(cursor.getColumnIndex("fuelChoice")));
                TextView textViewFuelLevel = (TextView) findViewById(R.id.fuelLevel);
                // The fuel line is shown only when the reading has at least two characters and
                // fuelChoice is non-zero. For example, "45%" with fuelChoice 1 is shown, while "0"
                // or any reading with fuelChoice 0 is hidden. INVISIBLE keeps the row's space in
                // the layout.
                if (fuelLevel.length() > 1 && fuelChoice != 0) {
                    textViewFuelLevel.setText("Fuel Level " + fuelLevel);
                    Log.d(TAG, "FuelLevel:" + fuelLevel);

                } else {
                    //Fuel Sensor Disabled, hide "Fuel Level" field
                    textViewFuelLevel.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "FuelLevel Invisible/Disabled:" + fuelLevel);
                }

                // Each duration column holds seconds and is formatted by Utils.secondsToHHMMSS.
                // For example, 3725 seconds displays as an hours:minutes:seconds string for 1 h 2
                // min 5 s.
                String ignitionOntimeDesc = Utils.secondsToHHMMSS(Long.parseLong(cursor.getString(cursor.getColumnIndex("todaysIgnitionOnTimeSeconds"))));

                TextView textViewLastIgnOnTime = (TextView) findViewById(R.id.engineOnDuration);
                textViewLastIgnOnTime.setText(ignitionOntimeDesc);

                String ignitionOfftimeDesc = Utils.secondsToHHMMSS(Long.parseLong(cursor.getString(cursor.getColumnIndex("todaysIdleTimeSeconds"))));
                TextView textViewLastIgnOffTime = (TextView) findViewById(R.id.engineOffDuration);
                textViewLastIgnOffTime.setText(ignitionOfftimeDesc);

                String lastDriveTimeSecondsDesc = Utils.secondsToHHMMSS(Long.parseLong(cursor.getString(cursor.getColumnIndex("lastDriveTimeSeconds"))));
                TextView textViewLastDriveTimeSecondsDesc = (TextView) findViewById(R.id.lastDriveEngineOnDuration);
                textViewLastDriveTimeSecondsDesc.setText(lastDriveTimeSecondsDesc);

                // Distances are shown with two decimals in the default locale, for example 12.5
                // becomes "12.50 Kms".
                Double lastDriveOdometer = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lastDriveOdometer")));
                TextView textViewLastDriveKms = (TextView) findViewById(R.id.lastDriveKms);
                textViewLastDriveKms.setText(String.format("%.2f", lastDriveOdometer) + " Kms");

                double todaysOdometer = Double.parseDouble(cursor.getString(cursor.getColumnIndex("todaysODO")));
                TextView textViewTodaysKms = (TextView) findViewById(R.id.todayKms);
                textViewTodaysKms.setText(String.format("%.2f", todaysOdometer) + " Kms");

                double odometer       =  Double.parseDouble(cursor.getString(cursor.getColumnIndex("odometer")));
                final double odometerOffset =  Double.parseDouble(cursor.getString(cursor.getColumnIndex("odometerOffset")));
                // The displayed total adds the stored offset to the device odometer. For example,
                // 1200.5 + 300 gives "1500.50 Kms".
                double totalKms = odometer + odometerOffset;
                TextView textViewTotalKms = (TextView) findViewById(R.id.totalKms);
                textViewTotalKms.setText(String.format("%.2f", totalKms) + " Kms");

                // Position and speed are not shown on this screen. They are kept only for the map
                // intent built in onOptionsItemSelected.
                lat = cursor.getString(cursor.getColumnIndex("lat"));
                lng = cursor.getString(cursor.getColumnIndex("lng"));
                speed = cursor.getDouble(cursor.getColumnIndex("speed"));
                tripStatus = cursor.getInt(cursor.getColumnIndex("tripStatus"));

                Log.d(TAG, "tripStatus:"+tripStatus);

                // If a trip is already active, the button gets the same disabled red state that
                // onClickTripButton sets after starting one.
                if (tripStatus == Constants.IS_TRIP_ACTIVATED) {
                    tripButton.setEnabled(false);

                    tripButton.setText("Trip is In Progress");
                    tripButton.setBackgroundColor(Color.RED);
                    tripButton.setTextColor(Color.WHITE);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        sqlLiteDB.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vehicle_details, menu);

        return true;
    }

    /**
     * Handles two menu actions: setting the driver name and opening the map. Other items go to the
     * superclass. The handled items return true to consume the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.driverId) {
            Toast.makeText(this, "Set Driver Name", Toast.LENGTH_SHORT).show();

            // The name is cleared before the dialog opens. If the user cancels, driverNameStr
            // stays null while the TextView keeps showing the old name.
            driverNameStr = null;

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Set Driver Name");

            final EditText input = new EditText(this);
            alert.setView(input);

            // Runs on OK. The TextView is always updated, even with an empty entry, but the
            // database is written only while DRIVER_NAME_UPDATED is true.
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    driverNameStr = input.getEditableText().toString();
                    tvDriverName .setText(driverNameStr);
                    if (driverNameStr.length() > 0) {
                        DRIVER_NAME_UPDATED = true;
                    }

                    // Because the flag is static and never cleared, an empty name confirmed after
                    // any earlier non-empty one is also saved.
                    if (DRIVER_NAME_UPDATED) {
                        Log.d(TAG, "Update driver");
                        // A fresh SqlLiteDB is opened and closed for this single update, keyed by
                        // the IMEI loaded in onCreate.
                        SqlLiteDB sqlLiteDB = new SqlLiteDB(getBaseContext());
                        sqlLiteDB.open();
                        sqlLiteDB.updateDriverName(imei, driverNameStr);
                        sqlLiteDB.close();
                    }
                }
            });

            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();

        } else if (id == R.id.action_map) {
            // Sends the last known position as one "lat,lng" string, for example "12.97,77.59",
            // together with the speed and the values the map needs to draw the vehicle icon.
            if (userLocalStore != null) {
                userLocalStore.setVehicleDetailMapButtonCount(1);
            }

            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("geolocation", lat+","+lng);
            intent.putExtra("speed", speed);
            intent.putExtra("deviceId",deviceId);
            intent.putExtra("equipType",equipType);
            intent.putExtra("ignitionStatus",ignitionStatus);
            startActivity(intent);

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Keeps the title in mTitle and forwards it to the support action bar that onCreate installed
     * from the toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Click handler bound from the layout. Tapping the driver photo opens the gallery picker.
     */
    public void onClickDriverImage(View v) {
        Toast.makeText(this, "Driver Image clicked", Toast.LENGTH_LONG).show();

        dispatchTakePictureIntent();
    }

    public void onClickVehicleImage(View v){

    }

    /**
     * Opens the system image picker on external media. The result comes back to onActivityResult
     * under RESULT_LOAD_IMG.
     */
    private void dispatchTakePictureIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Start the Intent
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    /**
     * Turns the picked content URI into a file path, shows the image, and saves the path for this
     * IMEI. Any exception along the way, such as a null cursor or a bad path, is caught and shown
     * as a generic toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The else branch also covers cancelled picks and any other request code, and each of
            // these shows the "not picked" toast.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
                // Get the Image from data

                Uri selectedImage = data.getData();
                // Asks the media provider for the DATA column, which holds the file path on disk
                // that BitmapFactory.decodeFile needs.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgDecodableString = cursor.getString(columnIndex);
                Log.d(TAG, "File imgDecodableString:" + imgDecodableString);
                cursor.close();

                // The image is displayed before the path is saved. So if decoding throws, the
                // catch skips the database update.
                mCurrentPhotoPath = imgDecodableString;
                setDriverImagePic();

                if (mCurrentPhotoPath != null && mCurrentPhotoPath.length() > 0) {
                    //Save the Driver Image into SQLite DB
                    SqlLiteDB sqlLiteDB = new SqlLiteDB(this);
                    sqlLiteDB.open();
                    sqlLiteDB.updateDriverImageFilePath(imei, mCurrentPhotoPath);
                    sqlLiteDB.close();
                }

            } else {
                Toast.makeText(this, "You haven't picked Image",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Creates an empty, uniquely named JPEG in the public Pictures directory, using the current
     * time in the prefix. It sets mCurrentPhotoPath to a "file:" URI form of that path, unlike the
     * plain paths that setDriverImagePic decodes.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,         /* prefix */
                ".jpg",                /* suffix */
                storageDir             /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        Toast.makeText(this, "File:"+image.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        Log.d(TAG, "File"+image.getAbsolutePath());

        return image;
    }

    /**
     * Decodes the driver photo in two passes so that a large file is loaded already shrunk to the
     * view's size. It needs driverImage to be bound and mCurrentPhotoPath to point to a readable
     * file.
     */
    private void setDriverImagePic() {
        // Get the dimensions of the View, or of the screen while the view is not laid out yet
        int targetW = driverImage.getWidth() > 0 ? driverImage.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int targetH = driverImage.getHeight() > 0 ? driverImage.getHeight() : getResources().getDisplayMetrics().heightPixels;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the image's width and height, without allocating pixel memory.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        // If the file cannot be decoded, outWidth and outHeight stay unset and the second decode
        // returns null, which clears the image.
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Scale down to fit the view; a photo smaller than the view gives below 1, the full size
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        // Integer division: a 3000×2000 photo in a 300×300 view gives min(10, 6) = 6. A photo
        // smaller than the view gives 0, which the decoder treats as no subsampling.
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        driverImage.setImageBitmap(bitmap);
    }


    /**
     * Click handler bound from the layout. Starting a trip needs a connection; without one, only a
     * toast is shown.
     */
    public void onClickTripButton(View v) {
        if (userLocalStore != null) {
            userLocalStore.setVehicleDetailTripButtonCount(1);
        }

        if (haveNetworkConnection()) {
            TripApiRequest tripApiRequest = new TripApiRequest(this);

            tripApiRequest.setTripImei(imei);
            // The request is keyed by the IMEI from onCreate and sends TRIP_STARTED as the status.
            tripApiRequest.setTripStatus(TRIP_STARTED);
            tripApiRequest.updateTripDetails();

            // The button is disabled right after the request is issued, without waiting for a
            // server reply.
            tripButton.setEnabled(false);

            tripButton.setText("Trip is In Progress");
            tripButton.setBackgroundColor(Color.RED);
            tripButton.setTextColor(Color.WHITE);

        } else {
            Toast.makeText(this, "No Internet connection!",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the trip details screen for the same device by passing the IMEI loaded in onCreate.
     */
    public void onClickTripDetailsButton(View v) {
        Intent intent = new Intent(this, TripDetails.class);
        intent.putExtra("imei", imei);
        startActivity(intent);
    }

    /**
     * Returns true if any network of type WIFI or MOBILE reports being connected and available.
     * Other network types are ignored.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            // The type names are compared without regard to case, and each matching network must
            // pass all three connection checks.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected() && ni.isAvailable() && ni.isConnectedOrConnecting())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected() && ni.isAvailable() && ni.isConnectedOrConnecting())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Sets the given ImageView to an icon chosen by equipment type, compared without regard to
     * case, and ignition state: the green drawable when ignition is on, the red one when it is
     * off. A type that matches no branch leaves the image unchanged.
     */
    public void setEquipmentType(String _equipmentType, ImageView equipmentType, boolean ignitionStatus) {
        Context context = getApplicationContext();

        // A null or empty type is treated as CAR, so a device without a type still shows the car
        // icon.
        if (_equipmentType == null || _equipmentType.isEmpty())
            _equipmentType = "CAR";

        if (_equipmentType.equalsIgnoreCase("CAR") && ignitionStatus == true) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.car_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("CAR") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.car_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("BUS") && ignitionStatus == true) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bus_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("BUS") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bus_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("SCHOOL_BUS") && ignitionStatus == true) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.school_bus_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("SCHOOL_BUS") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.school_bus_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("TRUCK") && ignitionStatus == true) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.truck_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("TRUCK") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.truck_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("CONTAINER") && ignitionStatus == true) {
            // CONTAINER reuses the truck icons.
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.truck_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("CONTAINER") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.truck_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if ((_equipmentType.equalsIgnoreCase("CAB") || _equipmentType.equalsIgnoreCase("TAXI")) && ignitionStatus == true) {
            // CAB and TAXI share the taxi icons.
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taxi_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if ((_equipmentType.equalsIgnoreCase("CAB") || _equipmentType.equalsIgnoreCase("TAXI")) && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taxi_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("Android") && ignitionStatus == true) {
            // A type of "Android" is shown with the car icons.
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.car_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("Android") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.car_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("BIKE") && ignitionStatus == true) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bike_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("BIKE") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bike_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if ((_equipmentType.equalsIgnoreCase("CRANE") && ignitionStatus == true)) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.crane_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if ((_equipmentType.equalsIgnoreCase("CRANE") && ignitionStatus == false)) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.crane_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if ((_equipmentType.equalsIgnoreCase("JCB") && ignitionStatus == true)) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.jcb_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("JCB") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.jcb_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("AMBULANCE") && ignitionStatus == true) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ambulance_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("AMBULANCE") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ambulance_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("POLICE_VAN") && ignitionStatus == true) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.police_van_green));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        } else if (_equipmentType.equalsIgnoreCase("POLICE_VAN") && ignitionStatus == false) {
            equipmentType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.police_van_red));
            Log.d(TAG, "Equipment Type:" + _equipmentType);

        }

    }

}
