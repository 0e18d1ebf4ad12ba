/*
 * Pulls the logged-in account's device list from a sync web service and stores each device row in
 * the local SQLite database. Two AsyncTask flows build the same URL from the stored credentials
 * and the last device and device-history sync times, then queue a Volley JsonArrayRequest:
 * fetchDeviceDataAsyncTask runs once for the first sync and reports to a callback, while Load runs
 * on demand but only after a minimum gap since the last hit. Both flows share state through
 * UserLocalStore, with the api-hit-required flag acting as an in-flight marker that each response
 * or error clears. createDevice maps one JSON object to a Device, and getMaxDeviceSyncTime
 * advances the sync watermark saved after a successful pass.
 */
package com.mirivo.cosmicagpsvts;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method reads and writes the same UserLocalStore preferences, so the two task types
 * coordinate only through the stored flag and sync times, not through fields of this object.
 */
public class DeviceApiRequest{
	private static final String TAG= "DeviceAPI_LOG";
	/**
	 * The context is kept so the response listeners can open SqlLiteDB later, after the background
	 * method that queued the request has returned.
	 */
	final Context context;
	UserLocalStore userLocalStore;
	
	/**
	 * The store is built from the same context, so one instance serves every request made through
	 * this object.
	 */
	public DeviceApiRequest(Context context) {
		this.context = context;
		userLocalStore = new UserLocalStore(context);
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Starts the on-demand refresh; whether a network call happens is decided inside
	 * Load.doInBackground, not here.
	 */
	public void downloadDeviceData(){
        new Load().execute();    
	}
	
    /**
     * Returns the largest of the current watermark and the three packet timestamps, so a sync time
     * never moves backwards. For example (100, 50, 200, 150) gives 200, and (300, 50, 200, 150)
     * keeps 300.
     */
    private long getMaxDeviceSyncTime(long devSyncTime, long lastNoGpsSignalTime, long invalidPacketTimeStamp, long validPacketTimeStamp){
    	if(devSyncTime < lastNoGpsSignalTime){
    		devSyncTime=lastNoGpsSignalTime;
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
	 * Reads every field with an opt call and its own default, so missing keys become 0, empty
	 * string or -1 rather than exceptions. A JSONException makes the method log and return null,
	 * as does an empty IMEI.
	 */
	private Device createDevice(JSONObject jsonobject) {
		Device device = null;
         try  
         {    
        // The fallback here is null, so the length test below relies on the key being present in
        // the object.
        String imei = jsonobject.optString("imei", null);
        if( imei.length() == 0){
            Log.d(TAG, "Empty IMEI found, returning null ");
        	return null;
        }
        String deviceId = jsonobject.optString("deviceId", null);
        String deviceType = jsonobject.optString("deviceType", null);
        String equipmentType = jsonobject.optString("equipmentType", null);
        String isActive = jsonobject.optString("isActive", null);
        int isLocked = jsonobject.optInt("isLocked", 0);
        String simPhoneNumber = jsonobject.optString("simPhoneNumber", "");
        long expiryDate;
        // A JSON null and the two placeholder strings all map to an expiry of 0; any other value
        // is read again with optLong, which uses 0 as its fallback.
        String expDateStr = jsonobject.isNull("expiryDate") ? "None" : jsonobject.getString("expiryDate");
        if (expDateStr.equals("None") || expDateStr.equals("0000-00-00 00:00:00")) {
            expiryDate = 0;
        } else {
            expiryDate = jsonobject.optLong("expiryDate", 0);
        }
        int invalidFrameCount = jsonobject.optInt("invalidFrameCount", 0);
        int validFrameCount = jsonobject.optInt("validFrameCount", 0);
        int fixInterval = jsonobject.optInt("fixInterval", 0);
        Log.d(TAG, "fixInterval: " +fixInterval);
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
        long lastEventUpdateTime = jsonobject.optLong("lastEventUpdateTime", 0);
        double lat = jsonobject.optDouble("lat", 0);
        double lng = jsonobject.optDouble("lng", 0);
        double speed = jsonobject.optDouble("speed", 0);
        double heading = jsonobject.optDouble("heading", 0);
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
        int statusTermInfo = jsonobject.optInt("statusTermInfo",0);
        Log.d(TAG, "int StatusTermInfo db:" + statusTermInfo );    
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
        
        // Geo-Zone
        String geozoneId = jsonobject.optString("geozoneId", "");
        
        // Trip details
        int tripStatus = jsonobject.optInt("tripStatus", 0);
        long tripEngineOnSeconds = jsonobject.optLong("tripEngineOnSeconds", 0);
        double tripOdo = jsonobject.optDouble("tripOdo", 0);
        
        long tripStartTime = jsonobject.optLong("tripStartTime", 0);
        double tripStartTimeLat = jsonobject.optDouble("tripStartTimeLat", 0);
        double tripStartTimeLng = jsonobject.optDouble("tripStartTimeLng", 0);
        double tripStartTimeOdo = jsonobject.optDouble("tripStartTimeOdo", 0);
        // Fuel readings default to -1 instead of 0, so a trip with no fuel value can be told apart
        // from one whose fuel value is 0.
        float tripStartTimeFuel = (float) jsonobject.optDouble("tripStartTimeFuel", -1);
        
        long tripEndTime = jsonobject.optLong("tripEndTime", 0);
        double tripEndTimeLat = jsonobject.optDouble("tripEndTimeLat", 0);
        double tripEndTimeLng = jsonobject.optDouble("tripEndTimeLng", 0);
        double tripEndTimeOdo = jsonobject.optDouble("tripEndTimeOdo", 0);
        float tripEndTimeFuel = (float) jsonobject.optDouble("tripEndTimeFuel", -1);
        
        // Fuel Details
        String fuelInfo = jsonobject.optString("fuelInfo", "");
        
        // The constructor arguments are positional, so their order must match Device's parameter
        // list exactly; a swapped pair of same-typed values would compile and be stored silently
        // in the wrong field.
        device = new Device(imei, deviceId, deviceType, equipmentType, isActive, isLocked, simPhoneNumber, expiryDate, invalidFrameCount, validFrameCount, fixInterval,
        		idleTimeSeconds, idleTimeUpdateGapinSeconds, todaysIdleTimeSeconds, 
        		waitingIgnitionTime, todaysWaitingIgnitionTime, tripWaitingIgnitionTime,
        		d1_OnTimeSeconds, d2_OnTimeSeconds, d3_OnTimeSeconds, todays_d1_OnTimeSeconds, todays_d2_OnTimeSeconds, todays_d3_OnTimeSeconds, acMisuseCounter, todaysAcMisuseCounter,
        		gsmOffSeconds, todaysGsmOffSeconds, lastEventUpdateTime, lat, lng, speed, heading, 
        		lastIgnitionOnTime, lastIgnitionOffTime, todaysIgnitionOnTimeSeconds,
        		odometer, odometerOffset, tripStartDetails, tripEndDetails, realDist, todaysRealDist, todaysODO, 
        		lastDriveOdometer, lastDriveTimeSeconds, lastDriveIgnoreTimeSeconds, currentDriveOdometer, reserved, status, enableAlerts, 
        		validPacketTimeStamp, invalidPacketTimeStamp, lastNoGpsSignalTime, lastHelpPacketTime, lastPowerCutTime, lastLowBatteryTime, statusTermInfo,
        		speed0Counter, speed0_to_20Counter, speed20_to_40Counter, speed40_to_60Counter, speed60_to_80Counter,speed80_to_100Counter, speed100plusCounter,
        		allowNotify, fuelChoice, features, privileges, isHistoryFix, d1_description, d2_description, d3_description, address, geozoneId,
        		tripStatus, tripEngineOnSeconds, tripOdo, tripStartTime, tripStartTimeLat, tripStartTimeLng, tripStartTimeOdo, tripStartTimeFuel, tripEndTime, tripEndTimeLat, tripEndTimeLng, tripEndTimeOdo, tripEndTimeFuel, 
        		fuelInfo);
        	Log.d(TAG, "JSON DeviceId" +deviceId+ "," +" IMEI:"+ imei);
         }    
         catch (JSONException e)    
         {      
             // On failure the device variable stays null, and that null is what the caller
             // receives.
             Log.d(TAG, "Error found in reading JSON Response: " + e.getMessage());    
             e.printStackTrace(); 
         }
         return device;
 	}

    /**
     * Entry point for the first sync; the callback's done is called with 1 on success and 0 on
     * every skip or failure path.
     */
    public void fetchDeviceDataInBackground(GetDeviceDataCallBack getDeviceDataCallBack)
    {

        Log.d(TAG, "Calling Initial DeviceAPI  data");
        new fetchDeviceDataAsyncTask(getDeviceDataCallBack).execute();
    }
 
    /**
     * Decides in the background whether the first sync is needed and, if so, queues the request;
     * the actual work happens later in the Volley listeners, which then call the callback.
     */
    public class fetchDeviceDataAsyncTask extends AsyncTask<Void, Void, Void>
    {
        GetDeviceDataCallBack getDeviceDataCallBack;
        public fetchDeviceDataAsyncTask(GetDeviceDataCallBack getDeviceDataCallBack)
        {
            this.getDeviceDataCallBack = getDeviceDataCallBack;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
        	// The elapsed seconds computed here are only logged; the gate below uses its own reads
        	// of the store.
        	long tempLastApiHitTime = userLocalStore.getLastApiHitTime();
    	    long ts1 = System.currentTimeMillis();
        	long sec = (ts1-tempLastApiHitTime)/Constants.ONE_SECOND_MILLS;
        	Log.d(TAG, "Initial URL FetchDeviceData while first login doInBackrgound :" + sec);
        	
        	String accountId = userLocalStore.getLoggedInUserId();
        	String password = userLocalStore.getLoggedInUserPassword();
        	// Without stored credentials the task returns quietly and the callback is never called
        	// on this path.
        	if(accountId.length() < 1 || password.length() < 1){
            	Log.d(TAG, "AccountId/Password empty!");
        		return null;
        	}
       	
            // Final copies are taken so the anonymous listeners can capture them; they are the
            // starting watermarks sent in the URL and restored on a parse error.
            long lastDeviceTableSyncTime = userLocalStore.getLastDeviceTableSyncTime();
            final long currentDeviceTableSyncTime = lastDeviceTableSyncTime;
            long lastDeviceHistoryTableSyncTime = userLocalStore.getLastDeviceHistoryTableSyncTime();
            final long currentDeviceHistorySyncTime = lastDeviceHistoryTableSyncTime;         
            long lastApiHitTime = userLocalStore.getLastApiHitTime();
            boolean apiHitRequired = userLocalStore.getIsApiHitRequired();
            Log.d(TAG, "Initial CurrentDeviceSyncTime : " + lastDeviceTableSyncTime);
            Log.d(TAG, "Initial CurrentDeviceHistorySyncTime : " + lastDeviceHistoryTableSyncTime);
            final Context context = getContext(); 
            long currentTimestamp = System.currentTimeMillis();
            long diff = (currentTimestamp - lastApiHitTime)/Constants.ONE_SECOND_MILLS;
            Log.d(TAG, "Initial DeviceApiRequest URL lastDeviceTableSyncTime : " + lastDeviceTableSyncTime);
            // The first sync runs only when no device sync has ever been stored (time 0) and no
            // request is marked in flight; otherwise the caller is told 0 at once without any
            // network call.
            if(lastDeviceTableSyncTime!=0 || apiHitRequired){
            	Log.d(TAG, "Initial DeviceApiRequest URL already hit and running , diff :" + diff + " Seconds, apiHitRequired: " + apiHitRequired);
            	getDeviceDataCallBack.done(0);
            }
            else{
	            Log.d(TAG, "Initial DeviceApiRequest URL hit in progress , diff :" + diff + " Seconds, apiHitRequired: " + apiHitRequired);
	            // Marked before queuing so a concurrent Load or second first-sync sees the request
	            // as in flight and skips its own hit.
	            userLocalStore.setIsApiHitRequired(true);
	            String tag_json_arry = "json_array_req";
	            // Id and password are percent-encoded with Uri.encode so characters such as slash
	            // cannot break the path segments; both sync times are appended as plain numbers.
	            String url = Constants.DEVICE_SYNC_API+Uri.encode(accountId)+"/"+Uri.encode(password)+"/"+currentDeviceTableSyncTime+"/"+currentDeviceHistorySyncTime;	
	            // The logged copy replaces the encoded password segment with asterisks before
	            // printing.
	            Log.d(TAG, "First DeviceApiRequest URL is " + url.replace("/"+Uri.encode(password)+"/", "/****/"));
	            // The request is only built here; Volley delivers onResponse or onErrorResponse
	            // later, after this background method has already returned null.
	            JsonArrayRequest req = new JsonArrayRequest(url,  
	                    new Response.Listener<JSONArray>()
	                    { 
	                        @Override 
	                        public void onResponse(JSONArray response)
	                        {
	                            Log.d(TAG, "First DeviceApiRequest URL response:" + response.toString()); 
	                            // Cleared at the very start of the response, before the loop, so
	                            // every early return below leaves the flag off.
	                            userLocalStore.setIsApiHitRequired(false);
		                            // Working copies start from the sent watermarks and only grow
		                            // as rows are applied; the history copy is never advanced in
		                            // this flow.
		                            long devSyncTime = currentDeviceTableSyncTime;
		                            long devHistSyncTime = currentDeviceHistorySyncTime;
		                            for (int i = 0; i < response.length(); i++)
		                            {
		                                try
		                                {
		                                    JSONObject jsonobject = response.getJSONObject(i);
		                                    String apiResultStatus = jsonobject.optString("apiResult");
		                                    // A server error object anywhere in the array ends the
		                                    // pass with done(0) and saves no sync time, even if
		                                    // earlier rows were already written.
		                                    if(apiResultStatus.equals("error")){
		                                    	String apiErrorMessage = jsonobject.optString("message");
		                                    	Log.d(TAG, "First API Error Message : " + apiErrorMessage);
		                                    	getDeviceDataCallBack.done(0);
		                    	    			return;
		                                    }
		                                    // These strict reads throw JSONException when a key is
		                                    // missing, sending the row to the catch block that
		                                    // aborts the whole pass.
		                                    String imei = jsonobject.getString("imei");
		                                    // entries without a deviceId are rejected
		                                    jsonobject.getString("deviceId");
		                                    long lastNoGpsSignalTime = jsonobject.optLong("lastNoGpsSignalTime", 0);
		                                    long invalidPacketTimeStamp = jsonobject.optLong("invalidPacketTimeStamp", 0);
		                                    long validPacketTimeStamp = jsonobject.optLong("validPacketTimeStamp", 0);
		                                    // isHistoryFix and lastEventUpdateTime are required
		                                    // too; lastEventUpdateTime is read only for the log
		                                    // line below.
		                                    int isHistoryFix = jsonobject.getInt("isHistoryFix");
		                                    String lastEventUpdateTime = jsonobject.getString("lastEventUpdateTime");
		                                    // The device is parsed before the history test, so it
		                                    // is built for history rows as well, though only live
		                                    // rows are stored in this flow.
		                                    Device devObj = createDevice(jsonobject);

		                                    // Rows with isHistoryFix 0 are live device state:
		                                    // update first, insert if the update reports 0 or -1,
		                                    // so each IMEI ends up as a single row.
		                                    if (isHistoryFix == 0)
		                                    {   
		                                    	Log.d(TAG, "Device Update");
		                                        SqlLiteDB sqllitedb= new SqlLiteDB(context);
		                                        sqllitedb.open();   
		                                        long ret = sqllitedb.updateDevice(devObj);
		                                        Log.d(TAG, "Device Update return : " + ret);
		                                        // A return of 0 or -1 from updateDevice is treated
		                                        // as "no existing row", and the device is inserted
		                                        // instead.
		                                        if(ret == 0 || ret==-1){
		                                        	ret = sqllitedb.insertInDevice(devObj);
		                                        	Log.d(TAG, "Device insert return : " + ret);
		                                        }
		                                        sqllitedb.close();
		                                        // Only rows that were actually written move the
		                                        // device watermark forward.
		                                        devSyncTime = getMaxDeviceSyncTime(devSyncTime, lastNoGpsSignalTime, invalidPacketTimeStamp, validPacketTimeStamp);
		                                    }
		                                    else
		                                    { 
		                                    	// History rows are skipped during the first sync,
		                                    	// and the history watermark is not moved.
		                                    	Log.d(TAG, "Ignoring Initial deviceHistory insert data");
		                                    }
		                                    Log.d(TAG, "updated DeviceSyncTIme : " + devSyncTime);
		                                    Log.d(TAG, "updated DeviceHostorySyncTIme : " + devHistSyncTime);
		                                    Log.d(TAG, "Initial DeviceApiRequest API Result : " + "IMEI:"+ imei +", History:"+ isHistoryFix +", nogps " + lastNoGpsSignalTime +", invalid " + invalidPacketTimeStamp +", valid" + validPacketTimeStamp + ", lastEvent " + lastEventUpdateTime);
		                                }
		                                catch (JSONException e)
		                                {
		                                    Log.d(TAG, "Initial URL Error found in reading JSON Response: " + e.getMessage());
		                                    e.printStackTrace();
		                                    // On a parse error the device watermark is rewritten
		                                    // with the value the request started from, so the next
		                                    // sync re-requests the same range; the callback gets
		                                    // 0.
		                                    userLocalStore.setLastDeviceTableSyncTime(currentDeviceTableSyncTime);
		                                    userLocalStore.setIsApiHitRequired(false);
		                                    getDeviceDataCallBack.done(0);
		                                    return;
		                                }
		                            }
		                            // Reached only when every row parsed; saves the advanced
		                            // watermark, stamps the hit time that Load's gap check uses,
		                            // and reports success with 1.
		                            userLocalStore.setLastDeviceTableSyncTime(devSyncTime);
		                            userLocalStore.setLastApiHitTime(System.currentTimeMillis());
		                            userLocalStore.setIsApiHitRequired(false);
		                            // The hit count is set to 1, not incremented, after every
		                            // successful pass.
		                            userLocalStore.setDeviceApiHitCount(1);
		                            getDeviceDataCallBack.done(1);
	                        }        
	                    }, new Response.ErrorListener()
	                    {
	                        @Override 
	                        public void onErrorResponse(VolleyError error) 
	                        { 
	                            // Any network or HTTP failure clears the in-flight flag so a later
	                            // attempt can run, and reports 0 without touching sync times.
	                            VolleyLog.d(TAG, "Initial URL VollyLog API onErrorResponse: " + error.getMessage());
	                            userLocalStore.setIsApiHitRequired(false);
	                        	getDeviceDataCallBack.done(0);
	                        }
	            }); 
	            //Adding request to request queue 
	            AppController.getInstance().addToRequestQueue(req, tag_json_arry); 
            }
            // Always null; results reach the caller only through the callback from the listeners.
            return null; 
        }
      	
    }

    /**
     * On-demand refresh task with no callback: it queues a request only when enough time has
     * passed since the last successful hit and nothing is in flight, then stores both live and
     * history rows.
     */
    class Load extends AsyncTask<Void, Void, Void> {
        @Override 
        protected void onPreExecute()
        {
        	super.onPreExecute();
            Log.d(TAG, "Service PreExecute");
        }

        @Override 
        protected Void doInBackground(Void... params)
        {
        	long tempLastApiHitTime = userLocalStore.getLastApiHitTime();
    	    long ts1 = System.currentTimeMillis();
        	long sec = (ts1-tempLastApiHitTime)/Constants.ONE_SECOND_MILLS;
        	Log.d(TAG, "URL Service doInBackrgound :" + sec);
        	
        	// The flag is a local constant set to true, so the branch that clears the in-flight
        	// flag and returns is never taken as written.
        	boolean isInteractive = true;
			if( !isInteractive){
				Log.d(TAG, "URL Device is off now ignoring api hit: " + isInteractive+ ", timestamp :" + (ts1/Constants.ONE_SECOND_MILLS));
	            userLocalStore.setIsApiHitRequired(false);				
	            return null;
			}
	        else{ 
	        	Log.d(TAG, "URL Device is on now : " + isInteractive+ ", timestamp :" + (ts1/Constants.ONE_SECOND_MILLS));
	        }
            String accountId = userLocalStore.getLoggedInUserId();
            String password = userLocalStore.getLoggedInUserPassword();

            // With no stored credentials the task returns and no request is made.
            if(accountId.length() < 1 || password.length() < 1){
        		return null;
        	}
           
            long lastDeviceTableSyncTime = userLocalStore.getLastDeviceTableSyncTime();
            final long currentDeviceTableSyncTime = lastDeviceTableSyncTime;
            long lastDeviceHistoryTableSyncTime = userLocalStore.getLastDeviceHistoryTableSyncTime();
            final long currentDeviceHistorySyncTime = lastDeviceHistoryTableSyncTime;
            long lastApiHitTime = userLocalStore.getLastApiHitTime();
            boolean apiHitRequired = userLocalStore.getIsApiHitRequired();
            Log.d(TAG, "CurrentDeviceSyncTime : " + lastDeviceTableSyncTime);
            Log.d(TAG, "CurrentDeviceHistorySyncTime : " + lastDeviceHistoryTableSyncTime);
            final Context context = getContext();  
            long currentTimestamp = System.currentTimeMillis();
            long diff = (currentTimestamp - lastApiHitTime)/Constants.ONE_SECOND_MILLS;
            Log.d(TAG, "URL apiHitRequired diff : " + diff + " Seconds, apiHitRequired: " + apiHitRequired);
            // A hit happens only when more seconds than ON_DEMANAD_REFRESH_DEVICE_API_HIT_DIFF
            // have passed since the last successful hit and no request is marked in flight.
            // Because lastApiHitTime is set only after a full successful pass, a failed request
            // does not restart the wait.
            if(diff>Constants.ON_DEMANAD_REFRESH_DEVICE_API_HIT_DIFF && !apiHitRequired){
	            Log.d(TAG, "DeviceList URL hit in progress , diff :" + diff + " Seconds, apiHitRequired: " + apiHitRequired);
	            // Set before queuing so overlapping Load runs fall into the else branch while this
	            // request is pending.
	            userLocalStore.setIsApiHitRequired(true);
	            String tag_json_arry = "json_array_req";
	            String url = Constants.DEVICE_SYNC_API+Uri.encode(accountId)+"/"+Uri.encode(password)+"/"+currentDeviceTableSyncTime+"/"+currentDeviceHistorySyncTime;	
	            Log.d(TAG, "DeviceList URL is " + url.replace("/"+Uri.encode(password)+"/", "/****/"));

	            JsonArrayRequest req = new JsonArrayRequest(url,  
	                    new Response.Listener<JSONArray>()
	                    { 
	                        @Override 
	                        public void onResponse(JSONArray response)
	                        {
	                            Log.d(TAG, "DeviceList URL response:" + response.toString()); 
	                            // Cleared before the loop, so the early returns below for an error
	                            // object or bad JSON still leave the flag off.
	                            userLocalStore.setIsApiHitRequired(false);
		                            long devSyncTime = currentDeviceTableSyncTime;
		                            long devHistSyncTime = currentDeviceHistorySyncTime;
		                            for (int i = 0; i < response.length(); i++)
		                            {
		                                try
		                                {
		                                    JSONObject jsonobject = response.getJSONObject(i);
		                                    String apiResultStatus = jsonobject.optString("apiResult");
		                                    // Unlike the first-sync flow, an error object here
		                                    // only returns; no sync time is saved and nobody is
		                                    // notified.
		                                    if(apiResultStatus.equals("error")){
		                                    	String apiErrorMessage = jsonobject.optString("message");
		                                    	Log.d(TAG, "API Error Message : " + apiErrorMessage);
		                                    	return;
		                                    }
		                                    String imei = jsonobject.getString("imei");
		                                    String devId = jsonobject.getString("deviceId");
		                                    long lastNoGpsSignalTime = jsonobject.optLong("lastNoGpsSignalTime", 0);
		                                    long invalidPacketTimeStamp = jsonobject.optLong("invalidPacketTimeStamp", 0);
		                                    long validPacketTimeStamp = jsonobject.optLong("validPacketTimeStamp", 0);
		                                    int isHistoryFix = jsonobject.getInt("isHistoryFix");
		                                    String lastEventUpdateTime = jsonobject.getString("lastEventUpdateTime");
		                                    Device devObj = createDevice(jsonobject);

		                                    if (isHistoryFix == 0)
		                                    {   
		                                    	Log.d(TAG, "Device Update");
		                                        SqlLiteDB sqllitedb= new SqlLiteDB(context);
		                                        sqllitedb.open();   
		                                        long ret = sqllitedb.updateDevice(devObj);
		                                        Log.d(TAG, "Device Update return : " + ret);
		                                        if(ret == 0 || ret==-1){
		                                        	ret = sqllitedb.insertInDevice(devObj);
		                                        	Log.d(TAG, "Device insert return : " + ret);
		                                        }
		                                        sqllitedb.close();
		                                        devSyncTime = getMaxDeviceSyncTime(devSyncTime, lastNoGpsSignalTime, invalidPacketTimeStamp, validPacketTimeStamp);
		                                    }
		                                    else
		                                    {   devHistSyncTime = getMaxDeviceSyncTime(devHistSyncTime, lastNoGpsSignalTime, invalidPacketTimeStamp, validPacketTimeStamp);
		                                        // History rows advance the history watermark before
		                                        // the insert, and each is appended with
		                                        // insertInDeviceHistory rather than updated, so
		                                        // repeated rows give repeated inserts.
		                                        SqlLiteDB sqllitedb= new SqlLiteDB(context);
		                                        sqllitedb.open();   
		                                        long ret = sqllitedb.insertInDeviceHistory(devObj); 
		                                        Log.d(TAG, "deviceHistory insert return : " + ret);
		                                        Log.d(TAG, "deviceHistory insert(deviceId/isHistory/timestamp): " + devId +"/"+ isHistoryFix +"/"+ validPacketTimeStamp);
		                                        sqllitedb.close();
		                                    }
		                                    Log.d(TAG, "updated DeviceSyncTIme : " + devSyncTime);
		                                    Log.d(TAG, "updated DeviceHostorySyncTIme : " + devHistSyncTime);
		                                    Log.d(TAG, "API Result : " + "IMEI:"+ imei +", History:"+ isHistoryFix +", nogps " + lastNoGpsSignalTime +", invalid " + invalidPacketTimeStamp +", valid" + validPacketTimeStamp + ", lastEvent " + lastEventUpdateTime);
		                                }
		                                catch (JSONException e)
		                                {
		                                    Log.d(TAG, "URL Error found in reading JSON Response: " + e.getMessage());
		                                    e.printStackTrace();
		                                    // A parse error restores both watermarks to the values
		                                    // sent in the URL, so the next run asks for the same
		                                    // range again.
		                                    userLocalStore.setLastDeviceTableSyncTime(currentDeviceTableSyncTime);
		                                    userLocalStore.setLastDeviceHistoryTableSyncTime(currentDeviceHistorySyncTime);
		                                    userLocalStore.setIsApiHitRequired(false);
		                                    return;
		                                }
		                            }
		                            // Only after every row parsed is the device watermark saved
		                            // and the hit time stamped, which starts the next wait window
		                            // for the gap check.
		                            userLocalStore.setLastDeviceTableSyncTime(devSyncTime);
		                            userLocalStore.setLastApiHitTime(System.currentTimeMillis());
		                            userLocalStore.setIsApiHitRequired(false);
		                            userLocalStore.setDeviceApiHitCount(1);
		                            // The history watermark is written only when at least one
		                            // history row moved it past the starting value.
		                            if( devHistSyncTime != currentDeviceHistorySyncTime)
		                            	userLocalStore.setLastDeviceHistoryTableSyncTime(devHistSyncTime);
		                        
	                        }
	                    }, new Response.ErrorListener()
	                    {
	            
	                        @Override 
	                        public void onErrorResponse(VolleyError error) 
	                        { 
	                            VolleyLog.d(TAG, "URL VollyLog API onErrorResponse: " + error.getMessage());
	                            // On failure only the in-flight flag is cleared; the hit time is
	                            // unchanged, so the next Load can retry as soon as it runs.
	                            userLocalStore.setIsApiHitRequired(false);
	                        }
	            });
	          //Adding request to request queue 
	            AppController.getInstance().addToRequestQueue(req, tag_json_arry);
            }
            else
            	Log.d(TAG, "DeviceList URL already hit and running , diff :" + diff + " Seconds, apiHitRequired: " + apiHitRequired);
            // Always null; the request, if any, finishes later on Volley's listeners.
            return null; 
        }

        /**
         * Runs once doInBackground returns, which is before any queued request has completed, so
         * it can't observe the sync result.
         */
        protected void onPostExecute(Void result){
            Log.d(TAG, "Service OnPostExecute");
        }
    }

}
