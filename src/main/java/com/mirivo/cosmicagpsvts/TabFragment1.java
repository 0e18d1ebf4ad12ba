/*
 * Shows today's devices from the local SQLite store as a swipe-to-refresh list, and opens a detail
 * screen for a tapped row. The list is a static field: it survives view re-creation, and its null
 * state marks the first view in the process, when a server download is started. fetchVehicles
 * refills that list from the database and notifies the adapter. onResume and the swipe handler
 * call it after clearListView. When the stored password-change flag is set, a dialog collects the
 * new password and authenticate re-logs in, clears the flag and syncs device data behind a
 * progress dialog.
 */
package com.mirivo.cosmicagpsvts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabFragment1 extends Fragment implements  SwipeRefreshLayout.OnRefreshListener
{

    private static final String TAG = "TAB1_LOG";
    private SwipeListAdapter adapter;
    private ListView listView;
    private static List<Device> vehicleList;
    SwipeRefreshLayout mSwipeRefreshLayout;

    TextView tab1Str;
    FragmentManager fm = getFragmentManager();
    UserLocalStore userLocalStore ;
    ProgressDialog progressDialog;

    private static final String API_HIT_DEFAULT_SYNC_DIFF_STR = "60";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         final View tab1View = inflater.inflate(R.layout.tab_fragment_1, container, false);

        userLocalStore = new UserLocalStore(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        long lastApiHitTime = userLocalStore.getLastApiHitTime();
        long currentTimestamp = System.currentTimeMillis();
        // The millisecond gap since the last stored API hit is divided by
        // Constants.ONE_SECOND_MILLS; diff is only logged.
        long diff = (currentTimestamp - lastApiHitTime)/Constants.ONE_SECOND_MILLS;
        Log.d(TAG, "OnDemand Refresh, diff: (" + diff + ") Seconds");

        listView = (ListView) tab1View.findViewById(R.id.listView);

        // password is changed, re-confirm the password
        boolean isPasswordChange = userLocalStore.getPasswordChangeStatus();
        // With the flag set, the prompt is shown and the download block below is skipped, because
        // its condition also requires no password change.
        if(isPasswordChange)
        {
            updateNewPassword();
        }

        // network is available and no new password update
        if(Utils.haveNetworkConnection(getActivity()) && !isPasswordChange)
        {

            // Download device data during first run only
            if(vehicleList == null)
            {
                // vehicleList is static and is assigned below, after this check, so it
                // is null only on the first view creation in the process. Later views never start
                // this download.
                Log.d(TAG, "DeviceList is empty or last sync is greater than (" + diff + ") seconds" );
                DeviceApiRequest deviceApiRequest = new DeviceApiRequest(getActivity());
                deviceApiRequest.downloadDeviceData();
            }

        }
        else {
            Log.d( TAG, "No Wifi/Mobile network available.");
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout)tab1View.findViewById(R.id.swipe_refresh_layout);

        // A fresh empty list replaces the old one, so any rows from an earlier view are dropped;
        // onResume fills it.
        vehicleList = new ArrayList<Device>();
        adapter = new SwipeListAdapter(super.getActivity(), vehicleList);
        listView.setAdapter(adapter);

        // show more details when a row from ListView is clicked
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Log.d(TAG, "ListView Click "  + "ItemId:" + id );

                // The cast assumes the adapter hands back Device objects; only the imei is passed
                // on, under the "imei" extra.
                Device device = (Device) listView.getItemAtPosition(position);


                Intent intent = new Intent(tab1View.getContext(), VehicleDetails.class);
                intent.putExtra("imei",device.imei);
                startActivity(intent);

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Swipe handling starts a server download, then rebuilds the list from whatever the local
        // database holds right now. fetchVehicles runs synchronously on this thread, so the
        // indicator is switched off as soon as the rebuild returns.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh called from SwipeRefreshLayout");

                DeviceApiRequest deviceApiRequest = new DeviceApiRequest(getActivity());
                deviceApiRequest.downloadDeviceData();
                clearListView();
                mSwipeRefreshLayout.setRefreshing(true);
                fetchVehicles();
                mSwipeRefreshLayout.setRefreshing(false);

                if(userLocalStore != null )
                {
                    userLocalStore.setVehicleSwipeRefreshCount(1);
                }
            }
        });

        return tab1View;

    }

    @Override
    public void onResume() {
        // This runs after onCreateView, so it also fills the list the first time the tab appears,
        // and again on every return to it.
        super.onResume();
        Log.d(TAG,"TAB1_onResume()");
        clearListView();
        fetchVehicles();
    }

    @Override
    public void onRefresh() {

        Log.d(TAG,"TAB1_onRefresh()");
        clearListView();
        fetchVehicles();
    }


    /**
     * Reads today's device rows, parses the numeric columns from strings, and rebuilds vehicleList
     * in reverse cursor order. A null or non-numeric string in a parsed column throws
     * NumberFormatException. The cursor and database are closed before the adapter is notified.
     */
    public void  fetchVehicles()
    {

        SqlLiteDB sqlLiteDB = new SqlLiteDB(super.getActivity());
        Cursor cursor = sqlLiteDB.getTodaysDevices(0);

        vehicleList.clear();

        // Ids count rows from 1 in cursor order; with rows A, B, C, A gets id 1 and C gets id 3.
        int id =0;
        // loop through all todays device.
        if (cursor.moveToFirst())
        {
            do{
                id++;
                String imei = cursor.getString(cursor.getColumnIndex("imei"));
                String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
                long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("validPacketTimeStamp")));
                String equipmentType = cursor.getString(cursor.getColumnIndex("equipmentType"));
                int statusTermInfo = Integer.parseInt(cursor.getString(cursor.getColumnIndex("statusTermInfo")));
                long lastIgnitionOnTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("lastIgnitionOnTime")));
                long lastIgnitionOffTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("lastIgnitionOffTime")));
                double speed = Double.parseDouble(cursor.getString(cursor.getColumnIndex("speed")));
                double todaysODO = Double.parseDouble(cursor.getString(cursor.getColumnIndex("todaysODO")));
                String d1_description = cursor.getString(cursor.getColumnIndex("d1_description"));
                String d2_description = "";
                String d3_description ="";
                String address = cursor.getString(cursor.getColumnIndex("address"));

                Device device = new Device(id,imei,deviceId,timestamp,equipmentType,statusTermInfo,lastIgnitionOnTime,lastIgnitionOffTime,speed,todaysODO, d1_description,d2_description,d3_description,address);
                // Inserting at index 0 reverses the order: rows A, B, C end up as C, B, A.
                vehicleList.add(0,device);
            }while(cursor.moveToNext());
        }
        cursor.close();
        sqlLiteDB.close();

        adapter.notifyDataSetChanged();
    }


    /**
     * Detaching and re-attaching the same adapter makes the ListView drop and rebuild its row
     * views; the data list is untouched.
     */
    public void clearListView()
    {
        listView.setAdapter(null);
        listView.setAdapter(adapter);
    }

    // display a message if application changes password,
    // confirms user before allowing access to data
    public void updateNewPassword()
    {

       final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Re-confirm your password");

        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int whichButton) {

                String newpassword =input.getEditableText().toString();
                String username = userLocalStore.getLoggedInUserId();
                User user = new User(username,newpassword);
                authenticate(user);


            }

        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    /**
     * Only the "error" and "success" results are handled; any other apiResult leaves everything
     * unchanged. On success the user is stored and logged in, the flag is cleared, and a
     * non-cancelable progress dialog stays up until the background device fetch reports back.
     */
    public void authenticate(User user) {
        ServerRequests serverRequests = new ServerRequests(getActivity());
        serverRequests.fetchUserDataInBackground(user, new GetUserCallback() {
            @Override
            public void done(User returnedUser) {
                Log.d(TAG, "API result/message: " + returnedUser.apiResult + "/" + returnedUser.apiMessage);
                if ("error".equals(returnedUser.apiResult)) {
                    Log.d(TAG, "User not found: " + returnedUser.apiMessage);
                    showErrorMessage(returnedUser.apiMessage);
                }
                if ("success".equals(returnedUser.apiResult)) {
                    Log.d(TAG, "User from callback returned : " + returnedUser.username + returnedUser.accountName + returnedUser.brandName + returnedUser.mobile);
                    // store the user data, log in user and sync device data
                    userLocalStore.storeUserData(returnedUser);
                    userLocalStore.setUserLoggedIn(true);
                    // Clearing the flag stops the prompt, and it lets later view creations run the
                    // network-download check.
                    userLocalStore.setPasswordChangeStatus(false);

                    Log.d(TAG, "TAB1 DeviceApiRequest() called");
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("Syncing data");
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();


                    DeviceApiRequest deviceApiRequest = new DeviceApiRequest(getActivity());
                    deviceApiRequest.fetchDeviceDataInBackground(new GetDeviceDataCallBack() {
                        @Override
                        public void done(int status) {
                            Log.d(TAG,"DeviceApiRequest HitStatus:"+ status);

                            progressDialog.dismiss();

                        }
                    });


                }
            }
        });
    }
    private void showErrorMessage(String apiMessage ) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(apiMessage);
        // A null listener means OK just dismisses the dialog.
        dialogBuilder.setPositiveButton("OK", null);
        dialogBuilder.show();

        return;
    }


}
