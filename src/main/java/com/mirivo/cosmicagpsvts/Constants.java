/*
 * Shared tuning values, option codes and server endpoint URLs. The URLs are built once, when the
 * class loads, from a server address read from a system property, with a fallback if the property
 * is absent.
 */
package com.mirivo.cosmicagpsvts;

public class Constants {

    /*
    CUSTOM CONSTANTS
     */
    public static final String API_HIT_DEFAULT_SYNC_DIFF_STR = "60"; // 60 seconds, for API hit default sync time (Default is 60)
    /**
     * Parsed from the string above, giving 60. It is not final, so other code can change it at run
     * time.
     */
    public static int API_HIT_DIFF = Integer.parseInt(API_HIT_DEFAULT_SYNC_DIFF_STR);
    public static final int ONE_SECOND_MILLS = 1000;
    public static final int MIN_API_HIT_SYNC_SECONDS = 30; // 30 seconds
    // Background Fuel Feature chosen on Privillages
    public static final int FUEL_DISABLED = 0;
    public static final int FUEL_DEVICE_VALUE = 1;
    public static final int FUEL_CALCULATED_VALUE = 2;
    public static final int FUEL_AVG_VALUE = 3;

    public static final int ON_DEMANAD_REFRESH_DEVICE_API_HIT_DIFF = 30; // 30 seconds

    public static final int APP_USAGE_UPLOAD_TASK_REST_HOUR = 3;
    public static final int UPLOAD_WINDOW_HOUR = 3;

    public static final int API_SUCCESS = 1;
    public static final int API_FAILED = 0;

    public static final int IS_TRIP_ACTIVATED = 1;
    public static final String API_RESULT_IS_INVALID_PASSWORD = "Invalid Password";
    /**
     * 23 × 60 × 60 = 82800 seconds.
     */
    public static final int APP_USAGE_UPLOAD_INTERVAL = 23 * 60 * 60; // 23 hrs in seconds
    /**
     * 30 × 60 = 1800 seconds.
     */
    public static final int PROFILE_API_HIT_DIFF = 30 * 60; // 30 mins
    /*
    SERVER CONSTANTS
     */
    // The server address (host or host:port), set with the system property "server.address".
    private static final String SERVER_IP_ADDRESS = System.getProperty("server.address", "203.0.113.10");
    public static final String BASE_URL =  "http://"+SERVER_IP_ADDRESS+"/external/api/v3/";
    public static final String REGISTER_USER_API = ""; // Not defined yet
    public static final String LOGIN_API = BASE_URL + "account/";
    public static final String DEVICE_SYNC_API =  BASE_URL + "vehicles/";
    public static final String DEVICE_TRIP_API =  BASE_URL + "updateTripStatus/";
    /**
     * Ends with '?', so callers append query parameters straight after it.
     */
    public static final String APP_USAGE_UPLOAD_API =  BASE_URL + "andriodVtsAppUsage?";
}
