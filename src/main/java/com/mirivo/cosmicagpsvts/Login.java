/*
 * Handles the login screen: it sends the typed username and password to the server in the
 * background and, when the server answers "success", stores the user, syncs device data and opens
 * MainActivity. onCreate also records the current hour as the app usage upload hour and stores a
 * device identifier in UserLocalStore. The ServerRequests callback and then the DeviceApiRequest
 * callback run in sequence, and the shared progressDialog is shown between them. When the server
 * answers "error", its message is shown in a dialog instead.
 */
package com.mirivo.cosmicagpsvts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

public class Login extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "LOGIN";
    EditText etUsername, etPassword;
    Button bLogin;
    TextView tvRegisterLink;
    /**
     * Persistent store written by onCreate (upload hour, device id) and by saveLoggedInUserData
     * after a successful login.
     */
    UserLocalStore userLocalStore;
    /**
     * Created once and reused for the sync step: shown in the success branch of authenticate and
     * dismissed in the device-data callback.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        bLogin = (Button) findViewById(R.id.bLogin);
        bLogin.setOnClickListener(this);
        userLocalStore = new UserLocalStore(this);
        progressDialog = new ProgressDialog(this);
        // HOUR_OF_DAY is 0 to 23, so opening the screen at 14:30 stores 14; the value is
        // overwritten every time this activity is created.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        userLocalStore.setAppUsageUploadHour(hourOfDay);
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        String imei = telephonyManager.getDeviceId();
        Log.d(TAG, "IMEI:"  + telephonyManager.getDeviceId());
        // getDeviceId can return null, for example on a device without telephony, and then the
        // Android ID string is stored as the device identifier instead.
        if (imei != null) {
            userLocalStore.setDeviceImei(imei);
        } else {
            String androidID = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            userLocalStore.setDeviceImei(androidID);
            Log.d(TAG, "IMEI not found, using AndroidID:" + androidID);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bLogin:
                // Only the username is trimmed, so "  alice " is sent as "alice", while spaces in
                // the password are kept as typed.
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString();
                Log.d(TAG, "Username: " + username);
                User user = new User(username, password);
                // Without a connection no request is made; the user only sees the dialog and can
                // tap Login again.
                if (Utils.haveNetworkConnection(this)) {
                    authenticate(user);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage("Please check your internet connection!");
                    dialogBuilder.setPositiveButton("OK", null);
                    dialogBuilder.show();
                }
                break;
        }

    }
    /**
     * Runs asynchronously and returns at once; all outcomes are handled in done, in the order:
     * check result, store user, sync devices, navigate.
     */
    private void authenticate(User user) {
        ServerRequests serverRequests = new ServerRequests(this);
        serverRequests.fetchUserDataInBackground(user, new GetUserCallback() {
            @Override
            public void done(final User returnedUser) {
                Log.d(TAG, "API result/message: " + returnedUser.apiResult + "/" + returnedUser.apiMessage);
                // The literal comes first, so a null apiResult does not throw; a result that is
                // neither "error" nor "success" leaves the screen unchanged, with no dialog and no
                // navigation.
                if ("error".equals(returnedUser.apiResult)) {
                    Log.d(TAG, "User not found: " + returnedUser.apiMessage);
                    showErrorMessage(returnedUser.apiMessage);
                }
                if ("success".equals(returnedUser.apiResult)) {
                    Log.d(TAG, "User from callback returned : " + returnedUser.username + returnedUser.accountName + returnedUser.brandName + returnedUser.mobile);
                    // The user and the logged-in flag are saved before the device sync starts, so
                    // the login is recorded even if that sync never calls back.
                    saveLoggedInUserData(returnedUser);
                    Log.d(TAG, "First DeviceApiRequest() called");
                    // Not cancelable, so the user cannot dismiss it and tap Login again while the
                    // device sync is running.
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("Syncing data");
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                    DeviceApiRequest deviceApiRequest = new DeviceApiRequest(getApplicationContext());
                    deviceApiRequest.fetchDeviceDataInBackground(new GetDeviceDataCallBack() {
                        @Override
                        public void done(int status) {
                            Log.d(TAG, "DeviceApiRequest HitStatus:" + status);
                            progressDialog.dismiss();
                            logUserIn(returnedUser);
                        }
                    });
                }
            }
        });
    }

    private void showErrorMessage(String apiMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(apiMessage);
        dialogBuilder.setPositiveButton("OK", null);
        dialogBuilder.show();
    }

    /**
     * The returned user is not used here; MainActivity is started and this activity is not
     * finished, so it stays on the back stack.
     */
    private void logUserIn(User returnedUser) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Stores the profile data first and then sets the flag, so the flag is only set once the data
     * has been written.
     */
    private void saveLoggedInUserData(User returnedUser) {
        userLocalStore.storeUserData(returnedUser);
        userLocalStore.setUserLoggedIn(true);
    }
}
