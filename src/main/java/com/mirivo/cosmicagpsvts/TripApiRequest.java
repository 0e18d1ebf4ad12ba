/*
 * Asks the trip web API for a vehicle's current trip record and writes it into the local
 * SqlLiteDB. The caller constructs the object, which shows a modal progress dialog right away. It
 * then sets the IMEI and trip status and calls updateTripDetails. That starts a Trip task, which
 * builds the request URL from stored credentials and queues a Volley request. The callbacks then
 * parse the JSON, update the database and show a result toast. A flag kept in UserLocalStore
 * blocks overlapping requests: it is set before queueing and cleared on every response, error or
 * parse-failure path.
 */
package com.mirivo.cosmicagpsvts;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripApiRequest {

    private static final String TAG = "Trip_LOG";
    final Context context;
    String imei;
    /**
     * Compared with IS_START_TRIP and IS_END_TRIP when a successful update arrives, to choose the
     * toast; any other value shows no success toast.
     */
    int myTrip;
    UserLocalStore userLocalStore;
    final static int IS_START_TRIP = 0;
    final static int IS_END_TRIP = 1;

    ProgressDialog progressDialog;

    /**
     * The dialog cannot be cancelled, so it stays up until a Trip path dismisses it; each exit of
     * doInBackground and each callback calls dismiss.
     */
    public TripApiRequest(Context ctx) {

        context = ctx;
        userLocalStore = new UserLocalStore(context);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Processing Trip");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must be called before updateTripDetails; the IMEI is appended to the URL as given, without
     * Uri.encode.
     */
    public void setTripImei(String imei) {

        this.imei = imei;
    }

    /**
     * Read only when the response arrives, so it must be set before updateTripDetails.
     */
    public void setTripStatus(int tripStatus) {

        myTrip = tripStatus;
    }

    public void updateTripDetails() {

        // A new task per call, since an AsyncTask instance can run only once.
        new Trip().execute();
    }


    class Trip extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d(TAG, "Service PreExecute");

        }

        @Override
        protected Void doInBackground(Void... params) {

            String accountId = userLocalStore.getLoggedInUserId();
            String password = userLocalStore.getLoggedInUserPassword();
            // The flag lives in UserLocalStore rather than in this object, so it also blocks
            // requests started from other TripApiRequest instances while one is pending.
            boolean isTripApiRunning = userLocalStore.getTripApiRunningStatus();

            if (isTripApiRunning) {
                Log.d(TAG, "Trip update is already in progress! Ignoring");
                progressDialog.dismiss();
                return null;
            }
            else if (accountId.length() < 1 || password.length()  < 1) {
                progressDialog.dismiss();
                return null;
            }

                    String tag_trip_json_array="json_trip_array_req";

                    /** Update API */
                    String url= Constants.DEVICE_TRIP_API + Uri.encode(accountId) +"/" + Uri.encode(password) + "/" + imei;

                    // Logs the same URL with the password replaced by asterisks.
                    Log.d(TAG, "Trip URL is " + Constants.DEVICE_TRIP_API + accountId + "/****/" + imei);

                    // Set just before queueing so that a second call made while this request is in
                    // flight returns early above.
                    userLocalStore.setTripApiRunningStatus(true);

                    // doInBackground returns right after queueing; the listeners below run later,
                    // when Volley delivers the response or error.
                    JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            // Parsing JSON
                            progressDialog.dismiss();
                            userLocalStore.setTripApiRunningStatus(false);

                            Log.d(TAG, "Trip API URL response:" + response.toString());

                            // Each array element is handled separately; elements whose apiResult
                            // is neither "error" nor "success" are skipped.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonobject = response.getJSONObject(i);

                                    // Retreiving API status first
                                    if (jsonobject.optString("apiResult").equals("error")) {

                                        String apiErrorMessage = jsonobject.optString("message");

                                        Log.d(TAG, "Trip API Error Message : " + apiErrorMessage);
                                                userLocalStore.setTripApiRunningStatus(false);
                                        return;

                                    } else if (jsonobject.optString("apiResult").equals("success"))
                                    {
                                        userLocalStore.setTripApiRunningStatus(false);
                                        // Missing fields fall back to defaults: the IMEI to null,
                                        // numbers to 0.
                                        String imei = jsonobject.optString("imei", null);
                                        int tripStatus = jsonobject.optInt("tripStatus", 0);
                                        long tripEngineOnSeconds = jsonobject.optLong("tripEngineOnSeconds", 0);
                                        double tripOdo = jsonobject.optDouble("tripOdo", 0);
                                        long tripStartTime = jsonobject.optLong("tripStartTime", 0);
                                        double tripStartTimeLat = jsonobject.optDouble("tripStartTimeLat", 0);
                                        double tripStartTimeLng = jsonobject.optDouble("tripStartTimeLng", 0);
                                        double tripStartTimeOdo = jsonobject.optDouble("tripStartTimeOdo", 0);
                                        // Fuel readings default to -1 instead of 0, so a missing
                                        // value differs from an empty tank.
                                        float tripStartTimeFuel = (float) jsonobject.optDouble("tripStartTimeFuel", -1);
                                        long tripEndTime = jsonobject.optLong("tripEndTime", 0);
                                        double tripEndTimeLat = jsonobject.optDouble("tripEndTimeLat", 0);
                                        double tripEndTimeLng = jsonobject.optDouble("tripEndTimeLng", 0);
                                        double tripEndTimeOdo = jsonobject.optDouble("tripEndTimeOdo", 0);
                                        float tripEndTimeFuel = (float) jsonobject.optDouble("tripEndTimeFuel", -1);

                                        /** Updating the DB */
                                        SqlLiteDB sqlLiteDB = new SqlLiteDB(getContext());
                                        sqlLiteDB.open();

                                        int ret = sqlLiteDB.updateTripDetails(
                                                imei,
                                                tripStatus,
                                                tripEngineOnSeconds,
                                                tripOdo,
                                                tripStartTime,
                                                tripStartTimeLat,
                                                tripStartTimeLng,
                                                tripStartTimeOdo,
                                                tripStartTimeFuel,
                                                tripEndTime,
                                                tripEndTimeLat,
                                                tripEndTimeLng,
                                                tripEndTimeOdo,
                                                tripEndTimeFuel);

                                        Log.d(TAG, "Trip Update return : " + ret);

                                        // Any return value other than 1 is reported as a failed
                                        // update, whatever myTrip is.
                                        if (ret != 1) {
                                            Toast.makeText(getContext(), "Trip Update failed", Toast.LENGTH_LONG).show();
                                        } else {
                                            if (myTrip == IS_START_TRIP) {
                                                Toast.makeText(getContext(), "Trip Started!", Toast.LENGTH_LONG).show();
                                            }
                                            else if (myTrip == IS_END_TRIP){
                                                Toast.makeText(getContext(), "Trip Ended!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        sqlLiteDB.close();
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, "Trip URL Error found in reading JSON Response: " + e.getMessage());
                                    e.printStackTrace();

                                    progressDialog.dismiss();
                                    userLocalStore.setTripApiRunningStatus(false);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures leave the database untouched and only clear
                            // the dialog and the running flag.
                            progressDialog.dismiss();
                            VolleyLog.d(TAG, "URL VollyLog Trip API onErrorResponse: " + error.getMessage());
                            userLocalStore.setTripApiRunningStatus(false);
                        }
                    });

                    // The tag groups this request in AppController's queue under
                    // "json_trip_array_req".
                    AppController.getInstance().addToRequestQueue(req, tag_trip_json_array);
            return null;
        }
    }
}
