/*
 * Runs as an Android background service that, on each creation, pulls device status rows from a
 * sync API into a local SQLite store and, at most once while its upload flags allow, uploads
 * app-usage counters. onCreate reads the sync interval from default shared preferences into the
 * static API_HIT_DIFF, then calls downloadDeviceData and, depending on the flags in
 * UserLocalStore, uploadAppUsageData. Each path checks for Wi-Fi or mobile connectivity, then
 * starts an AsyncTask that only builds a URL and queues a Volley JsonArrayRequest. The results
 * arrive later on Volley listeners. The tasks, the listeners and later service starts share state
 * only through UserLocalStore: sync cursors, the last hit time, and the upload running and done
 * flags.
 */
package com.mirivo.cosmicagpsvts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work starts in onCreate, so each start of the service triggers at most one device sync
 * request and one usage upload request, subject to the interval and flag checks.
 */
public class StartService1 extends Service {

    private static final String TAG = "SERVICE_LOG";
    /**
     * Created in onCreate and read by both AsyncTasks and their Volley callbacks, so it must exist
     * before either task is started.
     */
    UserLocalStore userLocalStore;
    /**
     * Static, so one value is shared by every instance; onCreate overwrites it in seconds, and
     * Load treats -1 as "never call the sync API".
     */
    private static int API_HIT_DIFF = Constants.API_HIT_DIFF;

    public StartService1() {
    }

    /**
     * Returning null means clients cannot bind; the service only does work when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "In onCreate Service Call");
        // Must run before downloadDeviceData and the upload checks below, which all read and write
        // through this store.
        userLocalStore = new UserLocalStore(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string, so it is parsed here; for example "60" gives 60,
        // and a non-numeric value throws NumberFormatException out of onCreate before any sync
        // starts.
        int apiSyncSeconds = Integer.parseInt(pref.getString("sync_frequency", Constants.API_HIT_DEFAULT_SYNC_DIFF_STR));
        Log.d(TAG, "ApiSyncSeconds:" + apiSyncSeconds);
        // Updated on every creation, so a changed preference takes effect the next time the
        // service starts; Load compares it against an elapsed time also measured in seconds.
        API_HIT_DIFF = apiSyncSeconds; // save as Second

        // The device sync runs first and does not depend on the app-usage upload state below.
        downloadDeviceData();
        // Hour in 24-hour form, 0 to 23, compared with the stored upload hour and logged.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hourOfDay == userLocalStore.getAppUsageUploadHour() && userLocalStore.getIsUploadDone() == false) {
            userLocalStore.setIsUploadDone(false);
            Log.d(TAG, "AppUsage Resetting isUploadDone to (false) Hr24 :" + hourOfDay);
        }

        // isUploadRunning is set inside the upload task before its request is queued and cleared
        // only by that request's callbacks, so this skips a second upload while one is in flight.
        if (!userLocalStore.getIsUploadRunning()) {
            Log.d(TAG, "AppUsage CurrentTime Hr24:" + hourOfDay + ", isUplodad Done (" + userLocalStore.getIsUploadDone() + ")");

            // Every upload callback outcome (success, server error, parse failure, network error)
            // sets isUploadDone to true, so after one attempt this branch is skipped until the
            // flag is set back to false.
            if (userLocalStore.getIsUploadDone() == false) {
                Log.d(TAG, "AppUsage task started at Hr24 :" + hourOfDay);
                uploadAppUsageData();
            }
        } else {
            Log.d(TAG, "AppUsage upload is running, ignoring api hit again!");
        }
    }

    /**
     * Walks every NetworkInfo the system reports and returns true when any entry whose type name
     * is WIFI or MOBILE (case-insensitive) is connected and available; other network types never
     * count, and an empty array gives false.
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
        return haveConnectedWifi || haveConnectedMobile;
    }

    // update DeviceTimestamp after API Hit to control further hit on the API
    public void downloadDeviceData() {
        // Without a connection no task starts and no timestamps change, so the next service start
        // tries again.
        if (haveNetworkConnection()) {
            new Load().execute();
        } else {
            Log.d(TAG, "No internet connection");
        }
    }

    private void speakOut() {
    }

    /**
     * Returns the largest of the four timestamps, used as the next sync cursor. For example,
     * devSyncTime 1000 with noGps 0, invalid 1500 and valid 1200 returns 1500, so the cursor only
     * moves forward.
     */
    private long getMaxDeviceSyncTime(long devSyncTime, long lastNoGpsSignalTime, long invalidPacketTimeStamp, long validPacketTimeStamp) {

        if (devSyncTime < lastNoGpsSignalTime) {
            devSyncTime = lastNoGpsSignalTime;
        }
        if (devSyncTime < invalidPacketTimeStamp) {
            devSyncTime = invalidPacketTimeStamp;
        }
        if (devSyncTime < validPacketTimeStamp) {
            devSyncTime = validPacketTimeStamp;
        }

        return devSyncTime;
    }


    /**
     * Maps one sync API element onto a Device. Almost every field is read with an opt call, so a
     * missing key becomes 0, an empty string or, for the trip fuel values, -1 instead of failing.
     * The method returns null for an empty IMEI or when reading expiryDate throws JSONException.
     */
    private Device createDevice(JSONObject jsonobject) {
        Device device = null;
        try {
            // With a null fallback, a missing imei key yields null rather than an empty string.
            String imei = jsonobject.optString("imei", null);
            if (imei.length() == 0) {
                Log.d(TAG, "Empty IMEI found, returning null ");
                return null;
            } else {
                String deviceId = jsonobject.optString("deviceId", null);
                String deviceType = jsonobject.optString("deviceType", null);
                String equipmentType = jsonobject.optString("equipmentType", null);
                String isActive = jsonobject.optString("isActive", null);
                int isLocked = jsonobject.optInt("isLocked", 0);
                String simPhoneNumber = jsonobject.optString("simPhoneNumber", "");
                // isNull is true both for a missing key and a JSON null, and both become the text
                // "None".
                String expiryDateJson = jsonobject.isNull("expiryDate") ? "None" : jsonobject.getString("expiryDate");
                long expiryDate = 0;
                // Both "None" and the all-zero date text leave expiryDate at 0; otherwise optLong
                // parses a numeric value, and a value that cannot be read as a number also falls
                // back to 0.
                if (!expiryDateJson.equals("None") && !expiryDateJson.equals("0000-00-00 00:00:00")) {
                    expiryDate = jsonobject.optLong("expiryDate", 0);
                }

                int invalidFrameCount = jsonobject.optInt("invalidFrameCount", 0);
                int validFrameCount = jsonobject.optInt("validFrameCount", 0);

                int fixInterval = jsonobject.optInt("fixInterval", 0);
                Log.d(TAG, "fixInterval: " + fixInterval);

                // Device Extra
                int idleTimeSeconds = jsonobject.optInt("idleTimeSeconds", 0);
                int idleTimeUpdateGapinSeconds = jsonobject.optInt("idleTimeUpdateGapinSeconds", 0);
                int todaysIdleTimeSeconds = jsonobject.optInt("todaysIdleTimeSeconds", 0);
                int waitingIgnitionTime = jsonobject.optInt("waitingIgnitionTime", 0);
                int todaysWaitingIgnitionTime = jsonobject.optInt("todaysWaitingIgnitionTime", 0);
                int tripWaitingIgnitionTime = jsonobject.optInt("tripWaitingIgnitionTime", 0);
                int d1_OnTimeSeconds = jsonobject.optInt("d1_OnTimeSeconds", 0);
                int d2_OnTimeSeconds = jsonobject.optInt("d2_OnTimeSeconds", 0);
                int d3_OnTimeSeconds = jsonobject.optInt("d3_OnTimeSeconds", 0);

                String d1_description = jsonobject.optString("d1_description", "");
                String d2_description = jsonobject.optString("d2_description", "");
                String d3_description = jsonobject.optString("d3_description", "");
                String address = jsonobject.optString("address", "");
                int todays_d1_OnTimeSeconds = jsonobject.optInt("todays_d1_OnTimeSeconds", 0);
                int todays_d2_OnTimeSeconds = jsonobject.optInt("todays_d2_OnTimeSeconds", 0);
                int todays_d3_OnTimeSeconds = jsonobject.optInt("todays_d3_OnTimeSeconds", 0);

                int acMisuseCounter = jsonobject.optInt("acMisuseCounter", 0);
                int todaysAcMisuseCounter = jsonobject.optInt("todaysAcMisuseCounter", 0);
                int gsmOffSeconds = jsonobject.optInt("gsmOffSeconds", 0);
                int todaysGsmOffSeconds = jsonobject.optInt("todaysGsmOffSeconds", 0);

                // LastLocation
                long lastEventUpdateTime = jsonobject.optLong("lastEventUpdateTime", 0);
                double lat = jsonobject.optDouble("lat", 0);
                double lng = jsonobject.optDouble("lng", 0);
                double speed = jsonobject.optDouble("speed", 0);
                double heading = jsonobject.optDouble("heading", 0);

                // Device Extra
                long lastIgnitionOnTime = jsonobject.optLong("lastIgnitionOnTime", 0);
                long lastIgnitionOffTime = jsonobject.optLong("lastIgnitionOffTime", 0);
                int todaysIgnitionOnTimeSeconds = jsonobject.optInt("todaysIgnitionOnTimeSeconds", 0);
                double odometer = jsonobject.optDouble("odometer", 0);
                double odometerOffset = jsonobject.optDouble("odometerOffset", 0);
                String tripStartDetails = jsonobject.optString("tripStartDetails", "");
                String tripEndDetails = jsonobject.optString("tripEndDetails", "");
                double realDist = jsonobject.optDouble("realDist", 0);
                double todaysRealDist = jsonobject.optDouble("todaysRealDist", 0);
                double todaysODO = jsonobject.optDouble("todaysODO", 0);
                double lastDriveOdometer = jsonobject.optDouble("lastDriveOdometer", 0);
                int lastDriveTimeSeconds = jsonobject.optInt("lastDriveTimeSeconds", 0);
                int lastDriveIgnoreTimeSeconds = jsonobject.optInt("lastDriveIgnoreTimeSeconds", 0);
                double currentDriveOdometer = jsonobject.optDouble("currentDriveOdometer", 0);
                String reserved = jsonobject.optString("reserved", "");
                String status = jsonobject.optString("status", "");
                int enableAlerts = jsonobject.optInt("enableAlerts", 0);

                long validPacketTimeStamp = jsonobject.optLong("validPacketTimeStamp", 0);
                long invalidPacketTimeStamp = jsonobject.optLong("invalidPacketTimeStamp", 0);
                long lastNoGpsSignalTime = jsonobject.optLong("lastNoGpsSignalTime", 0);
                long lastHelpPacketTime = jsonobject.optLong("lastHelpPacketTime", 0);
                long lastPowerCutTime = jsonobject.optLong("lastPowerCutTime", 0);
                long lastLowBatteryTime = jsonobject.optLong("lastLowBatteryTime", 0);

                int statusTermInfo = jsonobject.optInt("statusTermInfo", 0);
                Log.d(TAG, "int StatusTermInfo db:" + statusTermInfo);
                int speed0Counter = jsonobject.optInt("speed0Counter", 0);
                int speed0_to_20Counter = jsonobject.optInt("speed0_to_20Counter", 0);
                int speed20_to_40Counter = jsonobject.optInt("speed20_to_40Counter", 0);
                int speed40_to_60Counter = jsonobject.optInt("speed40_to_60Counter", 0);
                int speed60_to_80Counter = jsonobject.optInt("speed60_to_80Counter", 0);
                int speed80_to_100Counter = jsonobject.optInt("speed80_to_100Counter", 0);
                int speed100plusCounter = jsonobject.optInt("speed100plusCounter", 0);
                int allowNotify = jsonobject.optInt("allowNotify", 0);
                int fuelChoice = jsonobject.optInt("fuelChoice", 0);
                int features = jsonobject.optInt("features", 0);
                int privileges = jsonobject.optInt("privileges", 0);
                int isHistoryFix = jsonobject.optInt("isHistoryFix", 0);
                String geozoneId = jsonobject.optString("geozoneId", "");

                // TRIP DATA
                int tripStatus = jsonobject.optInt("tripStatus", 0);
                long tripEngineOnSeconds = jsonobject.optLong("tripEngineOnSeconds", 0);
                double tripOdo = jsonobject.optDouble("tripOdo", 0);
                long tripStartTime = jsonobject.optLong("tripStartTime", 0);
                double tripStartTimeLat = jsonobject.optDouble("tripStartTimeLat", 0);
                double tripStartTimeLng = jsonobject.optDouble("tripStartTimeLng", 0);
                double tripStartTimeOdo = jsonobject.optDouble("tripStartTimeOdo", 0);
                // Defaults to -1 rather than 0 so a missing fuel reading stays distinct from a
                // real zero; the double is narrowed to float for the Device constructor.
                float tripStartTimeFuel = (float) jsonobject.optDouble("tripStartTimeFuel", -1);

                long tripEndTime = jsonobject.optLong("tripEndTime", 0);
                double tripEndTimeLat = jsonobject.optDouble("tripEndTimeLat", 0);
                double tripEndTimeLng = jsonobject.optDouble("tripEndTimeLng", 0);
                double tripEndTimeOdo = jsonobject.optDouble("tripEndTimeOdo", 0);
                float tripEndTimeFuel = (float) jsonobject.optDouble("tripEndTimeFuel", -1);

                String fuelInfo = jsonobject.optString("fuelInfo", "");
                Log.d(TAG, "FuelInfo:" + fuelInfo);

                Log.d(TAG, "TRIP tripStatus:" + tripStatus + ",tripEngineOnSeconds:" + tripEngineOnSeconds +
                        ",tripOdo:" + tripOdo + ",tripStartTime:" + tripStartTime);
                Log.d(TAG, "TRIP tripStartTimeLat:" + tripStartTimeLat + ",tripStartTimeLng:" + tripStartTimeLng +
                        ",tripStartTimeOdo:" + tripStartTimeOdo + ",tripStartTimeFuel:" + tripStartTimeFuel);
                Log.d(TAG, "TRIP tripEndTime:" + tripEndTime + ",tripEndTimeLat:" + tripEndTimeLat +
                        ",tripEndTimeLng:" + tripEndTimeLng + ",tripEndTimeOdo:" + tripEndTimeOdo + ",tripEndTimeFuel:" + tripEndTimeFuel);

                // Arguments are positional and many neighbours share a type, so any reordering
                // here or in the Device constructor still compiles but stores values in the wrong
                // fields.
                device = new Device(imei, deviceId, deviceType, equipmentType, isActive, isLocked, simPhoneNumber, expiryDate,
                        invalidFrameCount, validFrameCount, fixInterval, idleTimeSeconds, idleTimeUpdateGapinSeconds, todaysIdleTimeSeconds,
                        waitingIgnitionTime, todaysWaitingIgnitionTime, tripWaitingIgnitionTime, d1_OnTimeSeconds, d2_OnTimeSeconds, d3_OnTimeSeconds,
                        todays_d1_OnTimeSeconds, todays_d2_OnTimeSeconds, todays_d3_OnTimeSeconds, acMisuseCounter, todaysAcMisuseCounter, gsmOffSeconds,
                        todaysGsmOffSeconds, lastEventUpdateTime, lat, lng, speed, heading, lastIgnitionOnTime, lastIgnitionOffTime,
                        todaysIgnitionOnTimeSeconds, odometer, odometerOffset, tripStartDetails, tripEndDetails, realDist, todaysRealDist,
                        todaysODO, lastDriveOdometer, lastDriveTimeSeconds, lastDriveIgnoreTimeSeconds, currentDriveOdometer, reserved, status,
                        enableAlerts, validPacketTimeStamp, invalidPacketTimeStamp, lastNoGpsSignalTime, lastHelpPacketTime, lastPowerCutTime,
                        lastLowBatteryTime, statusTermInfo, speed0Counter, speed0_to_20Counter, speed20_to_40Counter, speed40_to_60Counter,
                        speed60_to_80Counter, speed80_to_100Counter, speed100plusCounter, allowNotify, fuelChoice, features, privileges,
                        isHistoryFix, d1_description, d2_description, d3_description, address, geozoneId, tripStatus, tripEngineOnSeconds,
                        tripOdo, tripStartTime, tripStartTimeLat, tripStartTimeLng, tripStartTimeOdo, tripStartTimeFuel,
                        tripEndTime, tripEndTimeLat, tripEndTimeLng, tripEndTimeOdo, tripEndTimeFuel, fuelInfo);

                Log.d(TAG, "JSON DeviceId" + deviceId + ", IMEI:" + imei);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Error found in reading JSON Response: " + e.getMessage());
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Uses the same connectivity gate as downloadDeviceData; the running flag is not touched here
     * but only inside the task, after the credential check.
     */
    public void uploadAppUsageData() {
        Log.d(TAG, "Uploading AppUsage API call");
        if (haveNetworkConnection()) {
            new uploadAppUsageDetail().execute();
        } else {
            Log.d(TAG, "No internet connection");
        }
    }

    /**
     * Called with the message from a sync API error element, which optString returns as "" rather
     * than null when absent. Only a trimmed, case-insensitive match with the invalid-password
     * result flags a required password change and marks the user logged out; any other message is
     * ignored.
     */
    public void updateChangePasswordError(String errMessage) {

        if (errMessage.trim().equalsIgnoreCase(Constants.API_RESULT_IS_INVALID_PASSWORD)) {
            Log.d(TAG, "Password change Status set!");
            userLocalStore.setPasswordChangeStatus(true);
            userLocalStore.setUserLoggedIn(false);
        }
    }
    /**
     * Sends the app-usage counters. doInBackground only builds the URL and queues the request; the
     * response is handled later on the Volley listeners, which clear the running flag and set the
     * done flag.
     */
    class uploadAppUsageDetail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "AppUsage Service PreExecute");
        }

        @Override
        protected Void doInBackground(Void... params) {

            String accountId = userLocalStore.getLoggedInUserId();
            String password = userLocalStore.getLoggedInUserPassword();
            // Both stored credentials must be non-empty; otherwise nothing is sent and neither
            // upload flag changes.
            if (accountId.length() >= 1 && password.length() >= 1) {

                String tag_json_arry = "json_array_req";
                String appUsageParamStr = getAppUsageParameters();
                String apiAddressAppUsage = Constants.APP_USAGE_UPLOAD_API + "accountId=";

                // Account and password are URI-encoded, while the parameter string is appended as
                // built, starting with its own "&".
                String urlAppUsage = apiAddressAppUsage + Uri.encode(accountId) + "&password=" + Uri.encode(password) + appUsageParamStr;
                // Set before the request is queued so a service start during the upload sees it
                // running and skips another one.
                userLocalStore.setIsUploadRunning(true);
                // password is masked in the log
                Log.d(TAG, "URL is " + apiAddressAppUsage + accountId + "&password=****" + appUsageParamStr);

                JsonArrayRequest req = new JsonArrayRequest(urlAppUsage,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d(TAG, "Upload URL response:" + response.toString());
                                // Scans elements until the first one whose apiResult is "success"
                                // or "error" and stops there. If no element has either value, for
                                // example with an empty array, neither flag changes and
                                // isUploadRunning stays true.
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONObject jsonobject = response.getJSONObject(i);
                                        if (jsonobject.optString("apiResult").equals("success")) {
                                            Log.d(TAG, "Upload API Succesful");
                                            userLocalStore.setIsUploadDone(true);
                                            userLocalStore.setIsUploadRunning(false);
                                            break;
                                        } else if (jsonobject.optString("apiResult").equals("error")) {
                                            // A server-reported error also marks the upload done,
                                            // so this service does not retry it.
                                            userLocalStore.setIsUploadDone(true);
                                            String apiErrorMessage = jsonobject.optString("message");
                                            Log.d(TAG, "Upload API Error Message : " + apiErrorMessage);
                                            userLocalStore.setIsUploadRunning(false);
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        Log.d(TAG, "Upload URL Error found in reading JSON Response: " + e.getMessage());
                                        e.printStackTrace();
                                        // A parse failure does not break out, so the scan
                                        // continues with the next element.
                                        userLocalStore.setIsUploadDone(true);
                                        userLocalStore.setIsUploadRunning(false);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "URL VollyLog Upload API onErrorResponse: " + error.getMessage());
                        // A network or HTTP failure is also treated as done, so there is no retry
                        // until the flag is reset.
                        userLocalStore.setIsUploadDone(true);
                        userLocalStore.setIsUploadRunning(false);
                    }
                });
                // The request goes onto the shared AppController queue under this tag; execution
                // and callbacks happen there, not in this AsyncTask.
                AppController.getInstance().addToRequestQueue(req, tag_json_arry);
            }

            return null;
        }

        /**
         * Runs once the request is queued, not when the upload finishes.
         */
        protected void onPostExecute(Void result) {
            Log.d(TAG, "Service OnPostExecute:" + result);

        }

        /**
         * Builds the query suffix from the counters in UserLocalStore; each pair begins with "&"
         * so it can follow the password parameter. For example, a login count of 3 adds
         * "&loginCount=3". Values are concatenated without encoding.
         */
        protected String getAppUsageParameters() {

            String paramStr="";

            paramStr += "&imei="+userLocalStore.getDeviceImei();

            paramStr += "&loginCount="+userLocalStore.getLoginCount();
            paramStr += "&vehicleTabCount="+userLocalStore.getVehicleTabCount();
            paramStr += "&mapTabCount="+userLocalStore.getMapTabCount();

            paramStr += "&reportTabCount="+userLocalStore.getReportTabCount();
            paramStr += "&mapRefreshCount="+userLocalStore.getMapRefreshCount();
            paramStr += "&vehicleSwipeRefreshCount="+userLocalStore.getVehicleSwipeRefreshCount();

            paramStr += "&mapHybridButtonCount="+userLocalStore.getMapHybridButtonCount();
            paramStr += "&mapSatelliteButtonCount="+userLocalStore.getMapSatelliteButtonCount();
            paramStr += "&mapVehicleListButtonCount="+userLocalStore.getMapVehicleListButtonCount();

            paramStr += "&reportVehicleListButton="+userLocalStore.getReportVehicleListButtonCount();
            paramStr += "&vehicleDetailCount="+userLocalStore.getVehicleDetailCount();
            paramStr += "&vehicleDetailMapButton="+userLocalStore.getVehicleDetailMapButtonCount();

            paramStr += "&vehicleDetailTripButton="+userLocalStore.getVehicleDetailTripButtonCount();
            paramStr += "&appSettingButton="+userLocalStore.getAppSettingButtonCount();

            paramStr += "&apiSyncSecondsChangeCount="+userLocalStore.getAppApiSyncSecondsChangeCount();
            paramStr += "&deviceApiHitCount="+userLocalStore.getDeviceApiHitCount();
            paramStr += "&deviceApiFailCount="+userLocalStore.getDeviceApiFailCount();

            paramStr += "&uploadHour="+userLocalStore.getAppUsageUploadHour();
            paramStr += "&profileDetailButton="+userLocalStore.getProfileDetailButtonCount();
            paramStr += "&vehicleTripDetailButton="+userLocalStore.getVehicleTripDetailButtonCount();

            // Sends the Android release string of the running OS.
            paramStr += "&deviceVersion="+Build.VERSION.RELEASE;

            return paramStr;
        }
    }

    /**
     * Performs one device sync request when the configured interval has passed. The listener
     * writes each returned row to the device or device-history table and then saves the advanced
     * sync cursors.
     */
    class Load extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Service PreExecute");
        }

        @Override
        protected Void doInBackground(Void... params) {

            long tempLastApiHitTime = userLocalStore.getLastApiHitTime();
            // sec1 is only logged; the decision below uses diff, computed again from a fresh read.
            long sec1 = (System.currentTimeMillis() - tempLastApiHitTime) / Constants.ONE_SECOND_MILLS;
            Log.d(TAG, "URL Service doInBackrgound :" + sec1);

            String accountId = userLocalStore.getLoggedInUserId();
            String password = userLocalStore.getLoggedInUserPassword();
            // Without both stored credentials the task does nothing and leaves all sync state
            // unchanged.
            if (accountId.length() >= 1 && password.length() >= 1) {

                // Values from Shared pref
                long lastDeviceTableSyncTime = userLocalStore.getLastDeviceTableSyncTime();
                long lastDeviceHistoryTableSyncTime = userLocalStore.getLastDeviceHistoryTableSyncTime();
                long lastApiHitTime = userLocalStore.getLastApiHitTime();
                // apiHitRequired is only logged here; it does not gate the request.
                boolean apiHitRequired = userLocalStore.getIsApiHitRequired();
                Log.d(TAG, "CurrentDeviceSyncTime : " + lastDeviceTableSyncTime);
                Log.d(TAG, "CurrentDeviceHistorySyncTime : " + lastDeviceHistoryTableSyncTime);
                long currentTimestamp = System.currentTimeMillis();
                // Elapsed seconds since the last recorded hit; integer division drops any partial
                // second.
                long diff = ((currentTimestamp - lastApiHitTime) / Constants.ONE_SECOND_MILLS);

                Log.d(TAG, "URL ApiHitNever: (" + API_HIT_DIFF + "), apiHitRequired diff:(" + diff + " Seconds), apiHitRequired:(" + apiHitRequired + ")");

                // The comparison is strict. With API_HIT_DIFF 60, a diff of 61 sends the request
                // and a diff of exactly 60 does not. A value of -1 never sends.
                if (API_HIT_DIFF != -1 && diff > API_HIT_DIFF) {
                    Log.d(TAG, "URL hit in progress , diff :" + diff + " Seconds, apiHitRequired: " + apiHitRequired);
                    userLocalStore.setIsApiHitRequired(true);
                    // Recording the hit time before the request is queued makes any Load started
                    // within the interval skip, even while this request is still in flight or if
                    // it later fails.
                    userLocalStore.setLastApiHitTime(System.currentTimeMillis());
                    String tag_json_arry = "json_array_req";
                    String apiAddress = Constants.DEVICE_SYNC_API;
                    // Account and password are URI-encoded path segments; the two cursors are
                    // appended as plain numbers.
                    String url = apiAddress + Uri.encode(accountId) + "/" + Uri.encode(password)+"/"+lastDeviceTableSyncTime+"/"+lastDeviceHistoryTableSyncTime;
                    // password is masked in the log
                    Log.d(TAG, "DEVICE_SYNC_API URL is " + apiAddress + accountId + "/****/" + lastDeviceTableSyncTime + "/" + lastDeviceHistoryTableSyncTime);

                    JsonArrayRequest req = new JsonArrayRequest(url,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    Log.d(TAG, "URL response:" + response.toString());
                                    // Cleared as soon as any response arrives, before the elements
                                    // are examined.
                                    userLocalStore.setIsApiHitRequired(false);
                                    // Working copies start at the stored cursors and are advanced
                                    // per written row; the stored values are not touched until the
                                    // whole array has been handled.
                                    long devSyncTime = lastDeviceTableSyncTime;
                                    long devHistSyncTime = lastDeviceHistoryTableSyncTime;
                                    for (int i = 0; i < response.length(); i++) {
                                        try {
                                            JSONObject jsonobject = response.getJSONObject(i);
                                            // One error element abandons the rest of the response:
                                            // the cursors are not saved, and rows already written
                                            // from earlier elements stay in the database.
                                            if (jsonobject.optString("apiResult").equals("error")) {
                                                String apiErrorMessage = jsonobject.optString("message");
                                                Log.d(TAG, "API Error Message : " + apiErrorMessage);
                                                userLocalStore.setDeviceApiFailCount(1);
                                                // Lets a password-related error log the user out
                                                // locally.
                                                updateChangePasswordError(apiErrorMessage);
                                                return;
                                            } else {
                                                // getString and getInt throw when imei, deviceId,
                                                // isHistoryFix or lastEventUpdateTime is missing,
                                                // which sends the whole response to the catch path
                                                // below.
                                                String imei = jsonobject.getString("imei");
                                                String deviceId = jsonobject.getString("deviceId");
                                                long lastNoGpsSignalTime = jsonobject.optLong("lastNoGpsSignalTime", 0);
                                                long invalidPacketTimeStamp = jsonobject.optLong("invalidPacketTimeStamp", 0);
                                                long validPacketTimeStamp = jsonobject.optLong("validPacketTimeStamp", 0);
                                                int isHistoryFix = jsonobject.getInt("isHistoryFix");
                                                String lastEventUpdateTime = jsonobject.getString("lastEventUpdateTime");
                                                // Returns null for an empty IMEI, and that value is
                                                // passed to the database calls below as it is.
                                                Device device = createDevice(jsonobject);

                                                // isHistoryFix 0 marks a current-state row that
                                                // replaces the stored device row; any other value is
                                                // appended to the history table and advances only
                                                // the history cursor.
                                                if (isHistoryFix == 0) {
                                                    Log.d(TAG, "Device Update");
                                                    // A new database connection is opened and closed for
                                                    // each element.
                                                    SqlLiteDB sqlLiteDB = new SqlLiteDB(StartService1.this);
                                                    sqlLiteDB.open();
                                                    long ret = sqlLiteDB.updateDevice(device);
                                                    Log.d(TAG, "Device Update return : " + ret);
                                                    // A return of 0 or -1 from the update means no
                                                    // existing row was changed, so the device is
                                                    // inserted instead; this makes the write an
                                                    // update-or-insert.
                                                    if (ret == 0 || ret == -1) {
                                                        ret = sqlLiteDB.insertInDevice(device);
                                                        Log.d(TAG, "Device insert return : " + ret);
                                                    }
                                                    sqlLiteDB.close();
                                                    // The device cursor advances only after the row has
                                                    // been written, to the newest of its three packet
                                                    // timestamps.
                                                    devSyncTime = getMaxDeviceSyncTime(devSyncTime, lastNoGpsSignalTime, invalidPacketTimeStamp, validPacketTimeStamp);

                                                } else {
                                                    // History rows advance their own cursor, so the two
                                                    // tables are synced independently.
                                                    devHistSyncTime = getMaxDeviceSyncTime(devHistSyncTime, lastNoGpsSignalTime, invalidPacketTimeStamp, validPacketTimeStamp);
                                                    SqlLiteDB sqlLiteDB = new SqlLiteDB(StartService1.this);
                                                    sqlLiteDB.open();
                                                    long ret = sqlLiteDB.insertInDeviceHistory(device);
                                                    Log.d(TAG, "deviceHistory insert return : " + ret);
                                                    Log.d(TAG, "deviceHistory insert(deviceId/isHistory/timestamp): " + deviceId + "/" + isHistoryFix + "/" + validPacketTimeStamp);
                                                    sqlLiteDB.close();
                                                }
                                                Log.d(TAG, "updated DeviceSyncTIme : " + devSyncTime);
                                                Log.d(TAG, "updated DeviceHostorySyncTIme : " + devHistSyncTime);
                                                Log.d(TAG, "API Result : IMEI:" + imei + ", History:" + isHistoryFix + ", nogps " + lastNoGpsSignalTime + ", invalid " + invalidPacketTimeStamp + ", valid" + validPacketTimeStamp + ", lastEvent " + lastEventUpdateTime);
                                            }
                                        } catch (JSONException e) {
                                            Log.d(TAG, "URL Error found in reading JSON Response: " + e.getMessage());
                                            e.printStackTrace();
                                            userLocalStore.setLastDeviceTableSyncTime(lastDeviceTableSyncTime);
                                            userLocalStore.setLastDeviceHistoryTableSyncTime(lastDeviceHistoryTableSyncTime);
                                            userLocalStore.setIsApiHitRequired(false);
                                            userLocalStore.setDeviceApiFailCount(1);
                                            return;
                                        }
                                    }

                                    // Update devicetableTimeStamp and last API Hit Time
                                    userLocalStore.setLastDeviceTableSyncTime(devSyncTime);
                                    // Stamping the hit time again on success starts the next
                                    // interval from when the response was handled rather than when
                                    // the request was sent.
                                    userLocalStore.setLastApiHitTime(System.currentTimeMillis());
                                    userLocalStore.setIsApiHitRequired(false);
                                    // The hit counter call receives 1 on each successful pass.
                                    userLocalStore.setDeviceApiHitCount(1);
                                    // The history cursor is saved only when a history row moved
                                    // it, while the device cursor above is saved every time,
                                    // unchanged if no current-state rows arrived.
                                    if (devHistSyncTime != lastDeviceHistoryTableSyncTime) {
                                        userLocalStore.setLastDeviceHistoryTableSyncTime(devHistSyncTime);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(TAG, "URL VollyLog API onErrorResponse: " + error.getMessage());
                            userLocalStore.setIsApiHitRequired(false);
                            userLocalStore.setDeviceApiFailCount(1);
                        }
                    });
                    AppController.getInstance().addToRequestQueue(req, tag_json_arry);
                } else {
                    // Reached either when syncing is disabled with -1 or when the interval has not
                    // yet elapsed since the last recorded hit.
                    Log.d(TAG, "if API_HIT_SYNC_TIME is (-1), Never hit API : " + API_HIT_DIFF);
                    Log.d(TAG, "URL might already hit and running , diff :" + diff + " Seconds, apiHitRequired: " + apiHitRequired);
                }
            }
            return null;
        }

        /**
         * Runs once the request has been queued or skipped; the sync result is only known in the
         * Volley callbacks.
         */
        protected void onPostExecute(Void result) {
            Log.d(TAG, "Service OnPostExecute");
        }
    }
}
