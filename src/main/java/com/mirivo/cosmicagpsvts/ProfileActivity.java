/*
 * Shows the logged-in user's account id, contact details, last sync time and SMS, email and call
 * quotas, all read from UserLocalStore. Tapping the profile image opens an image picker, and the
 * chosen file path is stored and decoded at reduced size into the image view. Android calls
 * onCreate before onStart, so userLocalStore is always created before onStart uses it. onStart
 * asks the server for the user again only when enough seconds have passed since the last profile
 * sync, and its callback only logs the result. The refresh menu item re-reads the stored data and
 * makes no network call.
 */
package com.mirivo.cosmicagpsvts;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class ProfileActivity extends AppCompatActivity {

    static final String TAG = "PROFILE_DETAIL";
    /**
     * Request code that onActivityResult checks to recognise the picker result.
     */
    private static int RESULT_LOAD_IMG = 1;
    CharSequence mTitle;
    Toolbar mToolbar;
    /**
     * Stays null until onCreate builds it.
     */
    UserLocalStore userLocalStore = null;

    @Override
    protected void onStart() {
        super.onStart();
        // The request reuses the stored id and password, so it only works after Login has stored
        // them.
        User user = new User(userLocalStore.getLoggedInUserId(), userLocalStore.getLoggedInUserPassword());
        long currtime = System.currentTimeMillis();
        long lastProfileSyncTime = userLocalStore.getLastProfileSyncTime();
        // Elapsed milliseconds are divided by Constants.ONE_SECOND_MILLS with integer division,
        // which truncates, and the result is compared with Constants.PROFILE_API_HIT_DIFF; below
        // that threshold no request is sent.
        long diff = (currtime - lastProfileSyncTime) / Constants.ONE_SECOND_MILLS;
        Log.d(TAG, "Profile API Hit diff:" + diff);
        if (diff >= Constants.PROFILE_API_HIT_DIFF) {
            ServerRequests serverRequests = new ServerRequests(this);
            serverRequests.fetchUserDataInBackground(user, new GetUserCallback() {
                @Override
                public void done(User returnedUser) {
                    Log.d(TAG, "API result/message: " + returnedUser.apiResult + "/" + returnedUser.apiMessage);
                    if ("error".equals(returnedUser.apiResult)) {
                        Log.d(TAG, "User not found: " + returnedUser.apiMessage);
                    }
                }
            });
        }
    }

    private void showErrorMessage(String apiMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(apiMessage);
        dialogBuilder.setPositiveButton("OK", null);
        dialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        userLocalStore = new UserLocalStore(this);
        if (userLocalStore != null) {
            userLocalStore.setProfileDetailButtonCount(1);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // install the toolbar
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;   //null check
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mToolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Both the icon click and the home-as-up flag lead back through onBackPressed, to the
            // previous activity on the stack.
            mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        ImageView profileImageView = (ImageView) findViewById(R.id.profileImage);
        String profileImageFilePath = userLocalStore.getProfileImageFilePath();
        // The stored path must be non-null, because the File constructor throws on null.
        File file = new File(profileImageFilePath);
        // When the file has been deleted or moved since it was picked, the layout's default image
        // stays.
        if (file.exists()) {
            setProfileImagePic(profileImageView, profileImageFilePath);
        }
        updateProfileActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            updateProfileActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads only what UserLocalStore holds, so it shows the data from the last stored sync; it is
     * called from onCreate and from the refresh menu item.
     */
    public void updateProfileActivity() {
        TextView textView = (TextView) findViewById(R.id.accountId);
        textView.setText(userLocalStore.getLoggedInUserId());
        User user = userLocalStore.getLoggedInUserProfileData();
        textView = (TextView) findViewById(R.id.mobileNumber);
        textView.setText(user.mobile);
        textView = (TextView) findViewById(R.id.emailId);
        textView.setText(user.email);

        textView = (TextView) findViewById(R.id.lastProfileSyncTime);
        // The stored sync time is converted from milliseconds before it goes to
        // Utils.lastCheckInTime.
        textView.setText("Last updated " + Utils.lastCheckInTime(userLocalStore.getLastProfileSyncTime() / Constants.ONE_SECOND_MILLS, 0L));

        textView = (TextView) findViewById(R.id.total_sms);
        textView.setText(String.valueOf(user.smsBalance));
        textView = (TextView) findViewById(R.id.used_sms);
        textView.setText(String.valueOf(user.smsSuccessCounter));
        textView = (TextView) findViewById(R.id.available_sms);
        // Available is the balance minus allocated and used: a balance of 500 with 100 allocated
        // and 150 used shows 250. The result is not clamped, so it can go below zero.
        int availableSMS = user.smsBalance - (user.smsAllocated + user.smsSuccessCounter);
        textView.setText(String.valueOf(availableSMS));
        textView = (TextView) findViewById(R.id.allocated_sms);
        textView.setText(String.valueOf(user.smsAllocated));

        textView = (TextView) findViewById(R.id.total_email);
        textView.setText(String.valueOf(user.emailBalance));
        textView = (TextView) findViewById(R.id.used_email);
        textView.setText(String.valueOf(user.emailSuccessCounter));
        textView = (TextView) findViewById(R.id.available_email);
        // Email has no allocated term: a balance of 200 with 30 used shows 170.
        int availableEmail = user.emailBalance - user.emailSuccessCounter;
        textView.setText(String.valueOf(availableEmail));
        textView = (TextView) findViewById(R.id.allocated_email);
        textView.setText(String.valueOf(0));  //No concept of allocated email

        textView = (TextView) findViewById(R.id.total_calls);
        textView.setText(String.valueOf(user.voiceBalance));
        textView = (TextView) findViewById(R.id.used_calls);
        textView.setText(String.valueOf(user.voiceSuccessCounter));
        textView = (TextView) findViewById(R.id.available_calls);
        // Worked out the same way as SMS: the voice balance minus allocated and used calls.
        int availableCalls = user.voiceBalance - (user.voiceAllocated + user.voiceSuccessCounter);
        textView.setText(String.valueOf(availableCalls));
        textView = (TextView) findViewById(R.id.allocated_calls);
        textView.setText(String.valueOf(user.voiceAllocated));
    }

    /**
     * Shows a toast and then opens the image picker; the chosen image comes back through
     * onActivityResult.
     */
    public void onClickProfileImage(View view) {
        Toast.makeText(this, "Profile Image clicked", Toast.LENGTH_LONG).show();
        dispatchTakePictureIntent();
    }

    /**
     * Asks for a pick from external images; the result returns with request code RESULT_LOAD_IMG.
     */
    private void dispatchTakePictureIntent() {
       // Create intent to Open Image applications like Gallery, Google Photos

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // When an Image is picked
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK
                    && null != data) {
                // Get the Image from data

                Uri selectedImage = data.getData();
                // The DATA column holds the image's file path, which is later decoded straight
                // from disk.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                // If the query returns a null cursor or has no DATA column, the exception lands in
                // the catch block and "Something went wrong" is shown.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                Log.d(TAG, "File imageFilePath:" + imgDecodableString);
                cursor.close();
                ImageView imgView = (ImageView) findViewById(R.id.profileImage);
                // An empty or null path is ignored without any message, and the stored path and
                // the image stay as they were.
                if (imgDecodableString != null && imgDecodableString.length() > 0) {
                    userLocalStore.setProfileImageFilePath(imgDecodableString);
                    setProfileImagePic(imgView, imgDecodableString);
                }
            } else {
                // Also shown for a cancelled pick and for any other request code.
                Toast.makeText(this, "You haven't picked Image",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG)
                    .show();
        }

    }

    private void setProfileImagePic(ImageView imgView, String imageFilePath) {
        // Get the dimensions of the View, or of the screen while the view is not laid out yet
        int targetW = imgView.getWidth() > 0 ? imgView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int targetH = imgView.getHeight() > 0 ? imgView.getHeight() : getResources().getDisplayMetrics().heightPixels;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With this flag set, decodeFile only fills outWidth and outHeight and allocates no
        // pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image to fit the view
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        // BitmapFactory treats an inSampleSize below 1 as 1, so a photo smaller than the view is
        // decoded at full resolution.
        bmOptions.inSampleSize = scaleFactor;

        // decodeFile returns null if the file cannot be decoded, and setImageBitmap(null) then
        // clears the view.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, bmOptions);
        imgView.setImageBitmap(bitmap);



    }
}
