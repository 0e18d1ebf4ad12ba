/*
 * Static helpers that turn epoch-second packet timestamps into relative or formatted date text,
 * read the ignition bit (mask 0x02) of a status word, and use that bit to build running or idle
 * text and to pick a green or red vehicle icon. They also check for a connected Wi-Fi or mobile
 * network, read the sync interval from default shared preferences, and look up an IMEI through
 * SqlLiteDB. Most methods take seconds and scale them by Constants.ONE_SECOND_MILLS before calling
 * Android date APIs. The only shared state is the public mutable static TIMEZONE_SECONDS.
 */
package com.mirivo.cosmicagpsvts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Utils {
    
	/**
	 * Starts at 0 and nothing in this class assigns it, so its value depends on callers;
	 * getTimeZoneSeconds returns it as is.
	 */
	public static long TIMEZONE_SECONDS = 0;
	
	public static double getMinSpeedMlimitKph() {
		return MIN_SPEED_MLIMIT_KPH;
	}
	static final double MIN_SPEED_MLIMIT_KPH = 3;
	
	/**
	 * Fallback sync interval in seconds, used by getApiSyncSeconds when the stored preference is
	 * zero or negative.
	 */
	static final long API_HIT_SYNC_DIFF = 30; // seconds
	
	public static String TAG = "UTILS";
	
	public static String lastCheckInTime(long validPacketTimeStamp, long timezoneSeconds) {
		
		String descriptionTime = "NA";
		
		// A zero timestamp means no valid packet, so "NA" is returned without reading the clock.
		if (validPacketTimeStamp != 0) {
		
			long currentTime = System.currentTimeMillis();
			validPacketTimeStamp = validPacketTimeStamp * Constants.ONE_SECOND_MILLS; // convert to milliseconds	
			
			Log.d(TAG, "CurrentTime : " + currentTime );
			Log.d(TAG, "validPacketTimeStamp : " + validPacketTimeStamp);
			
			// The offset is added only after the conversion, so both terms are in milliseconds; an
			// offset of 3600 seconds moves the packet time an hour later and the relative text
			// shrinks by an hour.
			validPacketTimeStamp += (timezoneSeconds * Constants.ONE_SECOND_MILLS); 
			
			Log.d(TAG, "After adding timezoneSeconds : " + validPacketTimeStamp);		
			
			descriptionTime = timeSince(validPacketTimeStamp, currentTime, Constants.ONE_SECOND_MILLS);
		}
		
		return descriptionTime;
	}
	
	/**
	 * Both timestamps and minResolution are in milliseconds; spans shorter than minResolution are
	 * reported at that resolution.
	 */
	public static String timeSince(long validPacketTimeStampMillis, long currentTimeMillis, long minResolution) {
	
		CharSequence descriptionTime = DateUtils.getRelativeTimeSpanString(validPacketTimeStampMillis, currentTimeMillis, minResolution);
		Log.d(TAG , "Description : " + descriptionTime.toString());

		return  descriptionTime.toString();
	}
	
	public static String getDateTime(long timestamp) {
		
		// Calendar.getInstance uses the device's default time zone, so the text is device-local
		// time and TIMEZONE_SECONDS is not applied.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp * Constants.ONE_SECOND_MILLS);
		String date = DateFormat.format("dd-MM-yyyy HH:mm:ss", cal).toString(); 
		Log.d(TAG, "timestamp:"+timestamp+",date:" + date);
		
		return date;
	}
	
	/**
	 * Same conversion as getDateTime but keeps only the date part.
	 */
	public static String getReportDate(long timestamp) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp * Constants.ONE_SECOND_MILLS);
		String date = DateFormat.format("dd-MM-yyyy", cal).toString(); 
		Log.d(TAG, "timestamp:"+timestamp+",date:" + date);
		
		return date;
	}
	
	public static String ignitionStatus(int statusTermInfo) {
		
		Log.d(TAG, "Ignition statusTermInfo:" + statusTermInfo);
		
		String ignitionStatus = "Off";
		
        // Only bit 1 decides and other bits are ignored: a status of 3 gives "On" (3 & 2 = 2), a
        // status of 4 gives "Off" (4 & 2 = 0).
        if ((statusTermInfo & 0x02) == 0x02) {
        	ignitionStatus = "On";
        }
       
        Log.d(TAG, "Ignition status:"+ignitionStatus);
        
		return ignitionStatus;
	}
	
	/**
	 * Uses the same 0x02 test as ignitionStatus, so the two methods agree only while their masks
	 * match.
	 */
	public static boolean isIgnitionOn(int statusTermInfo) {
		
		Log.d(TAG, "Ignition status:" + statusTermInfo);
		
		boolean ignitionStatus = false;
		
        if ((statusTermInfo & 0x02) == 0x02) {
        	ignitionStatus = true; 
        }

		return ignitionStatus;
	}
	
	
	/**
	 * Times are in epoch seconds. While the ignition is on, the running time is counted from the
	 * last ignition-on time. While it is off, the idle time is counted from the last ignition-off
	 * time. If formatElapsedTime yields neither two nor three fields, an empty string is returned.
	 */
	public static String showVehicleStatusDetails(long lastIgnitionOnTime, long lastIgnitionOffTime, double speed, int statusTermInfo) {

		Log.d(TAG, "showVehicleStatusDetails: lastIgnitionOnTime "+lastIgnitionOnTime+", lastIgnitionOffTime "+lastIgnitionOffTime);
		String statusDetails = "";
		
		if(isIgnitionOn(statusTermInfo)) {
			// Both times are epoch seconds, so the current time is reduced to seconds before
			// subtracting the last ignition-on time.
			long ignitionSeconds = (System.currentTimeMillis() / Constants.ONE_SECOND_MILLS) - lastIgnitionOnTime;
			
			String runningDesc = DateUtils.formatElapsedTime(ignitionSeconds); // mm:ss or h:mm:ss format
			Log.d(TAG, "RUNNING: "+runningDesc);
			// formatElapsedTime gives two fields under an hour and three from an hour up, so the
			// field count picks the format and seconds are dropped; 3725 seconds gives "1:02:05"
			// and then "Running 1hr, 2min".
			String[] rdescArr = runningDesc.split(":");
			
			if(rdescArr.length==2) {
				int mins = Integer.parseInt(rdescArr[0]);				
				runningDesc = "Running "+mins+"min";
				// %.0f rounds the speed to a whole number, so 42.6 is shown as "43km/h".
				statusDetails = runningDesc + String.format(", %.0f",speed) + "km/h";
				Log.d(TAG, "RUNNING: "+statusDetails);
			}

			if(rdescArr.length==3) {
				int hrs = Integer.parseInt(rdescArr[0]);
				int mins = Integer.parseInt(rdescArr[1]);				
				runningDesc = "Running "+hrs+"hr, "+mins+"min";
				statusDetails = runningDesc + String.format(", %.0f",speed) + "km/h";
				Log.d(TAG, "RUNNING status: "+statusDetails);
			}
		} else {			
			
			// The idle span is counted from the last ignition-off time, and speed is not shown in
			// this branch.
			long ignitionSeconds = (System.currentTimeMillis() / Constants.ONE_SECOND_MILLS) - lastIgnitionOffTime;
			String idleDesc = DateUtils.formatElapsedTime(ignitionSeconds); // mm:ss or h:mm:ss format
			String[] rdescArr = idleDesc.split(":");
			
			if(rdescArr.length==2) {
				int mins = Integer.parseInt(rdescArr[0]);
				// Under an hour the word is "mins" with a space, while the hour form uses "min";
				// 605 seconds gives "10:05" and then "Idle 10 mins".
				idleDesc = "Idle "+mins+" mins";
				statusDetails = idleDesc;
				Log.d(TAG, "IDLE: "+statusDetails);
			}

			if(rdescArr.length==3) {
				int hrs = Integer.parseInt(rdescArr[0]);
				int mins = Integer.parseInt(rdescArr[1]);				
				idleDesc = "Idle "+hrs+"hr, "+mins+"min";
				statusDetails = idleDesc;
				Log.d(TAG, "IDLE: "+statusDetails);
			}
		}
		
		return statusDetails;
		
	}
	
	
	/**
	 * Takes epoch seconds, scales them to milliseconds and returns abbreviated relative text
	 * measured from the current clock.
	 */
	public static String dateDiffDescription(long timestamp) {
		
		long currentTimestamp = System.currentTimeMillis();
		timestamp *= Constants.ONE_SECOND_MILLS; //milliseconds

		Log.d(TAG, "dateDiff : currentTimestamp:"+ currentTimestamp);
		Log.d(TAG, "dateDiff : timestamp:"+ timestamp);
		Log.d(TAG, "dateDiff : Diff seconds:"+ (currentTimestamp - timestamp)/Constants.ONE_SECOND_MILLS);
		
		CharSequence descriptionTime = DateUtils.getRelativeTimeSpanString(timestamp, currentTimestamp, DateUtils.FORMAT_ABBREV_ALL, DateUtils.FORMAT_ABBREV_RELATIVE);
		Log.d(TAG, "dateDiffDescription : "+ descriptionTime.toString());
		
		return descriptionTime.toString();
	}
	
	public static String secondsToHHMMSS(long totalSeconds){
		
		String formattedTime = "";
		
		// Whole hours come first, then the minutes left over after those hours, and seconds are
		// dropped: 3725 gives "01 Hours 02 Minutes", 125 gives "02 Minutes" and 0 gives "00
		// Minutes".
		long hh = TimeUnit.MILLISECONDS.toHours(totalSeconds * Constants.ONE_SECOND_MILLS);
		long mm = TimeUnit.MILLISECONDS.toMinutes(totalSeconds * Constants.ONE_SECOND_MILLS) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalSeconds * Constants.ONE_SECOND_MILLS));
		if(hh>0)
			formattedTime = String.format("%02d Hours %02d Minutes", hh, mm);
		else
			formattedTime = String.format("%02d Minutes", mm);
		return formattedTime;
		
	}
	
	
	/**
	 * Returns true as soon as any network reported as WIFI or MOBILE is connected and available;
	 * despite the variable's name, a mobile connection also sets it.
	 */
	public static boolean haveNetworkConnection(Activity activity) {
		boolean haveConnectedWifi = false;
		Log.d(TAG, "have Network Connection Yes");
		ConnectivityManager cm = (ConnectivityManager)
		activity.getSystemService(Context.CONNECTIVITY_SERVICE);				
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		
		// The first match breaks the loop, and network types other than WIFI and MOBILE are
		// ignored.
		for (NetworkInfo ni : netInfo) {
		    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
		        if (ni.isConnected() && ni.isAvailable() && ni.isConnectedOrConnecting()) {
		        	Log.d(TAG, "Connected WIFI");
		        	haveConnectedWifi = true;
		        	break;
		        }
		    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
		        if (ni.isConnected() && ni.isAvailable() && ni.isConnectedOrConnecting()) {
		        	Log.d(TAG, "Connected Mobile NETWORK");
		        	haveConnectedWifi = true;
		        	break;
		        }
		}
		return haveConnectedWifi;
	}
	
	public static long getTimeZoneSeconds() {
		return TIMEZONE_SECONDS;
	}
	
	public static long getApiSyncSeconds(Activity activity) {
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// The interval is stored as a string, so a non-numeric value makes parseLong throw
		// NumberFormatException; a missing key reads as "0".
		String syncSecondsStr = sharedPrefs.getString("sync_frequency", "0");
		
		long syncSeconds = Long.parseLong(syncSecondsStr);
		
		// Zero or negative values, including a missing key, fall back to API_HIT_SYNC_DIFF (30
		// seconds).
		if(syncSeconds <= 0) {
			Log.d(TAG, "getApiSyncSeconds:"+syncSeconds);
			syncSeconds = API_HIT_SYNC_DIFF;
		}
		
		return syncSeconds;
		
	}
	
	public static String getDeviceIMEI(String deviceId, Activity activity) {
	
		String imei = null;
		
		// Each call opens its own database connection and closes it before returning.
		SqlLiteDB sqlLiteDB = new SqlLiteDB(activity);
		
		sqlLiteDB.open();
		
		// deviceId is trimmed before the lookup, so a null deviceId throws a NullPointerException
		// here.
		Cursor depCursor = sqlLiteDB.getDeviceIdDetails(deviceId.trim());
		// Each row overwrites imei, so the last row's value wins; with no rows the result stays
		// null.
		if (depCursor.moveToFirst()) {
			do {
				imei = depCursor.getString(depCursor.getColumnIndex("imei"));
			} while (depCursor.moveToNext());
		}
		if (depCursor != null) {
			depCursor.close();
		}
		
		if(sqlLiteDB != null) {
			sqlLiteDB.close();
		}

		return imei;
	}
	

	/**
	 * Maps a type name and ignition state to a drawable id; CONTAINER reuses the truck icons, CAB
	 * and TAXI share the taxi icons, and Android uses the car icons.
	 */
	public static int getResourceIdFromEquipmentType(String _equipmentType, boolean ignitionStatus) {
		int resourceId = R.drawable.ic_car_green;
		
		// A null or empty type is treated as CAR, so it gets a car icon rather than 0.
		if(_equipmentType == null || _equipmentType.isEmpty()) {
			_equipmentType = "CAR";
		}
		
		// Every entry is a green icon when the ignition is on and a red one when it is off.
		// Matching ignores case.
		if (_equipmentType.equalsIgnoreCase("CAR") && ignitionStatus) {
			resourceId = R.drawable.ic_car_green;
		} else if (_equipmentType.equalsIgnoreCase("CAR") && !ignitionStatus) {
			resourceId = R.drawable.ic_car_red;
		} else if (_equipmentType.equalsIgnoreCase("BUS") && ignitionStatus) {
			resourceId = R.drawable.ic_bus_green;
		} else if (_equipmentType.equalsIgnoreCase("BUS") && !ignitionStatus) {
			resourceId = R.drawable.ic_bus_red;
		} else if (_equipmentType.equalsIgnoreCase("SCHOOL_BUS") && ignitionStatus) {
			resourceId = R.drawable.ic_school_bus_green;
		} else if (_equipmentType.equalsIgnoreCase("SCHOOL_BUS") && !ignitionStatus) {
			resourceId = R.drawable.ic_school_bus_red;
		} else if (_equipmentType.equalsIgnoreCase("TRUCK") && ignitionStatus) {
			resourceId = R.drawable.ic_truck_green;
		} else if (_equipmentType.equalsIgnoreCase("TRUCK") && !ignitionStatus) {
			resourceId = R.drawable.ic_truck_red;
		} else if (_equipmentType.equalsIgnoreCase("CONTAINER")
				&& ignitionStatus) {
			resourceId = R.drawable.ic_truck_green;
		} else if (_equipmentType.equalsIgnoreCase("CONTAINER")
				&& !ignitionStatus) {
			resourceId = R.drawable.ic_truck_red;
		} else if ((_equipmentType.equalsIgnoreCase("CAB") || _equipmentType.equalsIgnoreCase("TAXI"))
				&& ignitionStatus) {
			resourceId = R.drawable.ic_taxi_green;
		} else if ((_equipmentType.equalsIgnoreCase("CAB") || _equipmentType.equalsIgnoreCase("TAXI"))
				&& !ignitionStatus) {
			resourceId = R.drawable.ic_taxi_red;
		} else if (_equipmentType.equalsIgnoreCase("Android") && ignitionStatus) {
			resourceId = R.drawable.ic_car_green;
		} else if (_equipmentType.equalsIgnoreCase("Android") && !ignitionStatus) {
			resourceId = R.drawable.ic_car_red;
		} else if (_equipmentType.equalsIgnoreCase("BIKE") && ignitionStatus) {
			resourceId = R.drawable.ic_bike_green;
		} else if (_equipmentType.equalsIgnoreCase("BIKE") && !ignitionStatus) {
			resourceId = R.drawable.ic_bike_red;
		} else if (_equipmentType.equalsIgnoreCase("CRANE") && ignitionStatus) {
			resourceId = R.drawable.ic_crane_green;
		} else if (_equipmentType.equalsIgnoreCase("CRANE") && !ignitionStatus) {
			resourceId = R.drawable.ic_crane_red;
		} else if (_equipmentType.equalsIgnoreCase("JCB") && ignitionStatus) {
			resourceId = R.drawable.ic_jcb_green;
		} else if (_equipmentType.equalsIgnoreCase("JCB") && !ignitionStatus) {
			resourceId = R.drawable.ic_jcb_red;
		} else if (_equipmentType.equalsIgnoreCase("AMBULANCE") && ignitionStatus) {
			resourceId = R.drawable.ic_ambulance_green;
		} else if (_equipmentType.equalsIgnoreCase("AMBULANCE") && !ignitionStatus) {
			resourceId = R.drawable.ic_ambulance_red;
		} else if (_equipmentType.equalsIgnoreCase("POLICE_VAN") && ignitionStatus) {
			resourceId = R.drawable.ic_police_van_green;
		} else if (_equipmentType.equalsIgnoreCase("POLICE_VAN") && !ignitionStatus) {
			resourceId = R.drawable.ic_police_van_red;
		} else {
			// unknown equipment type
			resourceId = 0;
		}
		

		// An unrecognised type returns 0, which is not a drawable id, so callers must handle 0
		// separately.
		return resourceId;
	}


}
