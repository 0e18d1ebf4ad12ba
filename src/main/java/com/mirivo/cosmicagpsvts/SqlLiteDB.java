/*
 * Keeps a local SQLite store of tracked-device state in four tables. The device table holds one
 * current row per imei, deviceHistory holds one snapshot per imei and timestamp, and eventdata and
 * alertStatus each hold bare imei, device id and timestamp rows. A private SQLiteOpenHelper
 * creates the tables on first open and drops and recreates all of them when the version rises.
 * Every insert, update and delete uses the db field, so open() must run first. The query methods
 * fetch their own handle and reassign that field. Writes copy each public Device field onto the
 * column of the same name, and reads hand back raw Cursors.
 */
package com.mirivo.cosmicagpsvts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Every column is declared TEXT, so numbers written through ContentValues are stored as text under
 * SQLite's TEXT affinity. Any ORDER BY on them therefore compares strings: device ids "10" and "9"
 * sort with "10" first. Each instance builds its own helper on the same file name, so separate
 * instances share the database file but not their handles.
 */
public class SqlLiteDB {
	/*-Constants-------------------------------------------------------------*/
	SQLiteDatabase db;
	/**
	 * Only the constructor reads this, to build the helper.
	 */
	final Context context;
	/**
	 * This helper owns the connection. open() and the query methods get their handles from it, and
	 * close() shuts the database through it.
	 */
	private DatabaseHelper DBHelper;
	
	/**
	 * This is the schema version given to the helper. Raising it makes onUpgrade drop all four
	 * tables, and every stored row with them, on the next open.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * It is static so that the static inner helper can log under the same tag.
	 */
	static final String TAG = "SqlLiteDB";
	/**
	 * This is the file name passed to the helper, so every instance of this class opens the same
	 * database file.
	 */
	private static final String DATABASE_NAME = "gpslite";
	/**
	 * The device table uses imei as its primary key, so it holds at most one current row per
	 * device.
	 */
	private static final String DEVICE_TABLE_NAME = "device";
	/**
	 * deviceHistory uses the same columns as device, but it is keyed on imei together with
	 * validPacketTimeStamp.
	 */
	private static final String DEVICE_HISTORY_TABLE_NAME = "deviceHistory";
	/**
	 * alertStatus and eventdata have the same three columns and no key, so identical rows can be
	 * stored more than once.
	 */
	private static final String ALERTSTATUS_TABLE_NAME = "alertStatus";
	private static final String EVENTDATA_TABLE_NAME = "eventdata";

	/**
	 * These constants serve as column names in the DDL, as ContentValues keys and as the names
	 * callers pass to Cursor.getColumnIndex. Renaming one changes the schema. onCreate runs only
	 * for a new file, so an installed database keeps the old name until a version bump recreates
	 * it.
	 */
	static final String KEY_IMEI = "imei";
	/**
	 * This timestamp is one half of the deviceHistory primary key. It is also the column that
	 * getHistoricalDeviceData filters and sorts on.
	 */
	static final String KEY_VALIDPACKET_TIMESTAMP = "validPacketTimeStamp";
	static final String KEY_INVALIDPACKET_TIMESTAMP = "invalidPacketTimeStamp";
	static final String KEY_LAST_NO_GPS_TIMESTAMP = "lastNoGpsSignalTime";
	static final String KEY_LAST_HELP_TIMESTAMP = "lastHelpPacketTime";
	static final String KEY_LAST_POWERCUT_TIMESTAMP = "lastPowerCutTime";
	static final String KEY_LAST_LOW_BATTERY_TIMESTAMP = "lastLowBatteryTime";
	
	/**
	 * deviceId is the sort key of getTodaysDevices and getDeviceList and the lookup key of
	 * getDeviceIdDetails. Unlike imei it carries no uniqueness constraint, so more than one row
	 * can share a value.
	 */
	static final String KEY_DEVICE_ID = "deviceId";
	static final String KEY_DEVICE_TYPE = "deviceType";
	static final String KEY_EQUIPMENT_TYPE = "equipmentType";
	static final String KEY_ISACTIVE = "isActive";
	static final String KEY_ISLOCKED = "isLocked";
	static final String KEY_SIM_PHONE = "simPhoneNumber";
	static final String KEY_EXPIRY_DATE = "expiryDate";
	static final String KEY_INVALID_FRAME_COUNT = "invalidFrameCount";
	static final String KEY_VALID_FRAME_COUNT = "validFrameCount";
	static final String KEY_FIX_INTERVAL = "fixInterval";
	static final String KEY_IDLE_TIME_SECONDS = "idleTimeSeconds";
	static final String KEY_IDLE_TIME_GAP_SECONDS = "idleTimeUpdateGapinSeconds";
	static final String KEY_TODAYS_IDLE_SECONDS = "todaysIdleTimeSeconds";
	static final String KEY_WAITING_IGN_SECONDS = "waitingIgnitionTime";
	static final String KEY_TODAYS_WAITING_IGN_SECONDS = "todaysWaitingIgnitionTime";
	static final String KEY_TRIP_WAITING_IGN_SECONDS = "tripWaitingIgnitionTime";
	static final String KEY_D1_ON_TIME_SECONDS = "d1_OnTimeSeconds";
	static final String KEY_D2_ON_TIME_SECONDS = "d2_OnTimeSeconds";
	static final String KEY_D3_ON_TIME_SECONDS = "d3_OnTimeSeconds";
	static final String KEY_TODAYS_D1_ON_TIME_SECONDS = "todays_d1_OnTimeSeconds";
	static final String KEY_TODAYS_D2_ON_TIME_SECONDS = "todays_d2_OnTimeSeconds";
	static final String KEY_TODAYS_D3_ON_TIME_SECONDS = "todays_d3_OnTimeSeconds";
	static final String KEY_AC_MISUSE_COUNTER = "acMisuseCounter";
	static final String KEY_TODAYS_AC_MISUSE_COUNTER = "todaysAcMisuseCounter";
	static final String KEY_GSM_OFF_SECONDS = "gsmOffSeconds";
	static final String KEY_TODAYS_GSM_OFF_SECONDS = "todaysGsmOffSeconds";
	static final String KEY_LAST_EVENT_UPDATE_TIME = "lastEventUpdateTime";
	
	
	static final String KEY_LATITUDE = "lat";
	static final String KEY_LONGITUDE = "lng";
	static final String KEY_SPEED = "speed";
	static final String KEY_HEADING = "heading";
	static final String KEY_LAST_IGN_ON_TIME = "lastIgnitionOnTime";
	static final String KEY_LAST_IGN_OFF_TIME = "lastIgnitionOffTime";
	static final String KEY_TODAYS_IGN_ON_TIME_SECONDS = "todaysIgnitionOnTimeSeconds";
	/**
	 * The odometer and distance columns, including the daily variants, are stored and read back
	 * exactly as passed. No arithmetic on them happens in this class.
	 */
	static final String KEY_ODOMETER = "odometer";	
	static final String KEY_REAL_DIST = "realDist";
	static final String KEY_TODAYS_REAL_DIST = "todaysRealDist";
	static final String KEY_TODAYS_ODO = "todaysODO";
	
	static final String KEY_LAST_DRIVE_ODO = "lastDriveOdometer";
	static final String KEY_LAST_DRIVE_SECONDS = "lastDriveTimeSeconds";
	static final String KEY_LAST_DRIVE_IGNORE_SECONDS = "lastDriveIgnoreTimeSeconds";
	static final String KEY_CURRENT_DRIVE_ODO = "currentDriveOdometer";
	
	/**
	 * odometerOffset and the two trip detail columns are plain text columns. Nothing here combines
	 * them with the odometer.
	 */
	static final String KEY_ODOMETER_OFFSET = "odometerOffset";
	static final String KEY_TRIP_START_DETAILS = "tripStartDetails";
	static final String KEY_TRIP_END_DETAILS = "tripEndDetails";
	static final String KEY_RESERVED = "reserved";
	static final String KEY_STATUS = "status";
	static final String KEY_ENABLE_ALERTS = "enableAlerts";

	static final String KEY_LAST_STATUS_TERM_INFO = "statusTermInfo";		
	/**
	 * The seven speed counter columns are copied between Device and the tables like every other
	 * field. This class never increments them; it only stores what the Device holds.
	 */
	static final String KEY_SPEED_ZERO_COUNTER = "speed0Counter";
	static final String KEY_SPEED_0_TO_20_COUNTER = "speed0_to_20Counter";
	static final String KEY_SPEED_20_TO_40_COUNTER = "speed20_to_40Counter";
	static final String KEY_SPEED_40_TO_60_COUNTER = "speed40_to_60Counter";
	static final String KEY_SPEED_60_TO_80_COUNTER = "speed60_to_80Counter";
	static final String KEY_SPEED_80_TO_100_COUNTER = "speed80_to_100Counter";
	static final String KEY_SPEED_100_PLUS_COUNTER = "speed100plusCounter";	
	static final String KEY_ALLOW_NOTIFY = "allowNotify";
	static final String KEY_FUEL_CHOICE = "fuelChoice";
	static final String KEY_FUEL_INFO = "fuelInfo";
	static final String KEY_FEATURES = "features";
	static final String KEY_PRIVILEGES = "privileges";
	/**
	 * isHistoryFix is the only filter getTodaysDevices applies, so its stored value decides which
	 * call returns a given device row.
	 */
	static final String KEY_IS_HISTORY = "isHistoryFix";

	static final String KEY_D1_DESCRIPTION = "d1_description";
	static final String KEY_D2_DESCRIPTION = "d2_description";
	static final String KEY_D3_DESCRIPTION = "d3_description";
	/**
	 * address is written by insertInDevice and updateDevice, and updateDevice logs it before
	 * writing.
	 */
	static final String KEY_ADDRESS = "address";
	static final String KEY_GEOZONE_ID = "geozoneId";
	
	/**
	 * updateTripDetails writes these thirteen trip columns in one call. insertInDevice and
	 * updateDevice also copy them from the Device, so a later updateDevice overwrites values set
	 * by updateTripDetails.
	 */
	static final String KEY_TRIP_STATUS = "tripStatus";
	static final String KEY_TRIP_ENGINE_ON_SECONDS = "tripEngineOnSeconds";
	static final String KEY_TRIP_ODO = "tripOdo";
	static final String KEY_TRIP_START_TIME = "tripStartTime";
	static final String KEY_TRIP_START_LAT = "tripStartTimeLat";
	static final String KEY_TRIP_START_LNG = "tripStartTimeLng";
	static final String KEY_TRIP_START_ODO = "tripStartTimeOdo";
	static final String KEY_TRIP_START_FUEL = "tripStartTimeFuel";
	static final String KEY_TRIP_END_TIME = "tripEndTime";
	static final String KEY_TRIP_END_LAT = "tripEndTimeLat";
	static final String KEY_TRIP_END_LNG = "tripEndTimeLng";
	static final String KEY_TRIP_END_ODO = "tripEndTimeOdo";
	static final String KEY_TRIP_END_FUEL = "tripEndTimeFuel";

	/**
	 * Only the driver and vehicle update methods write these columns. insertInDevice and
	 * updateDevice leave them out, so a new row starts with NULL there and a full-device update
	 * keeps whatever was set.
	 */
	static final String KEY_DRIVER_NAME = "driverName";
	static final String KEY_DRIVER_MOBILE = "driverMobile";
	static final String KEY_DRIVER_LICENSE_NUMBER = "driverLicenseNumber";
	static final String KEY_DRIVER_LICENSE_EXPIRY = "driverLicenseExpiry";
	static final String KEY_VEHICLE_IMAGE_FILE = "vehicleImageFile";
	static final String KEY_DRIVER_IMAGE_FILE = "driverImageFile";

    //Device Table Create Query
    private static final String DEVICE_TABLE_CREATE = "CREATE TABLE " + DEVICE_TABLE_NAME + " ("
    														+ KEY_IMEI + " TEXT PRIMARY KEY, "
    														+ KEY_DEVICE_ID + " TEXT, "
    														+ KEY_DEVICE_TYPE + " TEXT, "
    														+ KEY_EQUIPMENT_TYPE + " TEXT, "
    														+ KEY_ISACTIVE + " TEXT, "
    														+ KEY_ISLOCKED + " TEXT, "    														
    														+ KEY_SIM_PHONE + " TEXT, "
    														+ KEY_EXPIRY_DATE + " TEXT, "
    														+ KEY_INVALID_FRAME_COUNT + " TEXT, "
    														+ KEY_VALID_FRAME_COUNT + " TEXT, " 
    														+ KEY_FIX_INTERVAL + " TEXT, " 
    														+ KEY_IDLE_TIME_SECONDS + " TEXT, "
    														+ KEY_IDLE_TIME_GAP_SECONDS+ " TEXT, "     														
    														+ KEY_TODAYS_IDLE_SECONDS + " TEXT, "
    														+ KEY_WAITING_IGN_SECONDS + " TEXT, "
    														+ KEY_TODAYS_WAITING_IGN_SECONDS + " TEXT, "
    														+ KEY_TRIP_WAITING_IGN_SECONDS + " TEXT, "    														    														
    														+ KEY_D1_ON_TIME_SECONDS + " TEXT, "
    														+ KEY_D2_ON_TIME_SECONDS + " TEXT, "
    														+ KEY_D3_ON_TIME_SECONDS + " TEXT, "
    														+ KEY_TODAYS_D1_ON_TIME_SECONDS + " TEXT, "
    														+ KEY_TODAYS_D2_ON_TIME_SECONDS + " TEXT, "
    														+ KEY_TODAYS_D3_ON_TIME_SECONDS + " TEXT, "
    														+ KEY_AC_MISUSE_COUNTER + " TEXT, "
    														+ KEY_TODAYS_AC_MISUSE_COUNTER + " TEXT, "
    														+ KEY_GSM_OFF_SECONDS + " TEXT, "
    														+ KEY_TODAYS_GSM_OFF_SECONDS + " TEXT, "
    														+ KEY_LAST_EVENT_UPDATE_TIME + " TEXT, "    														
    														+ KEY_LATITUDE + " TEXT, "
    														+ KEY_LONGITUDE + " TEXT, "
    														+ KEY_SPEED + " TEXT, "
    														+ KEY_HEADING + " TEXT, "
    														+ KEY_LAST_IGN_ON_TIME + " TEXT, "
    														+ KEY_LAST_IGN_OFF_TIME + " TEXT, " 
    														+ KEY_TODAYS_IGN_ON_TIME_SECONDS + " TEXT, "
    														+ KEY_ODOMETER + " TEXT, " 
    														+ KEY_ODOMETER_OFFSET + " TEXT, "
    														+ KEY_TRIP_START_DETAILS + " TEXT, "
    														+ KEY_TRIP_END_DETAILS + " TEXT, "    														
    														+ KEY_REAL_DIST + " TEXT, " 
    														+ KEY_TODAYS_REAL_DIST + " TEXT, "
    														+ KEY_TODAYS_ODO + " TEXT, "    														
    														+ KEY_LAST_DRIVE_ODO + " TEXT, "
    														+ KEY_LAST_DRIVE_SECONDS + " TEXT, "
    														+ KEY_LAST_DRIVE_IGNORE_SECONDS + " TEXT, "
    														+ KEY_CURRENT_DRIVE_ODO + " TEXT, "    														    														
    														+ KEY_RESERVED + " TEXT, "
    														+ KEY_STATUS + " TEXT, "
    														+ KEY_ENABLE_ALERTS + " TEXT, "    														
    														+ KEY_VALIDPACKET_TIMESTAMP + " TEXT, "
    														+ KEY_INVALIDPACKET_TIMESTAMP + " TEXT, "
    														+ KEY_LAST_NO_GPS_TIMESTAMP + " TEXT, "
    														+ KEY_LAST_HELP_TIMESTAMP + " TEXT, "
    														+ KEY_LAST_POWERCUT_TIMESTAMP + " TEXT, "
    														+ KEY_LAST_LOW_BATTERY_TIMESTAMP + " TEXT, "    														
    														+ KEY_LAST_STATUS_TERM_INFO + " TEXT, "
    														+ KEY_SPEED_ZERO_COUNTER + " TEXT, "
    														+ KEY_SPEED_0_TO_20_COUNTER + " TEXT, "
    														+ KEY_SPEED_20_TO_40_COUNTER + " TEXT, "
    														+ KEY_SPEED_40_TO_60_COUNTER + " TEXT, "
    														+ KEY_SPEED_60_TO_80_COUNTER + " TEXT, "
    														+ KEY_SPEED_80_TO_100_COUNTER + " TEXT, "
    														+ KEY_SPEED_100_PLUS_COUNTER + " TEXT, "
    														+ KEY_ALLOW_NOTIFY + " TEXT, "
    														+ KEY_FUEL_CHOICE + " TEXT, "
    														+ KEY_FUEL_INFO + " TEXT, "
    														+ KEY_FEATURES + " TEXT, "
    														+ KEY_PRIVILEGES + " TEXT, "
    														
    														+ KEY_D1_DESCRIPTION + " TEXT, "
    														+ KEY_D2_DESCRIPTION + " TEXT, "
    														+ KEY_D3_DESCRIPTION + " TEXT, "
    														+ KEY_ADDRESS + " TEXT, "
    														+ KEY_GEOZONE_ID + " TEXT, "
    														
    														+ KEY_TRIP_STATUS + " TEXT, "
    														+ KEY_TRIP_ENGINE_ON_SECONDS + " TEXT, "
    														+ KEY_TRIP_ODO + " TEXT, "
    														+ KEY_TRIP_START_TIME + " TEXT, "
    														+ KEY_TRIP_START_LAT + " TEXT, "
    														+ KEY_TRIP_START_LNG + " TEXT, "
    														+ KEY_TRIP_START_ODO + " TEXT, "
    														+ KEY_TRIP_START_FUEL + " TEXT, "
    														+ KEY_TRIP_END_TIME + " TEXT, "
    														+ KEY_TRIP_END_LAT + " TEXT, "
    														+ KEY_TRIP_END_LNG + " TEXT, "
    														+ KEY_TRIP_END_ODO + " TEXT, "
    														+ KEY_TRIP_END_FUEL + " TEXT, "
    														
    														+ KEY_DRIVER_IMAGE_FILE + " TEXT, "
    														+ KEY_DRIVER_NAME + " TEXT, "
    														+ KEY_DRIVER_MOBILE + " TEXT, "
    														+ KEY_DRIVER_LICENSE_NUMBER + " TEXT, "
    														+ KEY_DRIVER_LICENSE_EXPIRY + " TEXT, "
    														+ KEY_VEHICLE_IMAGE_FILE + " TEXT, "

    														+ KEY_IS_HISTORY + " TEXT"
    														+ ");";
    

	//DeviceHistory Table Create Query
    private static final String DEVICE_HISTORY_TABLE_CREATE = "CREATE TABLE " + DEVICE_HISTORY_TABLE_NAME + " ("
			+ KEY_IMEI + " TEXT, "
			+ KEY_DEVICE_ID + " TEXT, "
			+ KEY_DEVICE_TYPE + " TEXT, "
			+ KEY_EQUIPMENT_TYPE + " TEXT, "
			+ KEY_ISACTIVE + " TEXT, "
			+ KEY_ISLOCKED + " TEXT, "    														
			+ KEY_SIM_PHONE + " TEXT, "
			+ KEY_EXPIRY_DATE + " TEXT, "
			+ KEY_INVALID_FRAME_COUNT + " TEXT, "
			+ KEY_VALID_FRAME_COUNT + " TEXT, " 
			+ KEY_FIX_INTERVAL + " TEXT, " 
			+ KEY_IDLE_TIME_SECONDS + " TEXT, "
			+ KEY_IDLE_TIME_GAP_SECONDS+ " TEXT, "     														
			+ KEY_TODAYS_IDLE_SECONDS + " TEXT, "
			+ KEY_WAITING_IGN_SECONDS + " TEXT, "
			+ KEY_TODAYS_WAITING_IGN_SECONDS + " TEXT, "
			+ KEY_TRIP_WAITING_IGN_SECONDS + " TEXT, "    														    														
			+ KEY_D1_ON_TIME_SECONDS + " TEXT, "
			+ KEY_D2_ON_TIME_SECONDS + " TEXT, "
			+ KEY_D3_ON_TIME_SECONDS + " TEXT, "
			+ KEY_TODAYS_D1_ON_TIME_SECONDS + " TEXT, "
			+ KEY_TODAYS_D2_ON_TIME_SECONDS + " TEXT, "
			+ KEY_TODAYS_D3_ON_TIME_SECONDS + " TEXT, "
			+ KEY_AC_MISUSE_COUNTER + " TEXT, "
			+ KEY_TODAYS_AC_MISUSE_COUNTER + " TEXT, "
			+ KEY_GSM_OFF_SECONDS + " TEXT, "
			+ KEY_TODAYS_GSM_OFF_SECONDS + " TEXT, "
			+ KEY_LAST_EVENT_UPDATE_TIME + " TEXT, "    														
			+ KEY_LATITUDE + " TEXT, "
			+ KEY_LONGITUDE + " TEXT, "
			+ KEY_SPEED + " TEXT, "
			+ KEY_HEADING + " TEXT, "
			+ KEY_LAST_IGN_ON_TIME + " TEXT, "
			+ KEY_LAST_IGN_OFF_TIME + " TEXT, " 
			+ KEY_TODAYS_IGN_ON_TIME_SECONDS + " TEXT, "
			+ KEY_ODOMETER + " TEXT, " 
			+ KEY_ODOMETER_OFFSET + " TEXT, "
			+ KEY_TRIP_START_DETAILS + " TEXT, "
			+ KEY_TRIP_END_DETAILS + " TEXT, "    														
			+ KEY_REAL_DIST + " TEXT, " 
			+ KEY_TODAYS_REAL_DIST + " TEXT, "
			+ KEY_TODAYS_ODO + " TEXT, "    														
			+ KEY_LAST_DRIVE_ODO + " TEXT, "
			+ KEY_LAST_DRIVE_SECONDS + " TEXT, "
			+ KEY_LAST_DRIVE_IGNORE_SECONDS + " TEXT, "
			+ KEY_CURRENT_DRIVE_ODO + " TEXT, "    														    														
			+ KEY_RESERVED + " TEXT, "
			+ KEY_STATUS + " TEXT, "
			+ KEY_ENABLE_ALERTS + " TEXT, "    														
			+ KEY_VALIDPACKET_TIMESTAMP + " TEXT, "
			+ KEY_INVALIDPACKET_TIMESTAMP + " TEXT, "
			+ KEY_LAST_NO_GPS_TIMESTAMP + " TEXT, "
			+ KEY_LAST_HELP_TIMESTAMP + " TEXT, "
			+ KEY_LAST_POWERCUT_TIMESTAMP + " TEXT, "
			+ KEY_LAST_LOW_BATTERY_TIMESTAMP + " TEXT, "    														
			+ KEY_LAST_STATUS_TERM_INFO + " TEXT, "
			+ KEY_SPEED_ZERO_COUNTER + " TEXT, "
			+ KEY_SPEED_0_TO_20_COUNTER + " TEXT, "
			+ KEY_SPEED_20_TO_40_COUNTER + " TEXT, "
			+ KEY_SPEED_40_TO_60_COUNTER + " TEXT, "
			+ KEY_SPEED_60_TO_80_COUNTER + " TEXT, "
			+ KEY_SPEED_80_TO_100_COUNTER + " TEXT, "
			+ KEY_SPEED_100_PLUS_COUNTER + " TEXT, "
			+ KEY_ALLOW_NOTIFY + " TEXT, "
			+ KEY_FUEL_CHOICE + " TEXT, "
			+ KEY_FUEL_INFO + " TEXT, "
			+ KEY_FEATURES + " TEXT, "
			+ KEY_PRIVILEGES + " TEXT, "
			
			+ KEY_D1_DESCRIPTION + " TEXT, "
			+ KEY_D2_DESCRIPTION + " TEXT, "
			+ KEY_D3_DESCRIPTION + " TEXT, "
			+ KEY_ADDRESS + " TEXT, "
			+ KEY_GEOZONE_ID + " TEXT, "
			
			+ KEY_TRIP_STATUS + " TEXT, "
			+ KEY_TRIP_ENGINE_ON_SECONDS + " TEXT, "
			+ KEY_TRIP_ODO + " TEXT, "
			+ KEY_TRIP_START_TIME + " TEXT, "
			+ KEY_TRIP_START_LAT + " TEXT, "
			+ KEY_TRIP_START_LNG + " TEXT, "
			+ KEY_TRIP_START_ODO + " TEXT, "
			+ KEY_TRIP_START_FUEL + " TEXT, "
			+ KEY_TRIP_END_TIME + " TEXT, "
			+ KEY_TRIP_END_LAT + " TEXT, "
			+ KEY_TRIP_END_LNG + " TEXT, "
			+ KEY_TRIP_END_ODO + " TEXT, "
			+ KEY_TRIP_END_FUEL + " TEXT, "

			+ KEY_DRIVER_IMAGE_FILE + " TEXT, "
			+ KEY_DRIVER_NAME + " TEXT, "
			+ KEY_DRIVER_MOBILE + " TEXT, "
			+ KEY_DRIVER_LICENSE_NUMBER + " TEXT, "
			+ KEY_DRIVER_LICENSE_EXPIRY + " TEXT, "
			+ KEY_VEHICLE_IMAGE_FILE + " TEXT, "
			
			+ KEY_IS_HISTORY + " TEXT, "
			+ "PRIMARY KEY (" + KEY_IMEI + ", " + KEY_VALIDPACKET_TIMESTAMP + ")"
    		+ ");";

    
    //Event Table Create Query
	private static final String EVENT_TABLE_CREATE = "CREATE TABLE " + EVENTDATA_TABLE_NAME + " ("
			+ KEY_IMEI + " TEXT, "
			+ KEY_DEVICE_ID + " TEXT, "						 								
			+ KEY_VALIDPACKET_TIMESTAMP + " TEXT"
			+ ");";

	//Alert Status Table Create Query
	private static final String ALERTSTATUS_TABLE_CREATE = "CREATE TABLE " + ALERTSTATUS_TABLE_NAME + " ("
			+ KEY_IMEI + " TEXT, "
			+ KEY_DEVICE_ID + " TEXT, "						 								
			+ KEY_VALIDPACKET_TIMESTAMP + " TEXT"
			+ ");";

	/*-Constructor-----------------------------------------------------------*/
	SqlLiteDB(Context ctx)
	{
		// The constructor builds the helper but opens nothing. The file is created or upgraded
		// only on the first getWritableDatabase or getReadableDatabase call, which is made by
		// open() or by a query method.
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	/*-Inner Class-----------------------------------------------------------*/
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{		
		/**
		 * A null CursorFactory selects the default cursors, and the file name and version come
		 * from the outer constants.
		 */
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);		
		}

		/* (non-Javadoc)
		 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// This runs once, when the helper opens a file that has no schema yet. It creates
			// device first, then deviceHistory, eventdata and alertStatus. The debug lines print
			// the full DDL, which lets you check the exact column list when a read by name returns
			// -1.
			Log.d(TAG, "Creating database tables");
			Log.d(TAG, "DEVICE_TABLE_QUERY :" + DEVICE_TABLE_CREATE);
	        db.execSQL(DEVICE_TABLE_CREATE);
			Log.d(TAG, "Creating database tables completed");
			
			// deviceHistory repeats the device columns, but its primary key is imei and
			// validPacketTimeStamp together, so each device keeps one snapshot per timestamp.
			db.execSQL(DEVICE_HISTORY_TABLE_CREATE);
			// eventdata and alertStatus get identical three-column layouts with no primary key.
			db.execSQL(EVENT_TABLE_CREATE);
			db.execSQL(ALERTSTATUS_TABLE_CREATE);
		}

		/* (non-Javadoc)
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// There is no migration path: whatever oldVersion is, every table is dropped. For
			// example, moving from version 1 to 2 logs this warning, drops device, deviceHistory,
			// alertStatus and eventdata, and then recreates all of them empty.
			Log.w(TAG, "App upgrade will update database from version " + oldVersion + " to " +
					newVersion + ", delete all database tables" );
			// IF EXISTS keeps each drop from failing when that table is absent, so the rebuild
			// still reaches onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + DEVICE_HISTORY_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + ALERTSTATUS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + EVENTDATA_TABLE_NAME);
			
			// Rebuilding through onCreate keeps the schema in one place, so an upgraded file ends
			// with exactly the tables a fresh install gets.
			onCreate(db);
		}		
	}

	/**
	 * Inserts the given device into the device table
	 * @param device - Device to store
	 * @return row id of the new row, or -1 on error
	 */
	public long insertInDevice(Device device)
	{
		// open() must be called first. The method writes every Device field except the driver and
		// vehicle columns. Because imei is the primary key, inserting an imei that is already
		// stored makes insert report the constraint error and return -1, leaving the existing row
		// unchanged. Use updateDevice for a device that already has a row.
		Log.d(TAG, "Inserting : " + device.imei);
		ContentValues initialValues = new ContentValues();		
 		// imei is written here because this call creates the row. updateDevice omits it, since
 		// there it is the match key.
 		initialValues.put(KEY_IMEI, device.imei);
		initialValues.put(KEY_DEVICE_ID, device.deviceId);
		initialValues.put(KEY_DEVICE_TYPE, device.deviceType);
		initialValues.put(KEY_EQUIPMENT_TYPE, device.equipmentType);
		initialValues.put(KEY_ISACTIVE, device.isActive);
		initialValues.put(KEY_ISLOCKED, device.isLocked);
		initialValues.put(KEY_SIM_PHONE, device.simPhoneNumber);
		initialValues.put(KEY_EXPIRY_DATE, device.expiryDate);
		initialValues.put(KEY_INVALID_FRAME_COUNT, device.invalidFrameCount);
		initialValues.put(KEY_VALID_FRAME_COUNT, device.validFrameCount);
		initialValues.put(KEY_FIX_INTERVAL, device.fixInterval);
		initialValues.put(KEY_IDLE_TIME_SECONDS, device.idleTimeSeconds);
		initialValues.put(KEY_IDLE_TIME_GAP_SECONDS, device.idleTimeUpdateGapinSeconds);
		initialValues.put(KEY_TODAYS_IDLE_SECONDS, device.todaysIdleTimeSeconds);
		initialValues.put(KEY_WAITING_IGN_SECONDS, device.waitingIgnitionTime);
		initialValues.put(KEY_TODAYS_WAITING_IGN_SECONDS, device.todaysWaitingIgnitionTime);
		initialValues.put(KEY_TRIP_WAITING_IGN_SECONDS, device.tripWaitingIgnitionTime);
		initialValues.put(KEY_D1_ON_TIME_SECONDS, device.d1_OnTimeSeconds);
		initialValues.put(KEY_D2_ON_TIME_SECONDS, device.d2_OnTimeSeconds);
		initialValues.put(KEY_D3_ON_TIME_SECONDS, device.d3_OnTimeSeconds);
		initialValues.put(KEY_TODAYS_D1_ON_TIME_SECONDS, device.todays_d1_OnTimeSeconds);
		initialValues.put(KEY_TODAYS_D2_ON_TIME_SECONDS, device.todays_d2_OnTimeSeconds);
		initialValues.put(KEY_TODAYS_D3_ON_TIME_SECONDS, device.todays_d3_OnTimeSeconds);
		initialValues.put(KEY_AC_MISUSE_COUNTER, device.acMisuseCounter);
		initialValues.put(KEY_TODAYS_AC_MISUSE_COUNTER, device.todaysAcMisuseCounter);
		initialValues.put(KEY_GSM_OFF_SECONDS, device.gsmOffSeconds);
		initialValues.put(KEY_TODAYS_GSM_OFF_SECONDS, device.todaysGsmOffSeconds);
		initialValues.put(KEY_LAST_EVENT_UPDATE_TIME, device.lastEventUpdateTime);	
		initialValues.put(KEY_LATITUDE, device.lat);
		initialValues.put(KEY_LONGITUDE, device.lng);
		initialValues.put(KEY_SPEED, device.speed);
		initialValues.put(KEY_HEADING, device.heading);	
		initialValues.put(KEY_LAST_IGN_ON_TIME, device.lastIgnitionOnTime);
		initialValues.put(KEY_LAST_IGN_OFF_TIME, device.lastIgnitionOffTime);
		initialValues.put(KEY_TODAYS_IGN_ON_TIME_SECONDS, device.todaysIgnitionOnTimeSeconds);		
		initialValues.put(KEY_ODOMETER, device.odometer);
		initialValues.put(KEY_ODOMETER_OFFSET, device.odometerOffset);
		initialValues.put(KEY_TRIP_START_DETAILS, device.tripStartDetails);
		initialValues.put(KEY_TRIP_END_DETAILS, device.tripEndDetails);
		initialValues.put(KEY_REAL_DIST, device.realDist);
		initialValues.put(KEY_TODAYS_REAL_DIST, device.todaysRealDist);	
		initialValues.put(KEY_TODAYS_ODO, device.todaysODO);		
		initialValues.put(KEY_LAST_DRIVE_ODO, device.lastDriveOdometer);
		initialValues.put(KEY_LAST_DRIVE_SECONDS, device.lastDriveTimeSeconds);
		initialValues.put(KEY_LAST_DRIVE_IGNORE_SECONDS, device.lastDriveIgnoreTimeSeconds);
		initialValues.put(KEY_CURRENT_DRIVE_ODO, device.currentDriveOdometer);
		initialValues.put(KEY_RESERVED, device.reserved);
		initialValues.put(KEY_STATUS, device.status);
		initialValues.put(KEY_ENABLE_ALERTS, device.enableAlerts);		
		initialValues.put(KEY_VALIDPACKET_TIMESTAMP, device.validPacketTimeStamp);
		initialValues.put(KEY_INVALIDPACKET_TIMESTAMP, device.invalidPacketTimeStamp);
		initialValues.put(KEY_LAST_NO_GPS_TIMESTAMP, device.lastNoGpsSignalTime);
		initialValues.put(KEY_LAST_HELP_TIMESTAMP, device.lastHelpPacketTime);
		initialValues.put(KEY_LAST_POWERCUT_TIMESTAMP, device.lastPowerCutTime);
		initialValues.put(KEY_LAST_LOW_BATTERY_TIMESTAMP, device.lastLowBatteryTime);
		initialValues.put(KEY_LAST_STATUS_TERM_INFO, device.statusTermInfo);
		initialValues.put(KEY_SPEED_ZERO_COUNTER, device.speed0Counter);
		initialValues.put(KEY_SPEED_0_TO_20_COUNTER, device.speed0_to_20Counter);
		initialValues.put(KEY_SPEED_20_TO_40_COUNTER, device.speed20_to_40Counter);
		initialValues.put(KEY_SPEED_40_TO_60_COUNTER, device.speed40_to_60Counter);
		initialValues.put(KEY_SPEED_60_TO_80_COUNTER, device.speed60_to_80Counter);
		initialValues.put(KEY_SPEED_80_TO_100_COUNTER, device.speed80_to_100Counter);
		initialValues.put(KEY_SPEED_100_PLUS_COUNTER, device.speed100plusCounter);
		initialValues.put(KEY_ALLOW_NOTIFY, device.allowNotify);
		initialValues.put(KEY_FUEL_CHOICE, device.fuelChoice);
		initialValues.put(KEY_FUEL_INFO, device.fuelInfo);
		initialValues.put(KEY_FEATURES, device.features);
		initialValues.put(KEY_PRIVILEGES, device.privileges);
		// The value copied here decides whether getTodaysDevices returns this row for a given
		// filter value.
		initialValues.put(KEY_IS_HISTORY, device.isHistoryFix);
		
		initialValues.put(KEY_D1_DESCRIPTION, device.d1_description);
		initialValues.put(KEY_D2_DESCRIPTION, device.d2_description);
		initialValues.put(KEY_D3_DESCRIPTION, device.d3_description);
		initialValues.put(KEY_ADDRESS, device.address);
		initialValues.put(KEY_GEOZONE_ID, device.geozoneId);
		       	
		initialValues.put(KEY_TRIP_STATUS, device.tripStatus);
		initialValues.put(KEY_TRIP_ENGINE_ON_SECONDS, device.tripEngineOnSeconds);
		initialValues.put(KEY_TRIP_ODO, device.tripOdo);
		initialValues.put(KEY_TRIP_START_TIME, device.tripStartTime);
		initialValues.put(KEY_TRIP_START_LAT, device.tripStartTimeLat);
		initialValues.put(KEY_TRIP_START_LNG, device.tripStartTimeLng);
		initialValues.put(KEY_TRIP_START_ODO, device.tripStartTimeOdo);
		initialValues.put(KEY_TRIP_START_FUEL, device.tripStartTimeFuel);
		initialValues.put(KEY_TRIP_END_TIME, device.tripEndTime);
		initialValues.put(KEY_TRIP_END_LAT, device.tripEndTimeLat);
		initialValues.put(KEY_TRIP_END_LNG, device.tripEndTimeLng);
		initialValues.put(KEY_TRIP_END_ODO, device.tripEndTimeOdo);
		initialValues.put(KEY_TRIP_END_FUEL, device.tripEndTimeFuel);
		       	
		// SQLite matches ContentValues entries by column name, so their order does not matter.
		// Columns with no entry, here the driver and vehicle columns, start as NULL.
		long ret = db.insert(DEVICE_TABLE_NAME, null, initialValues);
		Log.d(TAG, "Insert completed : " + device.imei);
		return ret;
	}

	/**
	 * Inserts the given device into the deviceHistory table, ignoring rows
	 * whose valid packet timestamp is already stored
	 * @param device - Device to store
	 * @return row id of the new row, or -1 if nothing was inserted
	 */
	public long insertInDeviceHistory(Device device)
	{
		// This builds the same column set as insertInDevice, including the trip columns.
		// getHistoricalDeviceData never reads the trip columns back. The driver and vehicle
		// columns are not written here either, so the history query returns NULL for them.
		Log.d(TAG, "deviceHistory Inserting : " + device.imei);
		ContentValues initialValues = new ContentValues();		
 		// In this table imei is only part of the key, so one imei can appear in many history rows,
 		// one per timestamp.
 		initialValues.put(KEY_IMEI, device.imei);
		initialValues.put(KEY_DEVICE_ID, device.deviceId);
		initialValues.put(KEY_DEVICE_TYPE, device.deviceType);
		initialValues.put(KEY_EQUIPMENT_TYPE, device.equipmentType);
		initialValues.put(KEY_ISACTIVE, device.isActive);
		initialValues.put(KEY_ISLOCKED, device.isLocked);
		initialValues.put(KEY_SIM_PHONE, device.simPhoneNumber);
		initialValues.put(KEY_EXPIRY_DATE, device.expiryDate);
		initialValues.put(KEY_INVALID_FRAME_COUNT, device.invalidFrameCount);
		initialValues.put(KEY_VALID_FRAME_COUNT, device.validFrameCount);
		initialValues.put(KEY_FIX_INTERVAL, device.fixInterval);
		initialValues.put(KEY_IDLE_TIME_SECONDS, device.idleTimeSeconds);
		initialValues.put(KEY_IDLE_TIME_GAP_SECONDS, device.idleTimeUpdateGapinSeconds);
		initialValues.put(KEY_TODAYS_IDLE_SECONDS, device.todaysIdleTimeSeconds);
		initialValues.put(KEY_WAITING_IGN_SECONDS, device.waitingIgnitionTime);
		initialValues.put(KEY_TODAYS_WAITING_IGN_SECONDS, device.todaysWaitingIgnitionTime);
		initialValues.put(KEY_TRIP_WAITING_IGN_SECONDS, device.tripWaitingIgnitionTime);
		initialValues.put(KEY_D1_ON_TIME_SECONDS, device.d1_OnTimeSeconds);
		initialValues.put(KEY_D2_ON_TIME_SECONDS, device.d2_OnTimeSeconds);
		initialValues.put(KEY_D3_ON_TIME_SECONDS, device.d3_OnTimeSeconds);
		initialValues.put(KEY_TODAYS_D1_ON_TIME_SECONDS, device.todays_d1_OnTimeSeconds);
		initialValues.put(KEY_TODAYS_D2_ON_TIME_SECONDS, device.todays_d2_OnTimeSeconds);
		initialValues.put(KEY_TODAYS_D3_ON_TIME_SECONDS, device.todays_d3_OnTimeSeconds);
		initialValues.put(KEY_AC_MISUSE_COUNTER, device.acMisuseCounter);
		initialValues.put(KEY_TODAYS_AC_MISUSE_COUNTER, device.todaysAcMisuseCounter);
		initialValues.put(KEY_GSM_OFF_SECONDS, device.gsmOffSeconds);
		initialValues.put(KEY_TODAYS_GSM_OFF_SECONDS, device.todaysGsmOffSeconds);
		initialValues.put(KEY_LAST_EVENT_UPDATE_TIME, device.lastEventUpdateTime);	
		initialValues.put(KEY_LATITUDE, device.lat);
		initialValues.put(KEY_LONGITUDE, device.lng);
		initialValues.put(KEY_SPEED, device.speed);
		initialValues.put(KEY_HEADING, device.heading);	
		initialValues.put(KEY_LAST_IGN_ON_TIME, device.lastIgnitionOnTime);
		initialValues.put(KEY_LAST_IGN_OFF_TIME, device.lastIgnitionOffTime);
		initialValues.put(KEY_TODAYS_IGN_ON_TIME_SECONDS, device.todaysIgnitionOnTimeSeconds);		
		initialValues.put(KEY_ODOMETER, device.odometer);
		initialValues.put(KEY_ODOMETER_OFFSET, device.odometerOffset);
		initialValues.put(KEY_TRIP_START_DETAILS, device.tripStartDetails);
		initialValues.put(KEY_TRIP_END_DETAILS, device.tripEndDetails);
		initialValues.put(KEY_REAL_DIST, device.realDist);
		initialValues.put(KEY_TODAYS_REAL_DIST, device.todaysRealDist);	
		initialValues.put(KEY_TODAYS_ODO, device.todaysODO);		
		initialValues.put(KEY_LAST_DRIVE_ODO, device.lastDriveOdometer);
		initialValues.put(KEY_LAST_DRIVE_SECONDS, device.lastDriveTimeSeconds);
		initialValues.put(KEY_LAST_DRIVE_IGNORE_SECONDS, device.lastDriveIgnoreTimeSeconds);
		initialValues.put(KEY_CURRENT_DRIVE_ODO, device.currentDriveOdometer);
		initialValues.put(KEY_RESERVED, device.reserved);
		initialValues.put(KEY_STATUS, device.status);
		initialValues.put(KEY_ENABLE_ALERTS, device.enableAlerts);
		// This value and imei together form the history key, so two snapshots with the same imei
		// and timestamp collapse into the first one stored. For example, saving imei A at
		// timestamp 1000 twice keeps the first row's values, and the second call returns -1.
		initialValues.put(KEY_VALIDPACKET_TIMESTAMP, device.validPacketTimeStamp);
		initialValues.put(KEY_INVALIDPACKET_TIMESTAMP, device.invalidPacketTimeStamp);
		initialValues.put(KEY_LAST_NO_GPS_TIMESTAMP, device.lastNoGpsSignalTime);
		initialValues.put(KEY_LAST_HELP_TIMESTAMP, device.lastHelpPacketTime);
		initialValues.put(KEY_LAST_POWERCUT_TIMESTAMP, device.lastPowerCutTime);
		initialValues.put(KEY_LAST_LOW_BATTERY_TIMESTAMP, device.lastLowBatteryTime);
		initialValues.put(KEY_LAST_STATUS_TERM_INFO, device.statusTermInfo);
		initialValues.put(KEY_SPEED_ZERO_COUNTER, device.speed0Counter);
		initialValues.put(KEY_SPEED_0_TO_20_COUNTER, device.speed0_to_20Counter);
		initialValues.put(KEY_SPEED_20_TO_40_COUNTER, device.speed20_to_40Counter);
		initialValues.put(KEY_SPEED_40_TO_60_COUNTER, device.speed40_to_60Counter);
		initialValues.put(KEY_SPEED_60_TO_80_COUNTER, device.speed60_to_80Counter);
		initialValues.put(KEY_SPEED_80_TO_100_COUNTER, device.speed80_to_100Counter);
		initialValues.put(KEY_SPEED_100_PLUS_COUNTER, device.speed100plusCounter);
		initialValues.put(KEY_ALLOW_NOTIFY, device.allowNotify);
		initialValues.put(KEY_FUEL_CHOICE, device.fuelChoice);
		initialValues.put(KEY_FUEL_INFO, device.fuelInfo);
		initialValues.put(KEY_FEATURES, device.features);
		initialValues.put(KEY_PRIVILEGES, device.privileges);
		// isHistoryFix is copied into history too, but no query here filters history rows on it.
		initialValues.put(KEY_IS_HISTORY, device.isHistoryFix);
		
		initialValues.put(KEY_D1_DESCRIPTION, device.d1_description);
		initialValues.put(KEY_D2_DESCRIPTION, device.d2_description);
		initialValues.put(KEY_D3_DESCRIPTION, device.d3_description);
		initialValues.put(KEY_ADDRESS, device.address);
		initialValues.put(KEY_GEOZONE_ID, device.geozoneId);
		
		initialValues.put(KEY_TRIP_STATUS, device.tripStatus);
		initialValues.put(KEY_TRIP_ENGINE_ON_SECONDS, device.tripEngineOnSeconds);
		initialValues.put(KEY_TRIP_ODO, device.tripOdo);
		initialValues.put(KEY_TRIP_START_TIME, device.tripStartTime);
		initialValues.put(KEY_TRIP_START_LAT, device.tripStartTimeLat);
		initialValues.put(KEY_TRIP_START_LNG, device.tripStartTimeLng);
		initialValues.put(KEY_TRIP_START_ODO, device.tripStartTimeOdo);
		initialValues.put(KEY_TRIP_START_FUEL, device.tripStartTimeFuel);
		initialValues.put(KEY_TRIP_END_TIME, device.tripEndTime);
		initialValues.put(KEY_TRIP_END_LAT, device.tripEndTimeLat);
		initialValues.put(KEY_TRIP_END_LNG, device.tripEndTimeLng);
		initialValues.put(KEY_TRIP_END_ODO, device.tripEndTimeOdo);
		initialValues.put(KEY_TRIP_END_FUEL, device.tripEndTimeFuel);
		    	

		// CONFLICT_IGNORE turns a repeated imei and validPacketTimeStamp into a silent no-op instead
		// of an exception, so replaying the same packet stores it once. SQLite lets a TEXT primary key
		// hold NULL, and NULLs never conflict, so every row without a timestamp is kept.
		long ret = db.insertWithOnConflict(DEVICE_HISTORY_TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
		Log.d(TAG, "deviceHistory Insert completed, ret : " + ret);
		return ret;
	}
		
	/**
	 * Updates the device row matching the device's imei
	 * @param device - Device holding the new values
	 * @return int - number of rows affected
	 */
	public int updateDevice(Device device)
	{
			// Writes every Device column except imei, which is the match key, and except the
			// driver and vehicle columns. If no row has device.imei, the method returns 0 and
			// creates nothing. A caller that needs insert-or-update must check for 0 and then call
			// insertInDevice. open() must run first.
			ContentValues initialValues = new ContentValues();			
			initialValues.put(KEY_DEVICE_ID, device.deviceId);
			initialValues.put(KEY_DEVICE_TYPE, device.deviceType);
			initialValues.put(KEY_EQUIPMENT_TYPE, device.equipmentType);
			initialValues.put(KEY_ISACTIVE, device.isActive);
			initialValues.put(KEY_ISLOCKED, device.isLocked);
			initialValues.put(KEY_SIM_PHONE, device.simPhoneNumber);
			initialValues.put(KEY_EXPIRY_DATE, device.expiryDate);
			initialValues.put(KEY_INVALID_FRAME_COUNT, device.invalidFrameCount);
			initialValues.put(KEY_VALID_FRAME_COUNT, device.validFrameCount);
			initialValues.put(KEY_FIX_INTERVAL, device.fixInterval);
			initialValues.put(KEY_IDLE_TIME_SECONDS, device.idleTimeSeconds);
			initialValues.put(KEY_IDLE_TIME_GAP_SECONDS, device.idleTimeUpdateGapinSeconds);
			initialValues.put(KEY_TODAYS_IDLE_SECONDS, device.todaysIdleTimeSeconds);
			initialValues.put(KEY_WAITING_IGN_SECONDS, device.waitingIgnitionTime);
			initialValues.put(KEY_TODAYS_WAITING_IGN_SECONDS, device.todaysWaitingIgnitionTime);
			initialValues.put(KEY_TRIP_WAITING_IGN_SECONDS, device.tripWaitingIgnitionTime);
			initialValues.put(KEY_D1_ON_TIME_SECONDS, device.d1_OnTimeSeconds);
			initialValues.put(KEY_D2_ON_TIME_SECONDS, device.d2_OnTimeSeconds);
			initialValues.put(KEY_D3_ON_TIME_SECONDS, device.d3_OnTimeSeconds);
			initialValues.put(KEY_TODAYS_D1_ON_TIME_SECONDS, device.todays_d1_OnTimeSeconds);
			initialValues.put(KEY_TODAYS_D2_ON_TIME_SECONDS, device.todays_d2_OnTimeSeconds);
			initialValues.put(KEY_TODAYS_D3_ON_TIME_SECONDS, device.todays_d3_OnTimeSeconds);
			initialValues.put(KEY_AC_MISUSE_COUNTER, device.acMisuseCounter);
			initialValues.put(KEY_TODAYS_AC_MISUSE_COUNTER, device.todaysAcMisuseCounter);
			initialValues.put(KEY_GSM_OFF_SECONDS, device.gsmOffSeconds);
			initialValues.put(KEY_TODAYS_GSM_OFF_SECONDS, device.todaysGsmOffSeconds);
			initialValues.put(KEY_LAST_EVENT_UPDATE_TIME, device.lastEventUpdateTime);	
			initialValues.put(KEY_LATITUDE, device.lat);
			initialValues.put(KEY_LONGITUDE, device.lng);
			initialValues.put(KEY_SPEED, device.speed);			
			initialValues.put(KEY_HEADING, device.heading);
			initialValues.put(KEY_LAST_IGN_ON_TIME, device.lastIgnitionOnTime);
			initialValues.put(KEY_LAST_IGN_OFF_TIME, device.lastIgnitionOffTime);
			initialValues.put(KEY_TODAYS_IGN_ON_TIME_SECONDS, device.todaysIgnitionOnTimeSeconds);			
			initialValues.put(KEY_ODOMETER, device.odometer);
			initialValues.put(KEY_ODOMETER_OFFSET, device.odometerOffset);
			initialValues.put(KEY_TRIP_START_DETAILS, device.tripStartDetails);
			initialValues.put(KEY_TRIP_END_DETAILS, device.tripEndDetails);			
			initialValues.put(KEY_REAL_DIST, device.realDist);
			initialValues.put(KEY_TODAYS_REAL_DIST, device.todaysRealDist);
			initialValues.put(KEY_TODAYS_ODO, device.todaysODO);
			initialValues.put(KEY_LAST_DRIVE_ODO, device.lastDriveOdometer);		 
			initialValues.put(KEY_LAST_DRIVE_SECONDS, device.lastDriveTimeSeconds);
			initialValues.put(KEY_LAST_DRIVE_IGNORE_SECONDS, device.lastDriveIgnoreTimeSeconds);
			initialValues.put(KEY_CURRENT_DRIVE_ODO, device.currentDriveOdometer);		 			
			initialValues.put(KEY_RESERVED, device.reserved);
			initialValues.put(KEY_STATUS, device.status);
			initialValues.put(KEY_ENABLE_ALERTS, device.enableAlerts);		
			// Overwriting validPacketTimeStamp here changes only the device row. History rows are
			// untouched, because this call writes only the device table.
			initialValues.put(KEY_VALIDPACKET_TIMESTAMP, device.validPacketTimeStamp);
			initialValues.put(KEY_INVALIDPACKET_TIMESTAMP, device.invalidPacketTimeStamp);
			initialValues.put(KEY_LAST_NO_GPS_TIMESTAMP, device.lastNoGpsSignalTime);
			initialValues.put(KEY_LAST_HELP_TIMESTAMP, device.lastHelpPacketTime);
			initialValues.put(KEY_LAST_POWERCUT_TIMESTAMP, device.lastPowerCutTime);
			initialValues.put(KEY_LAST_LOW_BATTERY_TIMESTAMP, device.lastLowBatteryTime);
			initialValues.put(KEY_LAST_STATUS_TERM_INFO, device.statusTermInfo);
			initialValues.put(KEY_SPEED_ZERO_COUNTER, device.speed0Counter);
			initialValues.put(KEY_SPEED_0_TO_20_COUNTER, device.speed0_to_20Counter);
			initialValues.put(KEY_SPEED_20_TO_40_COUNTER, device.speed20_to_40Counter);
			initialValues.put(KEY_SPEED_40_TO_60_COUNTER, device.speed40_to_60Counter);
			initialValues.put(KEY_SPEED_60_TO_80_COUNTER, device.speed60_to_80Counter);
			initialValues.put(KEY_SPEED_80_TO_100_COUNTER, device.speed80_to_100Counter);
			initialValues.put(KEY_SPEED_100_PLUS_COUNTER, device.speed100plusCounter);
			initialValues.put(KEY_ALLOW_NOTIFY, device.allowNotify);
			initialValues.put(KEY_FUEL_CHOICE, device.fuelChoice);
			initialValues.put(KEY_FUEL_INFO, device.fuelInfo);
			initialValues.put(KEY_FEATURES, device.features);
			initialValues.put(KEY_PRIVILEGES, device.privileges);
			// Since updateDevice rewrites isHistoryFix, a full update can move a row into or out
			// of getTodaysDevices results for a given filter.
			initialValues.put(KEY_IS_HISTORY, device.isHistoryFix);
			
			initialValues.put(KEY_D1_DESCRIPTION, device.d1_description);
			initialValues.put(KEY_D2_DESCRIPTION, device.d2_description);
			initialValues.put(KEY_D3_DESCRIPTION, device.d3_description);
			initialValues.put(KEY_ADDRESS, device.address);
			initialValues.put(KEY_GEOZONE_ID, device.geozoneId);
			
			initialValues.put(KEY_TRIP_STATUS, device.tripStatus);
			initialValues.put(KEY_TRIP_ENGINE_ON_SECONDS, device.tripEngineOnSeconds);
			initialValues.put(KEY_TRIP_ODO, device.tripOdo);
			initialValues.put(KEY_TRIP_START_TIME, device.tripStartTime);
			initialValues.put(KEY_TRIP_START_LAT, device.tripStartTimeLat);
			initialValues.put(KEY_TRIP_START_LNG, device.tripStartTimeLng);
			initialValues.put(KEY_TRIP_START_ODO, device.tripStartTimeOdo);
			initialValues.put(KEY_TRIP_START_FUEL, device.tripStartTimeFuel);
			initialValues.put(KEY_TRIP_END_TIME, device.tripEndTime);
			initialValues.put(KEY_TRIP_END_LAT, device.tripEndTimeLat);
			initialValues.put(KEY_TRIP_END_LNG, device.tripEndTimeLng);
			initialValues.put(KEY_TRIP_END_ODO, device.tripEndTimeOdo);
			initialValues.put(KEY_TRIP_END_FUEL, device.tripEndTimeFuel);
			    	
			// Only the address is logged, not the rest of the row.
			Log.d(TAG, "Address:" + device.address);
			// The imei is passed as a bound argument, so its characters are not parsed as SQL. The
			// result counts matched rows and is at most 1, because imei is the primary key.
			return db.update(DEVICE_TABLE_NAME, initialValues, KEY_IMEI + " = ?", new String[] {device.imei});
	}
	
	/**
	 * Update Driver Details
	 * @param imei - Device imei number
	 * @param driverImage - Driver Image path
	 * @param name - Driver name
	 * @param mobile - Driver mobile number
	 * @param lincenseNo - Driver license number
	 * @param expiry - Driver license expiry
	 * @return int - number of rows affected
	 */
	public int updateDriverDetails(String imei, String driverImage, String name, String mobile, String lincenseNo, String expiry)	
	{
		// All five driver columns are replaced together. Passing null for one of them clears it to
		// SQL NULL rather than keeping its old value.
		ContentValues initialValues = new ContentValues();		
		initialValues.put(KEY_DRIVER_IMAGE_FILE, driverImage);
		initialValues.put(KEY_DRIVER_NAME, name);
		initialValues.put(KEY_DRIVER_MOBILE, mobile);
		initialValues.put(KEY_DRIVER_LICENSE_NUMBER, lincenseNo);
		initialValues.put(KEY_DRIVER_LICENSE_EXPIRY, expiry);
	
		// Returns 0 when no device row has this imei; nothing is inserted in that case.
		return db.update(DEVICE_TABLE_NAME, initialValues, KEY_IMEI + " = ?", new String[] {imei});		
	}
	
	/**
	 * Update Driver Image File Name
	 * @param imei - Device imei number
	 * @param driverImage - Driver Image path
	 * @return int - number of rows affected
	 */
	public int updateDriverImageFilePath(String imei, String driverImage)	
	{
		// Changes only the driver image column, leaving the name, mobile and licence columns as
		// they were.
		ContentValues initialValues = new ContentValues();		
		initialValues.put(KEY_DRIVER_IMAGE_FILE, driverImage);
		return db.update(DEVICE_TABLE_NAME, initialValues, KEY_IMEI + " = ?", new String[] {imei});		
	}
	
	/**
	 * Update Driver Name
	 * @param imei - Device imei number
	 * @param name - Driver name
	 * @return int - number of rows affected
	 */
	public int updateDriverName(String imei, String name)	
	{
		Log.d(TAG, "DriverName:" + name + ", imei:" + imei);
		ContentValues initialValues = new ContentValues();		
		initialValues.put(KEY_DRIVER_NAME, name);
		// Writing the name also blanks the mobile number to an empty string rather than NULL. For
		// example, a row with name X and mobile M becomes name Y with mobile "" after
		// updateDriverName(imei, "Y").
		initialValues.put(KEY_DRIVER_MOBILE, "");
		return db.update(DEVICE_TABLE_NAME, initialValues, KEY_IMEI + " = ?", new String[] {imei});		
	}
	
	/**
	 * Update Trip Detais
	 * @param imei
	 * @param tripStatus
	 * @param tripEngineOnSeconds
	 * @param tripOdo
	 * @param tripStartTime
	 * @param tripStartTimeLat
	 * @param tripStartTimeLng
	 * @param tripStartTimeOdo
	 * @param tripStartTimeFuel
	 * @param tripEndTime
	 * @param tripEndTimeLat
	 * @param tripEndTimeLng
	 * @param tripEndTimeOdo
	 * @param tripEndTimeFuel
	 * @return int - number of rows affected
	 */
	public int updateTripDetails(String imei, int tripStatus, long tripEngineOnSeconds, double tripOdo, 
								long tripStartTime, double tripStartTimeLat, double tripStartTimeLng, double tripStartTimeOdo, float tripStartTimeFuel,
								long tripEndTime, double tripEndTimeLat, double tripEndTimeLng, double tripEndTimeOdo,float tripEndTimeFuel)
	{
		// Every argument is a primitive, so this method cannot set a trip column to NULL. Each
		// value is stored as text under the column's TEXT affinity. For example, a tripOdo of 12.5
		// reads back as the string "12.5", and tripStatus 1 reads back as "1".
		ContentValues initialValues = new ContentValues();		
		initialValues.put(KEY_TRIP_STATUS, tripStatus);
		initialValues.put(KEY_TRIP_ENGINE_ON_SECONDS, tripEngineOnSeconds);
		initialValues.put(KEY_TRIP_ODO, tripOdo);
		initialValues.put(KEY_TRIP_START_TIME, tripStartTime);
		initialValues.put(KEY_TRIP_START_LAT, tripStartTimeLat);
		initialValues.put(KEY_TRIP_START_LNG, tripStartTimeLng);
		initialValues.put(KEY_TRIP_START_ODO, tripStartTimeOdo);
		initialValues.put(KEY_TRIP_START_FUEL, tripStartTimeFuel);
		initialValues.put(KEY_TRIP_END_TIME, tripEndTime);
		initialValues.put(KEY_TRIP_END_LAT, tripEndTimeLat);
		initialValues.put(KEY_TRIP_END_LNG, tripEndTimeLng);
		initialValues.put(KEY_TRIP_END_ODO, tripEndTimeOdo);
		initialValues.put(KEY_TRIP_END_FUEL, tripEndTimeFuel);
		
		// Uses the same imei match as the other updates. A result of 0 means no device row exists,
		// and the trip values are then discarded.
		return db.update(DEVICE_TABLE_NAME, initialValues, KEY_IMEI + " = ?", new String[] {imei});
	}
	
	/**
	 * Update Vehicle Image File Name
	 * @param imei - Device imei number
	 * @param vehicleImage - Vehicle Image path
	 * @return int - number of rows affected
	 */
	public int updateVehicleImageFile(String imei, String vehicleImage)	
	{
		// Changes only the vehicle image column, leaving the driver columns alone.
		ContentValues initialValues = new ContentValues();		
		initialValues.put(KEY_VEHICLE_IMAGE_FILE, vehicleImage);
		return db.update(DEVICE_TABLE_NAME, initialValues, KEY_IMEI + " = ?", new String[] {imei});		
	}

	/**
	 * @param imei - Device IMEI number
	 * @param deviceId - Device Id
	 * @param upTimestamp - Valid packet timestamp
	 * @return row id of the new row, or -1 on error
	 */
	public long insertInEventdata(String imei, String deviceId, String upTimestamp)
	{
		// open() must be called first. eventdata has no key or constraint, so two calls with the
		// same three values store two rows. The return value is the new rowid.
		ContentValues initialValues = new ContentValues();		
		initialValues.put(KEY_IMEI, imei);
		initialValues.put(KEY_DEVICE_ID, deviceId);
		// upTimestamp is stored as given; nothing checks its format or compares it with existing
		// rows.
		initialValues.put(KEY_VALIDPACKET_TIMESTAMP, upTimestamp);
    	    		
		return db.insert(EVENTDATA_TABLE_NAME, null, initialValues);
	}

	/**
	 * @param imei - Device IMEI number
	 * @param deviceId - Device Id
	 * @param upTimestamp - Valid packet timestamp
	 * @return row id of the new row, or -1 on error
	 */
	public long insertInAlertStatus(String imei, String deviceId, String upTimestamp)
	{
		// Behaves the same as insertInEventdata but writes to alertStatus, which also has no key,
		// so repeated calls add duplicate rows.
		ContentValues initialValues = new ContentValues();		
		initialValues.put(KEY_IMEI, imei);
		initialValues.put(KEY_DEVICE_ID, deviceId);
		initialValues.put(KEY_VALIDPACKET_TIMESTAMP, upTimestamp);
    	 
		return db.insert(ALERTSTATUS_TABLE_NAME, null, initialValues);
	}
	
	/**
	 * @param isHistoryFix - value of the history flag to filter by
	 * @return cursor over the matching devices, ordered by device id
	 */
	public Cursor getTodaysDevices(int isHistoryFix)
	{
		// Opening the database here may run onCreate or onUpgrade if this is the first access to
		// the file.
		db = DBHelper.getReadableDatabase();
		
		// Selects every device column except the six driver and vehicle columns, so reading those
		// by name on this cursor gets -1 from getColumnIndex. The filter is built by
		// concatenation: isHistoryFix 1 yields the clause "isHistoryFix=1", and because the
		// argument is an int, only digits and a minus sign can enter it. Rows come back in
		// deviceId text order.
		return db.query(DEVICE_TABLE_NAME, new String[] {KEY_IMEI,
														 KEY_DEVICE_ID,
														 KEY_DEVICE_TYPE,
														 KEY_EQUIPMENT_TYPE,
														 KEY_ISACTIVE,
														 KEY_ISLOCKED,
														 KEY_SIM_PHONE,
														 KEY_EXPIRY_DATE,
														 KEY_INVALID_FRAME_COUNT,
														 KEY_VALID_FRAME_COUNT,
														 KEY_FIX_INTERVAL,
														 KEY_IDLE_TIME_SECONDS,
														 KEY_IDLE_TIME_GAP_SECONDS,
														 KEY_TODAYS_IDLE_SECONDS,
														 KEY_WAITING_IGN_SECONDS,
														 KEY_TODAYS_WAITING_IGN_SECONDS,
														 KEY_TRIP_WAITING_IGN_SECONDS,														 
														 KEY_D1_ON_TIME_SECONDS,
														 KEY_D2_ON_TIME_SECONDS,
														 KEY_D3_ON_TIME_SECONDS,
														 KEY_TODAYS_D1_ON_TIME_SECONDS,
														 KEY_TODAYS_D2_ON_TIME_SECONDS,
														 KEY_TODAYS_D3_ON_TIME_SECONDS,
														 KEY_AC_MISUSE_COUNTER,
														 KEY_TODAYS_AC_MISUSE_COUNTER,
														 KEY_GSM_OFF_SECONDS,
														 KEY_TODAYS_GSM_OFF_SECONDS,
														 KEY_LAST_EVENT_UPDATE_TIME,
														 KEY_LATITUDE,
														 KEY_LONGITUDE,
														 KEY_SPEED,
														 KEY_HEADING,
														 KEY_LAST_IGN_ON_TIME,
														 KEY_LAST_IGN_OFF_TIME,
														 KEY_TODAYS_IGN_ON_TIME_SECONDS,
														 KEY_ODOMETER,
														 KEY_ODOMETER_OFFSET,
														 KEY_TRIP_START_DETAILS,
														 KEY_TRIP_END_DETAILS,
														 KEY_REAL_DIST,
														 KEY_TODAYS_REAL_DIST,
														 KEY_TODAYS_ODO,
														 KEY_LAST_DRIVE_ODO,
														 KEY_LAST_DRIVE_SECONDS,
														 KEY_LAST_DRIVE_IGNORE_SECONDS,
														 KEY_CURRENT_DRIVE_ODO,
														 KEY_RESERVED,
														 KEY_STATUS,
														 KEY_ENABLE_ALERTS,
														 KEY_VALIDPACKET_TIMESTAMP,
														 KEY_INVALIDPACKET_TIMESTAMP,
														 KEY_LAST_NO_GPS_TIMESTAMP,
														 KEY_LAST_HELP_TIMESTAMP,
														 KEY_LAST_POWERCUT_TIMESTAMP,
														 KEY_LAST_LOW_BATTERY_TIMESTAMP,
														 KEY_LAST_STATUS_TERM_INFO,
														 KEY_SPEED_ZERO_COUNTER,
														 KEY_SPEED_0_TO_20_COUNTER,
														 KEY_SPEED_20_TO_40_COUNTER,
														 KEY_SPEED_40_TO_60_COUNTER,
														 KEY_SPEED_60_TO_80_COUNTER,
														 KEY_SPEED_80_TO_100_COUNTER,
														 KEY_SPEED_100_PLUS_COUNTER,
														 KEY_ALLOW_NOTIFY,
														 KEY_FUEL_CHOICE,
														 KEY_FUEL_INFO,
														 KEY_FEATURES,
														 KEY_PRIVILEGES,
														 KEY_IS_HISTORY,
														 
														 KEY_D1_DESCRIPTION,
														 KEY_D2_DESCRIPTION,
														 KEY_D3_DESCRIPTION,
														 KEY_ADDRESS,
														 KEY_GEOZONE_ID,
														 
														 KEY_TRIP_STATUS,
														 KEY_TRIP_ENGINE_ON_SECONDS,
														 KEY_TRIP_ODO,
														 KEY_TRIP_START_TIME,
														 KEY_TRIP_START_LAT,
														 KEY_TRIP_START_LNG,
														 KEY_TRIP_START_ODO,
														 KEY_TRIP_START_FUEL,
														 KEY_TRIP_END_TIME,
														 KEY_TRIP_END_LAT,
														 KEY_TRIP_END_LNG,
														 KEY_TRIP_END_ODO,
														 KEY_TRIP_END_FUEL
							}, KEY_IS_HISTORY + "=" + isHistoryFix,
								null,
								null,
								null,
								KEY_DEVICE_ID);		
	}
	
	/**
	 * @param imei - Device IMEI number
	 * @return cursor over the device with the given imei
	 */
	public Cursor getDeviceDetails(String imei)
	{
		// Unlike getTodaysDevices, this projection appends the driver and vehicle columns, so
		// column positions differ between the cursors the two methods return. Read columns by
		// name, not by index.
		db = DBHelper.getReadableDatabase();
		
		// imei is the primary key, so the cursor holds zero or one row, and an empty cursor means
		// the device is not stored. String.valueOf turns a null imei into the text "null", which
		// matches only a row whose imei is literally that text.
		return db.query(DEVICE_TABLE_NAME, new String[] {KEY_IMEI,
														 KEY_DEVICE_ID,
														 KEY_DEVICE_TYPE,
														 KEY_EQUIPMENT_TYPE,
														 KEY_ISACTIVE,
														 KEY_ISLOCKED,
														 KEY_SIM_PHONE,
														 KEY_EXPIRY_DATE,
														 KEY_INVALID_FRAME_COUNT,
														 KEY_VALID_FRAME_COUNT,
														 KEY_FIX_INTERVAL,
														 KEY_IDLE_TIME_SECONDS,
														 KEY_IDLE_TIME_GAP_SECONDS,
														 KEY_TODAYS_IDLE_SECONDS,
														 KEY_WAITING_IGN_SECONDS,
														 KEY_TODAYS_WAITING_IGN_SECONDS,
														 KEY_TRIP_WAITING_IGN_SECONDS,														 
														 KEY_D1_ON_TIME_SECONDS,
														 KEY_D2_ON_TIME_SECONDS,
														 KEY_D3_ON_TIME_SECONDS,
														 KEY_TODAYS_D1_ON_TIME_SECONDS,
														 KEY_TODAYS_D2_ON_TIME_SECONDS,
														 KEY_TODAYS_D3_ON_TIME_SECONDS,
														 KEY_AC_MISUSE_COUNTER,
														 KEY_TODAYS_AC_MISUSE_COUNTER,
														 KEY_GSM_OFF_SECONDS,
														 KEY_TODAYS_GSM_OFF_SECONDS,
														 KEY_LAST_EVENT_UPDATE_TIME,
														 KEY_LATITUDE,
														 KEY_LONGITUDE,
														 KEY_SPEED,
														 KEY_HEADING,
														 KEY_LAST_IGN_ON_TIME,
														 KEY_LAST_IGN_OFF_TIME,
														 KEY_TODAYS_IGN_ON_TIME_SECONDS,
														 KEY_ODOMETER,
														 KEY_ODOMETER_OFFSET,
														 KEY_TRIP_START_DETAILS,
														 KEY_TRIP_END_DETAILS,
														 KEY_REAL_DIST,
														 KEY_TODAYS_REAL_DIST,
														 KEY_TODAYS_ODO,
														 KEY_LAST_DRIVE_ODO,
														 KEY_LAST_DRIVE_SECONDS,
														 KEY_LAST_DRIVE_IGNORE_SECONDS,
														 KEY_CURRENT_DRIVE_ODO,
														 KEY_RESERVED,
														 KEY_STATUS,
														 KEY_ENABLE_ALERTS,
														 KEY_VALIDPACKET_TIMESTAMP,
														 KEY_INVALIDPACKET_TIMESTAMP,
														 KEY_LAST_NO_GPS_TIMESTAMP,
														 KEY_LAST_HELP_TIMESTAMP,
														 KEY_LAST_POWERCUT_TIMESTAMP,
														 KEY_LAST_LOW_BATTERY_TIMESTAMP,
														 KEY_LAST_STATUS_TERM_INFO,
														 KEY_SPEED_ZERO_COUNTER,
														 KEY_SPEED_0_TO_20_COUNTER,
														 KEY_SPEED_20_TO_40_COUNTER,
														 KEY_SPEED_40_TO_60_COUNTER,
														 KEY_SPEED_60_TO_80_COUNTER,
														 KEY_SPEED_80_TO_100_COUNTER,
														 KEY_SPEED_100_PLUS_COUNTER,
														 KEY_ALLOW_NOTIFY,
														 KEY_FUEL_CHOICE,
														 KEY_FUEL_INFO,
														 KEY_FEATURES,
														 KEY_PRIVILEGES,
														 KEY_IS_HISTORY,
														 
														 KEY_D1_DESCRIPTION,
														 KEY_D2_DESCRIPTION,
														 KEY_D3_DESCRIPTION,
														 KEY_ADDRESS,
														 KEY_GEOZONE_ID,
														 
														 KEY_TRIP_STATUS,
														 KEY_TRIP_ENGINE_ON_SECONDS,
														 KEY_TRIP_ODO,
														 KEY_TRIP_START_TIME,
														 KEY_TRIP_START_LAT,
														 KEY_TRIP_START_LNG,
														 KEY_TRIP_START_ODO,
														 KEY_TRIP_START_FUEL,
														 KEY_TRIP_END_TIME,
														 KEY_TRIP_END_LAT,
														 KEY_TRIP_END_LNG,
														 KEY_TRIP_END_ODO,
														 KEY_TRIP_END_FUEL,										 
														 
														 KEY_DRIVER_NAME,
														 KEY_DRIVER_MOBILE,
														 KEY_DRIVER_LICENSE_NUMBER,
														 KEY_DRIVER_IMAGE_FILE,
														 KEY_DRIVER_LICENSE_EXPIRY,
														 KEY_VEHICLE_IMAGE_FILE
							}, KEY_IMEI + "= ?",
								new String[] {String.valueOf(imei)},
								null,
								null,
								null);		
	}
	
	/**
	 * @param deviceId - Device Id
	 * @return cursor over the device with the given device id
	 */
	public Cursor getDeviceIdDetails(String deviceId)
	{
		// Uses the same projection as getDeviceDetails, but selects by deviceId instead of imei.
		db = DBHelper.getReadableDatabase();
		
		// deviceId has no unique constraint and no ORDER BY is given, so this cursor can hold
		// several rows in an unspecified order. A caller that takes the first row gets an
		// arbitrary one among duplicates. A null deviceId becomes the text "null", as in
		// getDeviceDetails.
		return db.query(DEVICE_TABLE_NAME, new String[] {KEY_IMEI,
														 KEY_DEVICE_ID,
														 KEY_DEVICE_TYPE,
														 KEY_EQUIPMENT_TYPE,
														 KEY_ISACTIVE,
														 KEY_ISLOCKED,
														 KEY_SIM_PHONE,
														 KEY_EXPIRY_DATE,
														 KEY_INVALID_FRAME_COUNT,
														 KEY_VALID_FRAME_COUNT,
														 KEY_FIX_INTERVAL,
														 KEY_IDLE_TIME_SECONDS,
														 KEY_IDLE_TIME_GAP_SECONDS,
														 KEY_TODAYS_IDLE_SECONDS,
														 KEY_WAITING_IGN_SECONDS,
														 KEY_TODAYS_WAITING_IGN_SECONDS,
														 KEY_TRIP_WAITING_IGN_SECONDS,														 
														 KEY_D1_ON_TIME_SECONDS,
														 KEY_D2_ON_TIME_SECONDS,
														 KEY_D3_ON_TIME_SECONDS,
														 KEY_TODAYS_D1_ON_TIME_SECONDS,
														 KEY_TODAYS_D2_ON_TIME_SECONDS,
														 KEY_TODAYS_D3_ON_TIME_SECONDS,
														 KEY_AC_MISUSE_COUNTER,
														 KEY_TODAYS_AC_MISUSE_COUNTER,														 
														 KEY_GSM_OFF_SECONDS,
														 KEY_TODAYS_GSM_OFF_SECONDS,
														 KEY_LAST_EVENT_UPDATE_TIME,														 
														 KEY_LATITUDE,
														 KEY_LONGITUDE,
														 KEY_SPEED,
														 KEY_HEADING,
														 KEY_LAST_IGN_ON_TIME,
														 KEY_LAST_IGN_OFF_TIME,
														 KEY_TODAYS_IGN_ON_TIME_SECONDS,
														 KEY_ODOMETER,
														 KEY_ODOMETER_OFFSET,
														 KEY_TRIP_START_DETAILS,
														 KEY_TRIP_END_DETAILS,														 
														 KEY_REAL_DIST,
														 KEY_TODAYS_REAL_DIST,
														 KEY_TODAYS_ODO,
														 KEY_LAST_DRIVE_ODO,
														 KEY_LAST_DRIVE_SECONDS,
														 KEY_LAST_DRIVE_IGNORE_SECONDS,
														 KEY_CURRENT_DRIVE_ODO,
														 KEY_RESERVED,
														 KEY_STATUS,
														 KEY_ENABLE_ALERTS,														 
														 KEY_VALIDPACKET_TIMESTAMP,
														 KEY_INVALIDPACKET_TIMESTAMP,
														 KEY_LAST_NO_GPS_TIMESTAMP,
														 KEY_LAST_HELP_TIMESTAMP,
														 KEY_LAST_POWERCUT_TIMESTAMP,
														 KEY_LAST_LOW_BATTERY_TIMESTAMP,														 
														 KEY_LAST_STATUS_TERM_INFO,
														 KEY_SPEED_ZERO_COUNTER,
														 KEY_SPEED_0_TO_20_COUNTER,
														 KEY_SPEED_20_TO_40_COUNTER,
														 KEY_SPEED_40_TO_60_COUNTER,
														 KEY_SPEED_60_TO_80_COUNTER,
														 KEY_SPEED_80_TO_100_COUNTER,
														 KEY_SPEED_100_PLUS_COUNTER,														 
														 KEY_ALLOW_NOTIFY,
														 KEY_FUEL_CHOICE,
														 KEY_FUEL_INFO,
														 KEY_FEATURES,
														 KEY_PRIVILEGES,
														 KEY_IS_HISTORY,
														 
														 KEY_D1_DESCRIPTION,
														 KEY_D2_DESCRIPTION,
														 KEY_D3_DESCRIPTION,
														 KEY_ADDRESS,
														 KEY_GEOZONE_ID,
														 
														 KEY_TRIP_STATUS,
														 KEY_TRIP_ENGINE_ON_SECONDS,
														 KEY_TRIP_ODO,
														 KEY_TRIP_START_TIME,
														 KEY_TRIP_START_LAT,
														 KEY_TRIP_START_LNG,
														 KEY_TRIP_START_ODO,
														 KEY_TRIP_START_FUEL,
														 KEY_TRIP_END_TIME,
														 KEY_TRIP_END_LAT,
														 KEY_TRIP_END_LNG,
														 KEY_TRIP_END_ODO,
														 KEY_TRIP_END_FUEL,										 														 										 
														 
														 KEY_DRIVER_NAME,
														 KEY_DRIVER_MOBILE,
														 KEY_DRIVER_LICENSE_NUMBER,
														 KEY_DRIVER_IMAGE_FILE,
														 KEY_DRIVER_LICENSE_EXPIRY,
														 KEY_VEHICLE_IMAGE_FILE
							}, KEY_DEVICE_ID + "= ?",
								new String[] {String.valueOf(deviceId)},
								null,
								null,
								null);		
	}
	
	/**
	 * @return number of rows in the device table
	 */
	public int getDeviceCount()
	{
		// Counts by loading every column of every row into a cursor and asking for its size. An
		// empty table gives 0.
		String countQuery = "SELECT  * FROM " + DEVICE_TABLE_NAME;
	    db = DBHelper.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);
	    
	    // getCount walks the whole result to learn its size, so the cost grows with the number of
	    // device rows.
	    int count = cursor.getCount();
	    // Closing before returning means this call leaves no open cursor behind.
	    cursor.close();
	    
	    return count;
	}	
	
	//---opens the database---
	public SqlLiteDB open() throws SQLException 
	{
		// Must run before any insert, update or delete. getWritableDatabase opens the file,
		// creating or upgrading it as needed. A failure to open for writing surfaces as the
		// declared SQLException.
		db = DBHelper.getWritableDatabase();
		// Returning this lets callers construct and open in one expression.
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		// Closes the helper's database, after which the db field refers to a closed handle. Writes
		// fail until open() or a query method assigns a fresh handle.
		DBHelper.close();
	}

	/**
	 * Deletes every row of device, not a single device, because a null where clause matches all
	 * rows. It returns true only when at least one row was removed, so an already empty table
	 * gives false even though the call succeeded.
	 */
	public boolean deleteDevice() 
	{
		return db.delete(DEVICE_TABLE_NAME, null, null) > 0;
	}	

	/**
	 * Deletes every row of deviceHistory in the same way. getHistoricalDeviceData then returns
	 * nothing until new snapshots are inserted.
	 */
	public boolean deleteDeviceHistory() 
	{
		return db.delete(DEVICE_HISTORY_TABLE_NAME, null, null) > 0;
	}	
	
	/**
	 * Removes all alertStatus rows and returns false when the table was already empty.
	 */
	public boolean deleteAlertstatus() 
	{
		return db.delete(ALERTSTATUS_TABLE_NAME, null, null) > 0;
	}	
	
	/**
	 * Removes all eventdata rows and returns false when the table was already empty.
	 */
	public boolean deleteEventData() 
	{
		return db.delete(EVENTDATA_TABLE_NAME, null, null) > 0;
	}	

	
	/**
	 * Collects every deviceId, in text order, into a list. For example, ids "2", "10" and "1" come
	 * back as "1", "10", "2". An empty table gives an empty list, not null.
	 */
	public List<String> getDeviceList()
	{
		List<String> deviceList = new ArrayList<String>();
		db = DBHelper.getReadableDatabase();
		
		// There is no filter, so rows of every isHistoryFix value are included. A NULL deviceId
		// sorts first and is added to the list as null.
		Cursor cursor = db.query(DEVICE_TABLE_NAME, 
								 new String[] {KEY_DEVICE_ID},
								 null,
								 null, 
								 null, 
								 null, 
								 KEY_DEVICE_ID);
		
		String deviceId;
		// moveToFirst returns false on an empty result, which skips the do-while entirely. Without
		// this check, the first getString would run with no current row.
		if (cursor.moveToFirst())
        {
            do
            {
            	// With a single-column projection, the index found here is 0 on every pass.
            	deviceId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID));
            	Log.d(TAG, "Spinner DeviceId:" + deviceId);
            	// Duplicates are kept, because deviceId is not unique and the query does not ask
            	// for DISTINCT.
            	deviceList.add(deviceId);

            } while (cursor.moveToNext());
        }
		// The list holds plain strings, so it stays usable after the cursor is closed.
		cursor.close();
        
		return deviceList;
	}

	/**
	 * Returns one imei's snapshots whose validPacketTimeStamp is no older than duration days,
	 * oldest first. For example, duration 7 sets a cut-off 604800 seconds before now, and duration
	 * 0 keeps only rows stamped at or after the current second. A negative duration moves the
	 * cut-off into the future.
	 */
	public Cursor getHistoricalDeviceData(String imei, int duration)
	{
		Log.d(TAG, "deviceHistory IMEI:" + imei);
		// Opening the database here may trigger creation or upgrade on first access.
		db = DBHelper.getReadableDatabase();

		// duration is in days, timestamps are in seconds
		long currentTimestamp = System.currentTimeMillis()/Constants.ONE_SECOND_MILLS; 
		long durationTimestamp = currentTimestamp - (duration * 60 * 60 * 24);
				
		// The projection omits the trip columns, even though insertInDeviceHistory stores them. It
		// includes the driver and vehicle columns, which that insert never fills, so they read as
		// NULL. Only imei is bound; the cut-off is concatenated in as a number. Sorting uses the
		// TEXT timestamp column, which matches numeric order only while all timestamps have the
		// same number of digits.
		return db.query(DEVICE_HISTORY_TABLE_NAME, new String[] {KEY_IMEI,
					 KEY_DEVICE_ID,
					 KEY_DEVICE_TYPE,
					 KEY_EQUIPMENT_TYPE,
					 KEY_ISACTIVE,
					 KEY_ISLOCKED,
					 KEY_SIM_PHONE,
					 KEY_EXPIRY_DATE,
					 KEY_INVALID_FRAME_COUNT,
					 KEY_VALID_FRAME_COUNT,
					 KEY_FIX_INTERVAL,
					 KEY_IDLE_TIME_SECONDS,
					 KEY_IDLE_TIME_GAP_SECONDS,
					 KEY_TODAYS_IDLE_SECONDS,					 
					 KEY_WAITING_IGN_SECONDS,
					 KEY_TODAYS_WAITING_IGN_SECONDS,			        			 				 			        			 
					 KEY_TRIP_WAITING_IGN_SECONDS,			        			 				 			        			 
					 KEY_D1_ON_TIME_SECONDS,
					 KEY_D2_ON_TIME_SECONDS,
					 KEY_D3_ON_TIME_SECONDS,			        			 				 			        			 			        			 
					 KEY_TODAYS_D1_ON_TIME_SECONDS,
					 KEY_TODAYS_D2_ON_TIME_SECONDS,
					 KEY_TODAYS_D3_ON_TIME_SECONDS,
					 KEY_AC_MISUSE_COUNTER,
					 KEY_TODAYS_AC_MISUSE_COUNTER,
					 KEY_GSM_OFF_SECONDS,					 
					 KEY_TODAYS_GSM_OFF_SECONDS,
					 KEY_LAST_EVENT_UPDATE_TIME,			        			 				 
					 KEY_LATITUDE,
					 KEY_LONGITUDE,
					 KEY_SPEED,
					 KEY_HEADING,
					 KEY_LAST_IGN_ON_TIME,
					 KEY_LAST_IGN_OFF_TIME,
					 KEY_TODAYS_IGN_ON_TIME_SECONDS,
					 KEY_ODOMETER,
					 KEY_ODOMETER_OFFSET,
					 KEY_TRIP_START_DETAILS,
					 KEY_TRIP_END_DETAILS,
					 KEY_REAL_DIST,
					 KEY_TODAYS_REAL_DIST,
					 KEY_TODAYS_ODO,
					 KEY_LAST_DRIVE_ODO,
					 KEY_LAST_DRIVE_SECONDS,
					 KEY_LAST_DRIVE_IGNORE_SECONDS,					 
					 KEY_CURRENT_DRIVE_ODO,			        			 				 
					 KEY_RESERVED,
					 KEY_STATUS,
					 KEY_ENABLE_ALERTS,
					 KEY_VALIDPACKET_TIMESTAMP,
					 KEY_INVALIDPACKET_TIMESTAMP,
					 KEY_LAST_NO_GPS_TIMESTAMP,
					 KEY_LAST_HELP_TIMESTAMP,
					 KEY_LAST_POWERCUT_TIMESTAMP,
					 KEY_LAST_LOW_BATTERY_TIMESTAMP,
					 KEY_LAST_STATUS_TERM_INFO,
					 KEY_SPEED_ZERO_COUNTER,
					 KEY_SPEED_0_TO_20_COUNTER,			        			 
					 KEY_SPEED_20_TO_40_COUNTER,			        			 
					 KEY_SPEED_40_TO_60_COUNTER,			        			 
					 KEY_SPEED_60_TO_80_COUNTER,			        			 
					 KEY_SPEED_80_TO_100_COUNTER,			        			 
					 KEY_SPEED_100_PLUS_COUNTER,			        			 
					 KEY_ALLOW_NOTIFY,
					 KEY_FUEL_CHOICE,
					 KEY_FUEL_INFO,
					 KEY_FEATURES,
					 KEY_PRIVILEGES,
					 KEY_IS_HISTORY,
					 KEY_D1_DESCRIPTION,
					 KEY_D2_DESCRIPTION,
					 KEY_D3_DESCRIPTION,					 
					 KEY_ADDRESS,
					 KEY_GEOZONE_ID,					 															 
					 KEY_DRIVER_NAME,
					 KEY_DRIVER_MOBILE,
					 KEY_DRIVER_LICENSE_NUMBER,
					 KEY_DRIVER_IMAGE_FILE,
					 KEY_DRIVER_LICENSE_EXPIRY,
					 KEY_VEHICLE_IMAGE_FILE			        			 				 
		}, KEY_IMEI + "= ?" + " AND " + KEY_VALIDPACKET_TIMESTAMP + " >= " + durationTimestamp,
						new String[] {String.valueOf(imei)},
						null,
						null,
						KEY_VALIDPACKET_TIMESTAMP);		
	}	
}
