/*
 * Plain data holder for one tracked vehicle's state, counters, trip values and daily totals. Its
 * package-private fields are read and written directly by other classes in the package. Three
 * value constructors fill different subsets: a short summary, a full record and a daily report.
 * Any field a constructor does not assign keeps the Java default (0, 0.0 or null). No methods,
 * checks or conversions run here apart from one narrowing cast, and every other value is stored
 * exactly as passed.
 */
package com.mirivo.cosmicagpsvts;

public class Device {

    String deviceId;
    /**
     * -1 when built by the full constructor, the passed value in the summary constructor, and 0
     * after the no-arg or report constructor.
     */
    int id;
    String imei;
    /**
     * The only timestamp assigned by all three value constructors.
     */
    long validPacketTimeStamp;
    /**
     * A separate field from deviceType; only the full constructor sets both.
     */
    String equipmentType;
    /**
     * Set by the summary and full constructors; 0 after the report constructor.
     */
    int statusTermInfo;
    long lastIgnitionOnTime;
    long lastIgnitionOffTime;
    double speed;
    double todaysODO;
    String d1_description;
    String d2_description;
    String d3_description;
    String address;
    /**
     * Only the report constructor assigns this. It stays null in every other case, including the
     * full record.
     */
    String reportType;
    double todaysRealDist;
    /**
     * A long field that the full constructor fills from an int argument by widening.
     */
    long todaysIgnitionOnTimeSeconds;
    long todaysIdleTimeSeconds;
    long todays_d1_OnTimeSeconds;
    long todays_d2_OnTimeSeconds;
    long todays_d3_OnTimeSeconds;

    /**
     * This and the fields down to fuelInfo are assigned only by the full constructor, apart from
     * validPacketTimeStamp, statusTermInfo and the few totals noted elsewhere. The summary and
     * report constructors leave them at defaults.
     */
    String deviceType;
    String isActive;
    int isLocked;
    String simPhoneNumber;
    long expiryDate;
    int invalidFrameCount;
    int validFrameCount;
    int fixInterval;
    int idleTimeSeconds;
    int idleTimeUpdateGapinSeconds;
    int waitingIgnitionTime;
    /**
     * An int field, while the report constructor receives this value as a long and casts it.
     */
    int todaysWaitingIgnitionTime;
    int tripWaitingIgnitionTime;
    int d1_OnTimeSeconds;
    int d2_OnTimeSeconds;
    int d3_OnTimeSeconds;
    int acMisuseCounter;
    int todaysAcMisuseCounter;
    int gsmOffSeconds;
    int todaysGsmOffSeconds;
    long lastEventUpdateTime;
    double lat;
    double lng;
    double heading;
    double odometer;
    double odometerOffset;
    String tripStartDetails;
    String tripEndDetails;
    double realDist;
    double lastDriveOdometer;
    int lastDriveTimeSeconds;
    int lastDriveIgnoreTimeSeconds;
    double currentDriveOdometer;
    String reserved;
    String status;
    int enableAlerts;
    long invalidPacketTimeStamp;
    long lastNoGpsSignalTime;
    long lastHelpPacketTime;
    long lastPowerCutTime;
    long lastLowBatteryTime;
    /**
     * Seven speed counters, each stored exactly as given by the full constructor. Nothing here
     * relates them to each other or to speed.
     */
    int speed0Counter;
    int speed0_to_20Counter;
    int speed20_to_40Counter;
    int speed40_to_60Counter;
    int speed60_to_80Counter;
    int speed80_to_100Counter;
    int speed100plusCounter;
    int allowNotify;
    int fuelChoice;
    int features;
    int privileges;
    int isHistoryFix;
    String geozoneId;
    int tripStatus;
    long tripEngineOnSeconds;
    double tripOdo;
    long tripStartTime;
    double tripStartTimeLat;
    double tripStartTimeLng;
    double tripStartTimeOdo;
    /**
     * The start and end fuel values are float fields, unlike the double odometer and position
     * values beside them.
     */
    float tripStartTimeFuel;
    long tripEndTime;
    double tripEndTimeLat;
    double tripEndTimeLng;
    double tripEndTimeOdo;
    float tripEndTimeFuel;
    /**
     * Stored as the passed string; it is not parsed here.
     */
    String fuelInfo;





    /**
     * Leaves every field at its default: id 0, numbers zero and references null. Callers are
     * expected to fill fields directly.
     */
    public Device(){

    }

    /**
     * Sets only identity, the latest valid packet time, ignition times, speed, today's odometer,
     * the three descriptions and the address. The trip, counter and report fields stay at
     * defaults. Note the argument order: id and imei come before deviceId.
     */
    public Device(int id, String imei, String deviceId, long validPacketTimeStamp, String equipmentType, int statusTermInfo, long lastIgnitionOnTime, long lastIgnitionOffTime, double speed, double todaysODO,String d1_description, String d2_description, String d3_description, String address) {
        this.id = id;
        this.imei = imei;
        this.deviceId = deviceId;
        this.validPacketTimeStamp = validPacketTimeStamp;
        this.equipmentType = equipmentType;
        this.statusTermInfo = statusTermInfo;
        this.lastIgnitionOnTime = lastIgnitionOnTime;
        this.lastIgnitionOffTime = lastIgnitionOffTime;
        this.speed = speed;
        this.todaysODO = todaysODO;
        this.d1_description = d1_description;
        this.d2_description = d2_description;
        this.d3_description = d3_description;
        this.address = address;
    }

    /**
     * Copies every field except reportType, which stays null. Arguments must follow this
     * signature's order, imei then deviceId, which differs from both the summary constructor and
     * the field declarations. Several int arguments, such as todaysIdleTimeSeconds and the
     * todays_d1/d2/d3 on-time values, are widened into long fields.
     */
    public Device(String imei, String deviceId, String deviceType, String equipmentType, String isActive, int isLocked, String simPhoneNumber, long expiryDate, int invalidFrameCount, int validFrameCount, int fixInterval, int idleTimeSeconds, int idleTimeUpdateGapinSeconds, int todaysIdleTimeSeconds, int waitingIgnitionTime, int todaysWaitingIgnitionTime, int tripWaitingIgnitionTime, int d1_OnTimeSeconds, int d2_OnTimeSeconds, int d3_OnTimeSeconds, int todays_d1_OnTimeSeconds, int todays_d2_OnTimeSeconds, int todays_d3_OnTimeSeconds, int acMisuseCounter, int todaysAcMisuseCounter, int gsmOffSeconds, int todaysGsmOffSeconds, long lastEventUpdateTime, double lat, double lng, double speed, double heading, long lastIgnitionOnTime, long lastIgnitionOffTime, int todaysIgnitionOnTimeSeconds, double odometer, double odometerOffset, String tripStartDetails, String tripEndDetails, double realDist, double todaysRealDist, double todaysODO, double lastDriveOdometer, int lastDriveTimeSeconds, int lastDriveIgnoreTimeSeconds, double currentDriveOdometer, String reserved,String status,int enableAlerts, long validPacketTimeStamp, long invalidPacketTimeStamp, long lastNoGpsSignalTime, long lastHelpPacketTime, long lastPowerCutTime, long lastLowBatteryTime, int statusTermInfo, int speed0Counter, int speed0_to_20Counter, int speed20_to_40Counter, int speed40_to_60Counter, int speed60_to_80Counter, int speed80_to_100Counter, int speed100plusCounter, int allowNotify, int fuelChoice, int features,int privileges,int isHistoryFix,String d1_description, String d2_description, String d3_description, String address, String geozoneId, int tripStatus, long tripEngineOnSeconds, double tripOdo, long tripStartTime, double tripStartTimeLat, double tripStartTimeLng, double tripStartTimeOdo, float tripStartTimeFuel, long tripEndTime, double tripEndTimeLat, double tripEndTimeLng, double tripEndTimeOdo, float tripEndTimeFuel, String fuelInfo) {
        // The id is not a parameter here, so every object built this way has -1. That separates it
        // from the 0 default and from ids passed to the summary constructor.
        this.id = -1;
        this.imei = imei;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.equipmentType = equipmentType;
        this.isActive = isActive;
        this.isLocked = isLocked;
        this.simPhoneNumber = simPhoneNumber;
        this.expiryDate = expiryDate;
        this.invalidFrameCount = invalidFrameCount;
        this.validFrameCount = validFrameCount;
        this.fixInterval = fixInterval;
        this.idleTimeSeconds = idleTimeSeconds;
        this.idleTimeUpdateGapinSeconds = idleTimeUpdateGapinSeconds;
        this.todaysIdleTimeSeconds = todaysIdleTimeSeconds;
        this.waitingIgnitionTime = waitingIgnitionTime;
        this.todaysWaitingIgnitionTime = todaysWaitingIgnitionTime;
        this.tripWaitingIgnitionTime = tripWaitingIgnitionTime;
        this.d1_OnTimeSeconds = d1_OnTimeSeconds;
        this.d2_OnTimeSeconds = d2_OnTimeSeconds;
        this.d3_OnTimeSeconds = d3_OnTimeSeconds;
        this.todays_d1_OnTimeSeconds = todays_d1_OnTimeSeconds;
        this.todays_d2_OnTimeSeconds = todays_d2_OnTimeSeconds;
        this.todays_d3_OnTimeSeconds = todays_d3_OnTimeSeconds;
        this.acMisuseCounter = acMisuseCounter;
        this.todaysAcMisuseCounter = todaysAcMisuseCounter;
        this.gsmOffSeconds = gsmOffSeconds;
        this.todaysGsmOffSeconds = todaysGsmOffSeconds;
        this.lastEventUpdateTime = lastEventUpdateTime;
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
        this.heading = heading;
        this.lastIgnitionOnTime = lastIgnitionOnTime;
        this.lastIgnitionOffTime = lastIgnitionOffTime;
        this.todaysIgnitionOnTimeSeconds = todaysIgnitionOnTimeSeconds;
        this.odometer = odometer;
        this.odometerOffset = odometerOffset;
        this.tripStartDetails = tripStartDetails;
        this.tripEndDetails = tripEndDetails;
        this.realDist = realDist;
        this.todaysRealDist = todaysRealDist;
        this.todaysODO = todaysODO;
        this.lastDriveOdometer = lastDriveOdometer;
        this.lastDriveTimeSeconds = lastDriveTimeSeconds;
        this.lastDriveIgnoreTimeSeconds = lastDriveIgnoreTimeSeconds;
        this.currentDriveOdometer = currentDriveOdometer;
        this.reserved = reserved;
        this.status = status;
        this.enableAlerts = enableAlerts;
        this.validPacketTimeStamp = validPacketTimeStamp;
        this.invalidPacketTimeStamp = invalidPacketTimeStamp;
        this.lastNoGpsSignalTime = lastNoGpsSignalTime;
        this.lastHelpPacketTime = lastHelpPacketTime;
        this.lastPowerCutTime = lastPowerCutTime;
        this.lastLowBatteryTime = lastLowBatteryTime;
        this.statusTermInfo = statusTermInfo;
        this.speed0Counter = speed0Counter;
        this.speed0_to_20Counter = speed0_to_20Counter;
        this.speed20_to_40Counter = speed20_to_40Counter;
        this.speed40_to_60Counter = speed40_to_60Counter;
        this.speed60_to_80Counter = speed60_to_80Counter;
        this.speed80_to_100Counter = speed80_to_100Counter;
        this.speed100plusCounter = speed100plusCounter;
        this.allowNotify = allowNotify;
        this.fuelChoice = fuelChoice;
        this.features = features;
        this.privileges = privileges;
        this.isHistoryFix = isHistoryFix;
        this.d1_description = d1_description;
        this.d2_description = d2_description;
        this.d3_description = d3_description;
        this.address = address;
        this.geozoneId = geozoneId;
        this.tripStatus = tripStatus;
        this.tripEngineOnSeconds = tripEngineOnSeconds;
        this.tripOdo = tripOdo;
        this.tripStartTime = tripStartTime;
        this.tripStartTimeLat = tripStartTimeLat;
        this.tripStartTimeLng = tripStartTimeLng;
        this.tripStartTimeOdo = tripStartTimeOdo;
        this.tripStartTimeFuel = tripStartTimeFuel;
        this.tripEndTime = tripEndTime;
        this.tripEndTimeLat = tripEndTimeLat;
        this.tripEndTimeLng = tripEndTimeLng;
        this.tripEndTimeOdo = tripEndTimeOdo;
        this.tripEndTimeFuel = tripEndTimeFuel;
        this.fuelInfo = fuelInfo;
    }

    /**
     * Sets identity, report type, the valid packet time and today's totals. The id stays 0, and
     * position, trip, status and counter fields stay at defaults.
     */
    public Device(String imei, String deviceId, String reportType, long validPacketTimeStamp, double todaysODO, double todaysRealDist, long todaysIgnitionOnTimeSeconds, long todaysIdleTimeSeconds, long todaysWaitingIgnitionTime, long todays_d1_OnTimeSeconds, long todays_d2_OnTimeSeconds, long todays_d3_OnTimeSeconds) {
        this.imei = imei;
        this.deviceId = deviceId;
        this.reportType = reportType;
        this.validPacketTimeStamp = validPacketTimeStamp;
        this.todaysODO = todaysODO;
        this.todaysRealDist = todaysRealDist;
        this. todaysIgnitionOnTimeSeconds = todaysIgnitionOnTimeSeconds;
        this.todaysIdleTimeSeconds = todaysIdleTimeSeconds;
        // The long argument is narrowed to fit the int field. Values above Integer.MAX_VALUE keep
        // only their low 32 bits, e.g. 2147483648 becomes -2147483648.
        this.todaysWaitingIgnitionTime = (int) todaysWaitingIgnitionTime;
        this.todays_d1_OnTimeSeconds = todays_d1_OnTimeSeconds;
        this.todays_d2_OnTimeSeconds = todays_d2_OnTimeSeconds;
        this.todays_d3_OnTimeSeconds = todays_d3_OnTimeSeconds;
    }
}
