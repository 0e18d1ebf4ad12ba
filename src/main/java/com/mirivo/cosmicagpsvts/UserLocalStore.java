/*
 * Persists the signed-in account, its profile fields, a logged-in flag, table and API sync
 * timestamps, app-usage counters and several status flags in one private SharedPreferences file.
 * Each getter reads one key with a fixed default, so missing keys never cause an error and instead
 * yield 0, false, an empty string or a chosen placeholder. Most count setters add their argument
 * to the stored value rather than replace it. Reading the user through getLoggedInUser or
 * getLoggedInUserProfileData also increments a usage counter. clearData wipes every key at once,
 * after which all getters fall back to their defaults.
 */
package com.mirivo.cosmicagpsvts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thin wrapper over a SharedPreferences file; it keeps no state of its own beyond the preferences
 * handle, so several instances built from any Context of the same app read and write the same
 * data.
 */
public class UserLocalStore {
    /**
     * Log tag shared by every diagnostic message in this class; password values are never written
     * to the log, only masked or omitted.
     */
    public static final String TAG = "SP_LOG";
    /**
     * Step added to loginCount by getLoggedInUser and to profileHitCount by
     * getLoggedInUserProfileData, so each read of the user counts as exactly one hit.
     */
    private final int INCREASE_LOGIN_COUNT=1;
   /**
    * Preferences file name; changing it would orphan all previously stored keys, because they
    * would stay in the old file.
    */
   public static final String SP_NAME = "userDetails";
    /**
     * Assigned once in the constructor and used by every method; it is package-visible, so code in
     * the same package can edit the file directly and bypass these accessors.
     */
    SharedPreferences userLocalDatabase = null;
    public UserLocalStore(Context context) {
        // MODE_PRIVATE limits the file to this app. Android returns the same preferences object
        // for the same name within a process, so edits made through one instance are seen by all
        // others.
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes every profile field, including the login credentials, in one editor transaction. It
     * is the only method here that sets the username and password keys, so it must run before
     * getLoggedInUserId or getLoggedInUserPassword return anything but an empty string.
     */
    public void storeUserData(User user) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // The key names used here must match the ones read back in getLoggedInUser and
        // getLoggedInUserProfileData exactly, or the reads silently return their defaults.
        spEditor.putString("username", user.username);
        spEditor.putString("password", user.password);
        spEditor.putString("name", user.accountName);
        spEditor.putString("email", user.email);
        // Numeric fields are stored with putInt or putLong, and the readers use getInt or getLong
        // on the same keys; changing a key's stored type makes the typed getter throw
        // ClassCastException on data already saved.
        spEditor.putInt("type", user.type);

        spEditor.putString("isActive", user.isActive);
        spEditor.putString("managerId", user.managerId);
        spEditor.putInt("maxLimit", user.maxLimit);
        spEditor.putString("brandName", user.brandName);
        spEditor.putString("description", user.description);
        spEditor.putString("email", user.email);
        spEditor.putString("mobile", user.mobile);
        spEditor.putInt("smsBalance", user.smsBalance);
        spEditor.putInt("smsAllocated", user.smsAllocated);
        spEditor.putInt("smsSuccessCounter", user.smsSuccessCounter);
        spEditor.putInt("smsFailCounter", user.smsFailCounter);
        spEditor.putInt("emailBalance", user.emailBalance);
        spEditor.putInt("emailSuccessCounter", user.emailSuccessCounter);
        spEditor.putInt("emailFailCounter", user.emailFailCounter);
        spEditor.putInt("voiceBalance", user.voiceBalance);
        spEditor.putInt("voiceSuccessCounter", user.voiceSuccessCounter);
        spEditor.putInt("voiceFailCounter", user.voiceFailCounter);
        spEditor.putInt("voiceAllocated", user.voiceAllocated);

        // Tracking SMS counters are kept separate from the plain smsBalance and related keys, so
        // updating one family never touches the other.
        spEditor.putInt("trackingSMSBalance", user.trackingSMSBalance);
        spEditor.putInt("trackingSMSAllocated", user.trackingSMSAllocated);
        spEditor.putInt("trackingSMSSuccessCounter", user.trackingSMSSuccessCounter);

        spEditor.putInt("features", user.features);
        // Stored as a long, so the full value is kept; getLoggedInUserProfileData reads it back
        // with a default of 0.
        spEditor.putLong("activeTimeStamp", user.activeTimeStamp);
        // commit() writes to disk synchronously before returning, so the profile is persisted
        // before the caller continues, for example before the login flag is set. Its boolean
        // result is ignored, so a failed write goes unnoticed.
        spEditor.commit(); // for complete  before
    }

    /**
     * Refreshes the profile fields but deliberately leaves the username and password keys
     * untouched, so a profile refresh cannot alter the stored login.
     */
    public void updateStoredUserData(User user) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("name", user.accountName);
        spEditor.putString("email", user.email);
        spEditor.putInt("type", user.type);

        spEditor.putString("isActive", user.isActive);
        spEditor.putString("managerId", user.managerId);
        spEditor.putInt("maxLimit", user.maxLimit);
        spEditor.putString("brandName", user.brandName);
        spEditor.putString("description", user.description);
        spEditor.putString("email", user.email);
        spEditor.putString("mobile", user.mobile);
        spEditor.putInt("smsBalance", user.smsBalance);
        spEditor.putInt("smsAllocated", user.smsAllocated);
        spEditor.putInt("smsSuccessCounter", user.smsSuccessCounter);
        spEditor.putInt("smsFailCounter", user.smsFailCounter);
        spEditor.putInt("emailBalance", user.emailBalance);
        spEditor.putInt("emailSuccessCounter", user.emailSuccessCounter);
        spEditor.putInt("emailFailCounter", user.emailFailCounter);
        spEditor.putInt("voiceBalance", user.voiceBalance);
        spEditor.putInt("voiceSuccessCounter", user.voiceSuccessCounter);
        spEditor.putInt("voiceFailCounter", user.voiceFailCounter);
        spEditor.putInt("voiceAllocated", user.voiceAllocated);

        spEditor.putInt("trackingSMSBalance", user.trackingSMSBalance);
        spEditor.putInt("trackingSMSAllocated", user.trackingSMSAllocated);
        spEditor.putInt("trackingSMSSuccessCounter", user.trackingSMSSuccessCounter);
        spEditor.putInt("features", user.features);


        spEditor.putLong("activeTimeStamp", user.activeTimeStamp);
        // apply() updates the in-memory map at once, so reads in the same process see the new
        // values immediately, while the disk write happens in the background; a process kill right
        // after may lose it.
        spEditor.apply(); // continue the execution
    }


    /**
     * Returns an empty string when no path has been saved or after clearData, so callers must
     * treat an empty string as no image.
     */
    public String getProfileImageFilePath() {
        return userLocalDatabase.getString("profileImageFilePath", "");
    }

    /**
     * Stores whatever path is given, without checking it; a null argument makes putString remove
     * the key, and the getter then returns its empty default again.
     */
    public void setProfileImageFilePath(String profileImageFilePath) {
        Log.d(TAG, "setProfileImageFilePath: "+profileImageFilePath);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("profileImageFilePath", profileImageFilePath);
        spEditor.apply();
    }
    /**
     * Rebuilds a minimal User from the five login-related keys. It has a side effect: every call
     * adds INCREASE_LOGIN_COUNT to loginCount, so calling it from several places inflates that
     * counter.
     */
    public User getLoggedInUser() {
        String password;
        String username;
        String name;
        String email;
        int type;
        Log.d(TAG, "In getLoggedInUser ");
        // Missing keys give an empty string, or 0 for the type, so after clearData this still
        // returns a User object rather than null, just with empty fields.
        name = userLocalDatabase.getString("name", "");
        Log.d(TAG, "ACC NAME : " + name);
        type = userLocalDatabase.getInt("type", 0);
        password = userLocalDatabase.getString("password", "");
        username = userLocalDatabase.getString("username", "");
        email = userLocalDatabase.getString("email", "");
        User storedUser = new User(username, password, name, email, type
        );
        Log.d(TAG, "NAME : " + name);
        // Only a mask is logged: an empty password logs nothing and any non-empty one logs four
        // asterisks, so the real length is hidden.
        Log.d(TAG, "Password : " + (password.isEmpty() ? "" : "****"));
        // setLoginCount adds its argument to the stored total. For example, a stored 4 becomes 5
        // after this call.
        setLoginCount(INCREASE_LOGIN_COUNT);
        return storedUser;
    }

    /**
     * Reads every stored profile key into a full User and increments profileHitCount by
     * INCREASE_LOGIN_COUNT on each call.
     */
    public User getLoggedInUserProfileData() {
        String password, username;
        String accountName,managerId,isActive;
        int type,maxLimit,smsBalance,smsAllocated,smsSuccessCounter,smsFailCounter,emailBalance,emailSuccessCounter,emailFailCounter,voiceBalance,voiceSuccessCounter,voiceFailCounter,voiceAllocated,features,trackingSMSBalance,trackingSMSAllocated,trackingSMSSuccessCounter;
        String brandName,description,email,mobile;
        long activeTimeStamp;
        Log.d(TAG, "In getLoggedInUserProfileData ");
        // Every read supplies a default (an empty string, 0 or 0L), so a partially stored profile
        // yields a User whose missing fields are blank or zero.
        password = userLocalDatabase.getString("password", "");
        username = userLocalDatabase.getString("username", "");
        accountName = userLocalDatabase.getString("name", "");
        type = userLocalDatabase.getInt("type", 0);


        isActive = userLocalDatabase.getString("isActive", "");
        managerId = userLocalDatabase.getString("managerId", "");
        maxLimit = userLocalDatabase.getInt("maxLimit", 0);
        brandName = userLocalDatabase.getString("brandName", "");
        description = userLocalDatabase.getString("description", "");
        email = userLocalDatabase.getString("email", "");
        mobile = userLocalDatabase.getString("mobile", "");
        smsBalance = userLocalDatabase.getInt("smsBalance", 0);
        smsAllocated = userLocalDatabase.getInt("smsAllocated", 0);
        smsSuccessCounter = userLocalDatabase.getInt("smsSuccessCounter", 0);
        smsFailCounter = userLocalDatabase.getInt("smsFailCounter", 0);
        emailBalance = userLocalDatabase.getInt("emailBalance", 0);
        emailSuccessCounter = userLocalDatabase.getInt("emailSuccessCounter", 0);
        emailFailCounter = userLocalDatabase.getInt("emailFailCounter", 0);
        voiceBalance = userLocalDatabase.getInt("voiceBalance", 0);
        voiceSuccessCounter = userLocalDatabase.getInt("voiceSuccessCounter", 0);
        voiceFailCounter = userLocalDatabase.getInt("voiceFailCounter", 0);
        voiceAllocated = userLocalDatabase.getInt("voiceAllocated", 0);
        trackingSMSBalance = userLocalDatabase.getInt("trackingSMSBalance", 0);
        trackingSMSAllocated = userLocalDatabase.getInt("trackingSMSAllocated", 0);
        trackingSMSSuccessCounter = userLocalDatabase.getInt("trackingSMSSuccessCounter", 0);
        features = userLocalDatabase.getInt("features", 0);
        // activeTimeStamp is the only long among the profile fields; it must be read with getLong
        // because it was stored with putLong.
        activeTimeStamp = userLocalDatabase.getLong("activeTimeStamp", 0);


        // Arguments are positional, so their order must match the User constructor's parameter
        // list exactly; swapping two int arguments still compiles but puts values into the wrong
        // fields. The last two arguments are passed as empty strings and are not read from
        // preferences.
        User storedUser = new User(
            accountName
            , username
            , password
            , isActive
            , managerId
            , brandName
            , description
            , email
            , mobile
            , type
            , maxLimit
            , smsBalance
            , smsAllocated
            , smsSuccessCounter
            , smsFailCounter
            , emailBalance
            , emailSuccessCounter
            , emailFailCounter
            , voiceBalance
            , voiceAllocated
            , voiceSuccessCounter
            , voiceFailCounter
            , trackingSMSBalance
            , trackingSMSAllocated
            , trackingSMSSuccessCounter
            , features
            , activeTimeStamp
            , ""
            , ""
        );
        //logger hit
        setProfileHitCount(INCREASE_LOGIN_COUNT);
        // By the time this returns, profileHitCount has already been queued for writing with
        // apply(), so the in-memory value is current even if the disk write is still pending.
        return storedUser;
    }

    /**
     * Returns the stored username key, not the account name; it is an empty string until
     * storeUserData has run or after clearData.
     */
    public String getLoggedInUserId() {
        String accountId;
        accountId = userLocalDatabase.getString("username", "");
        Log.d(TAG, "In getLoggedInUserId: "+accountId);
        return accountId;
    }

    /**
     * Returns the password exactly as storeUserData saved it, or an empty string when none is
     * stored; the log line deliberately omits the value.
     */
    public String getLoggedInUserPassword() {
        String password;
        password = userLocalDatabase.getString("password", "");
        Log.d(TAG, "In getLoggedInUserPassword");
        return password;
    }

    /**
     * A value of 0 means the key has never been set or was cleared, which callers can distinguish
     * from any real timestamp they have saved.
     */
    public long getLastDeviceTableSyncTime() {
        long lastTableSyncTime;
        lastTableSyncTime = userLocalDatabase.getLong("lastDeviceTableSyncTime", 0);
        Log.d(TAG, "In getLastDeviceTableSyncTime: "+lastTableSyncTime);
        return lastTableSyncTime;
    }

    /**
     * Same pattern as the table sync times: it returns 0 when the key is absent, and
     * setLastApiHitTime overwrites it outright rather than adding to it.
     */
    public long getLastApiHitTime() {
        long lastApiHitTime;
        lastApiHitTime = userLocalDatabase.getLong("lastApiHitTime", 0);
        Log.d(TAG, "In getLastApiHitTime lastApiHitTime: "+lastApiHitTime);
        return lastApiHitTime;
    }

    public long getLastDeviceHistoryTableSyncTime() {
        long lastTableSyncTime;
        lastTableSyncTime = userLocalDatabase.getLong("lastDeviceHistoryTableSyncTime", 0);
        Log.d(TAG, "In getLastDeviceHistoryTableSyncTime: "+lastTableSyncTime);
        return lastTableSyncTime;
    }

    /**
     * The log text says set although this only reads; the returned value is the stored
     * lastEventTableSyncTime or 0.
     */
    public long getLastEventTableSyncTime() {
        long lastTableSyncTime;
        lastTableSyncTime = userLocalDatabase.getLong("lastEventTableSyncTime", 0);
        Log.d(TAG, "In setLastEventTableSyncTime: "+lastTableSyncTime);
        return lastTableSyncTime;
    }

    public long getLastAlertStatusTableSyncTime() {
        long lastTableSyncTime;
        lastTableSyncTime = userLocalDatabase.getLong("lastAlertStatusTableSyncTime", 0);
        Log.d(TAG, "In setLastAlertStatusTableSyncTime: "+lastTableSyncTime);
        return lastTableSyncTime;
    }

    /**
     * The sync-time setters replace the value rather than accumulate it, unlike the count setters
     * further down.
     */
    public void setLastDeviceTableSyncTime(long deviceSync) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putLong("lastDeviceTableSyncTime", deviceSync);
        // commit() blocks until the value is on disk, so a later process restart starts from this
        // timestamp.
        spEditor.commit(); // for complete  before
    }

    public void setLastApiHitTime(long apiHitTime) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putLong("lastApiHitTime", apiHitTime);
        spEditor.commit(); // for complete  before
    }

    public void setLastDeviceHistoryTableSyncTime(long deviceHistSync) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putLong("lastDeviceHistoryTableSyncTime", deviceHistSync);
        spEditor.commit(); // for complete  before
    }

    public void setLastEventTableSyncTime(long eventSync) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putLong("lastEventTableSyncTime", eventSync);
        spEditor.commit(); // for complete  before
    }

    public void setLastAlertStatusTableSyncTime(long alertSync) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putLong("lastAlertStatusTableSyncTime", alertSync);
        spEditor.commit(); // for complete  before
    }

    /**
     * Returns the raw stored value in whatever unit setLastProfileSyncTime was given;
     * getLastProfileSyncUnixTime reads the same key but scales it.
     */
    public long getLastProfileSyncTime() {
        long lastProfileSyncTime;
        lastProfileSyncTime = userLocalDatabase.getLong("lastProfileSyncTime", 0);
        Log.d(TAG, "In getLastProfileSyncTime: "+lastProfileSyncTime);
        return lastProfileSyncTime;
    }

    /**
     * Reads the same lastProfileSyncTime key and divides it by Constants.ONE_SECOND_MILLS. Integer
     * division truncates any remainder, so a value that is not an exact multiple loses its
     * fractional part.
     */
    public long getLastProfileSyncUnixTime() {
        long lastProfileSyncTime;
        lastProfileSyncTime = userLocalDatabase.getLong("lastProfileSyncTime", 0);
        // A stored 0, meaning never synced or cleared, skips the division and is returned as 0.
        if(lastProfileSyncTime != 0) {
            lastProfileSyncTime = lastProfileSyncTime / Constants.ONE_SECOND_MILLS;
        }
        Log.d(TAG, "In getLastProfileSyncTime: "+lastProfileSyncTime);
        return lastProfileSyncTime;
    }

    /**
     * Uses apply(), so the new time is visible to getters in this process at once but is written
     * to disk asynchronously.
     */
    public void setLastProfileSyncTime(long lastProfileSyncTime) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putLong("lastProfileSyncTime", lastProfileSyncTime);
        spEditor.apply(); // continue the execution
    }

    /**
     * commit() is used so the flag is on disk before the caller moves on, for example to a new
     * screen; clearData also resets it to absent, which reads as false.
     */
    public void setUserLoggedIn(boolean loggedIn) {
        Log.d(TAG, "setUserLoggedIn true/false: "+loggedIn);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.commit(); // for complete  before
    }

    /**
     * Returns the stored flag directly, with false when the key is missing; both branches only add
     * a log line.
     */
    public boolean getUserLoggedIn() {
        if (userLocalDatabase.getBoolean("loggedIn", false)
            ) {
            Log.d(TAG, "getUserLoggedIn returning true ");
            return true;
        } else {
            Log.d(TAG, "getUserLoggedIn returning false ");
            return false;
        }
    }

    /**
     * Removes every key in the file, not just the profile fields: it also drops sync times, usage
     * counters, the upload hour, the IMEI and the profile image path, so each getter then returns
     * its default.
     */
    public void clearData() {
        Log.d(TAG, "clearData() Cleaning local app prefrence data on logout ");
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // clear() on an editor is applied before any puts in the same editor, so if values were
        // also put here they would survive the clear.
        spEditor.clear();
        // Synchronous, so the wipe is on disk before the method returns.
        spEditor.commit();
    }

    /**
     * Defaults to false, so after clearData or on first run the trip API is reported as not
     * running.
     */
    public boolean getTripApiRunningStatus() {
        return userLocalDatabase.getBoolean("tripApiRunningStatus",false);
    }

    /**
     * Written with apply(), so a reader in the same process sees the new state at once, but the
     * value may not yet be on disk if the process dies.
     */
    public void setTripApiRunningStatus(boolean tripApiRunningStatus) {
        Log.d(TAG, "setTripApiRunningStatus as : "+tripApiRunningStatus);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("tripApiRunningStatus",tripApiRunningStatus);
        spEditor.apply();
    }

    /**
     * Defaults to false when the key is absent; setIsApiHitRequired writes it with commit() so the
     * value outlives a restart.
     */
    public boolean getIsApiHitRequired() {
        if (userLocalDatabase.getBoolean("apiHitRequired", false)
            ) {
            Log.d(TAG, "getIsApiHitRequired returning true ");
            return true;
        } else {
            Log.d(TAG, "getIsApiHitRequired returning false ");
            return false;
        }
    }

    public void setIsApiHitRequired(boolean apiHitRequired) {
        Log.d(TAG, "setIsApiHitRequired true/false: "+apiHitRequired);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("apiHitRequired", apiHitRequired);
        spEditor.commit(); // for complete  before
    }

    /**
     * Returns a 32-character lowercase hexadecimal MD5 of the string's bytes, or an empty string
     * for null input or when the algorithm is unavailable. It does not touch the preferences file.
     */
    public String md5(String s) {
        if(s!=null) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so the digest depends on that
                // encoding for characters outside ASCII.
                digest.update(s.getBytes());
                byte[] messageDigest = digest.digest();

                // Create Hex String
                BigInteger number = new BigInteger(1, messageDigest);
                // BigInteger(1, bytes) treats the digest as positive so no minus sign appears, but
                // toString(16) drops leading zero digits. For example, a digest starting with byte
                // 0x0f produces 31 characters instead of 32.
                String md5 = number.toString(16);

                // Left-pads with zeros until the length is 32, restoring the fixed-width form. In
                // the example above one zero is prepended.
                while (md5.length() < 32)
                    md5 = "0" + md5;

                return md5;
            } catch (NoSuchAlgorithmException e) {
                // The exception is only printed, and execution falls through to return the empty
                // string, so callers cannot tell failure from null input.
                e.printStackTrace();
            }
        }
        return "";
    }

    //for app usage upload


    public long getLastAppUsageUploadTimestamp() {
        // Stored under the key lastUploadTimestamp; 0 means no upload has been recorded.
        return userLocalDatabase.getLong("lastUploadTimestamp", 0);
    }

    public void setLastAppUsageUploadTimestamp(long lastUploadTimestamp) {
        Log.d(TAG, "setLastAppUsageUploadTimestamp: "+lastUploadTimestamp);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putLong("lastUploadTimestamp", lastUploadTimestamp);
        spEditor.apply();
    }

    /**
     * Defaults to 3 when no hour has been stored, including after clearData.
     */
    public int getAppUsageUploadHour() {
        return userLocalDatabase.getInt("uploadHour", 3);
    }

    /**
     * Overwrites the stored hour; no range check is made, so any int is kept as given.
     */
    public void setAppUsageUploadHour(int uploadHour) {
        Log.d(TAG, "setAppUsageUploadHour: "+uploadHour);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("uploadHour", uploadHour);
        spEditor.apply();
    }

    /**
     * Defaults to false; setIsUploadDone writes it with apply().
     */
    public boolean getIsUploadDone() {
        return userLocalDatabase.getBoolean("isUploadDone", false);
    }

    public void setIsUploadDone(boolean isUploadDone) {
        Log.d(TAG, "setIsUploadDone: "+isUploadDone);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("isUploadDone", isUploadDone);
        spEditor.apply();
    }

    //app usage logger related

    public int getLoginCount() {
        // Raw total accumulated by setLoginCount, or 0 if the key is absent.
        return userLocalDatabase.getInt("loginCount", 0);
    }

    /**
     * Despite its name, this adds loginCount to the stored total instead of replacing it. For
     * example, a stored 7 plus 1 gives 8, and a negative argument lowers the total. Passing 0
     * leaves the value unchanged, and reaching Integer.MAX_VALUE then adding 1 wraps to
     * Integer.MIN_VALUE under Java int arithmetic.
     */
    public void setLoginCount(int loginCount) {
        Log.d(TAG, "setLoginCount: "+loginCount);
        Log.d(TAG, "getLoginCount: "+userLocalDatabase.getInt("loginCount", 0));
        // Reads and writes happen in separate steps, and apply() updates memory immediately, so a
        // following call in the same process reads the already incremented value.
        int i=userLocalDatabase.getInt("loginCount", 0) + loginCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("loginCount", i);
        spEditor.apply();
    }

    public int getProfileHitCount() {
        return userLocalDatabase.getInt("profileHitCount", 0);
    }

    /**
     * Accumulates like setLoginCount; getLoggedInUserProfileData calls it with 1 on every profile
     * read.
     */
    public void setProfileHitCount(int profileHitCount) {
        Log.d(TAG, "getProfileHitCount: "+profileHitCount);
        Log.d(TAG, "setProfileHitCount: "+userLocalDatabase.getInt("profileHitCount", 0));
        int i=userLocalDatabase.getInt("profileHitCount", 0) + profileHitCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("profileHitCount", i);
        spEditor.apply();
    }

    public int getVehicleTabCount() {
        return userLocalDatabase.getInt("vehicleTabCount", 0);
    }

    /**
     * Every count setter from here on follows the same read-add-apply pattern on its own key, so
     * each is a running total that only clearData resets.
     */
    public void setVehicleTabCount(int vehicleTabCount) {
        Log.d(TAG, "setVehicleTabCount: "+vehicleTabCount);
        Log.d(TAG, "getVehicleTabCount: "+userLocalDatabase.getInt("vehicleTabCount", 0));
        int i=userLocalDatabase.getInt("vehicleTabCount", 0) + vehicleTabCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("vehicleTabCount", i);
        spEditor.apply();
    }

    public int getMapTabCount() {
        return userLocalDatabase.getInt("mapTabCount", 0);
    }

    /**
     * Adds the argument to mapTabCount. For example, stored 2 plus 1 gives 3.
     */
    public void setMapTabCount(int mapTabCount) {
        Log.d(TAG, "setMapTabCount: "+mapTabCount);
        Log.d(TAG, "getMapTabCount: "+userLocalDatabase.getInt("mapTabCount", 0));
        int i=userLocalDatabase.getInt("mapTabCount", 0) + mapTabCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("mapTabCount", i);
        spEditor.apply();
    }

    public int getReportTabCount() {
        return userLocalDatabase.getInt("reportTabCount", 0);
    }

    public void setReportTabCount(int reportTabCount) {
        Log.d(TAG, "setReportTabCount: "+reportTabCount);
        Log.d(TAG, "getReportTabCount: "+userLocalDatabase.getInt("reportTabCount", 0));
        int i=userLocalDatabase.getInt("reportTabCount", 0) + reportTabCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("reportTabCount", i);
        spEditor.apply();
    }

    public int getMapRefreshCount() {
        return userLocalDatabase.getInt("mapRefreshCount", 0);
    }

    public void setMapRefreshCount(int mapRefreshCount) {
        Log.d(TAG, "setMapRefreshCount: "+mapRefreshCount);
        Log.d(TAG, "getMapRefreshCount: "+userLocalDatabase.getInt("mapRefreshCount", 0));
        int i=userLocalDatabase.getInt("mapRefreshCount", 0) + mapRefreshCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("mapRefreshCount", i);
        spEditor.apply();
    }

    public int getVehicleSwipeRefreshCount() {
        return userLocalDatabase.getInt("vehicleSwipeRefreshCount", 0);
    }

    public void setVehicleSwipeRefreshCount(int vehicleSwipeRefreshCount) {
        Log.d(TAG, "setVehicleSwipeRefreshCount: "+vehicleSwipeRefreshCount);
        Log.d(TAG, "getVehicleSwipeRefreshCount: "+userLocalDatabase.getInt("vehicleSwipeRefreshCount", 0));
        int i=userLocalDatabase.getInt("vehicleSwipeRefreshCount", 0) + vehicleSwipeRefreshCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("vehicleSwipeRefreshCount", i);
        spEditor.apply();
    }

    public int getMapHybridButtonCount() {
        return userLocalDatabase.getInt("mapHybridButtonCount", 0);
    }

    public void setMapHybridButtonCount(int mapHybridButtonCount) {
        Log.d(TAG, "setMapHybridButtonCount: "+mapHybridButtonCount);
        Log.d(TAG, "getMapHybridButtonCount: "+userLocalDatabase.getInt("mapHybridButtonCount", 0));
        int i=userLocalDatabase.getInt("mapHybridButtonCount", 0) + mapHybridButtonCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("mapHybridButtonCount", i);
        spEditor.apply();
    }

    public int getMapSatelliteButtonCount() {
        return userLocalDatabase.getInt("mapSatelliteButtonCount", 0);
    }

    public void setMapSatelliteButtonCount(int mapSatelliteButtonCount) {
        Log.d(TAG, "setMapSatelliteButtonCount: "+mapSatelliteButtonCount);
        Log.d(TAG, "getMapSatelliteButtonCount: "+userLocalDatabase.getInt("mapSatelliteButtonCount", 0));
        int i=userLocalDatabase.getInt("mapSatelliteButtonCount", 0) + mapSatelliteButtonCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("mapSatelliteButtonCount", i);
        spEditor.apply();
    }

    public int getMapVehicleListButtonCount() {
        return userLocalDatabase.getInt("mapVehicleListButtonCount", 0);
    }

    public void setMapVehicleListButtonCount(int mapVehicleListButtonCount) {
        Log.d(TAG, "getMapVehicleListButtonCount: "+mapVehicleListButtonCount);
        Log.d(TAG, "setMapVehicleListButtonCount: "+userLocalDatabase.getInt("mapVehicleListButtonCount", 0));
        int i=userLocalDatabase.getInt("mapVehicleListButtonCount", 0) + mapVehicleListButtonCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("mapVehicleListButtonCount", i);
        spEditor.apply();
    }

    /**
     * The getter and setter share the key reportVehicleListButton, which differs from the method
     * name; both must use the same key for the count to round-trip.
     */
    public int getReportVehicleListButtonCount() {
        return userLocalDatabase.getInt("reportVehicleListButton", 0);
    }

    public void setReportVehicleListButtonCount(int reportVehicleListButton) {
        Log.d(TAG, "getReportVehicleListButtonCount: "+reportVehicleListButton);
        Log.d(TAG, "setReportVehicleListButtonCount: "+userLocalDatabase.getInt("reportVehicleListButton", 0));
        int i=userLocalDatabase.getInt("reportVehicleListButton", 0) + reportVehicleListButton;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("reportVehicleListButton", i);
        spEditor.apply();
    }

    public int getVehicleDetailCount() {
        return userLocalDatabase.getInt("vehicleDetailCount", 0);
    }

    /**
     * Setter name says Details while the getter is getVehicleDetailCount; both use the key
     * vehicleDetailCount.
     */
    public void setVehicleDetailsCount(int vehicleDetailCount) {
        Log.d(TAG, "getVehicleDetailsCount: "+vehicleDetailCount);
        Log.d(TAG, "setVehicleDetailsCount: "+userLocalDatabase.getInt("vehicleDetailCount", 0));
        int i=userLocalDatabase.getInt("vehicleDetailCount", 0) + vehicleDetailCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("vehicleDetailCount", i);
        spEditor.apply();
    }

    public int getVehicleTripDetailButtonCount() {
        return userLocalDatabase.getInt("vehicleTripDetailButton", 0);
    }

    /**
     * Stores under vehicleTripDetailButton, which is the key read by
     * getVehicleTripDetailButtonCount.
     */
    public void setVehicleTripDetailsCount(int vehicleTripDetailButton) {
        Log.d(TAG, "getVehicleTripDetailsCount: "+vehicleTripDetailButton);
        Log.d(TAG, "setVehicleTripDetailsCount: "+userLocalDatabase.getInt("vehicleTripDetailButton", 0));
        int i=userLocalDatabase.getInt("vehicleTripDetailButton", 0) + vehicleTripDetailButton;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("vehicleTripDetailButton", i);
        spEditor.apply();
    }

    public int getVehicleDetailMapButtonCount() {
        return userLocalDatabase.getInt("vehicleDetailMapButton", 0);
    }

    public void setVehicleDetailMapButtonCount(int vehicleDetailMapButton) {
        Log.d(TAG, "getVehicleDetailMapButtonCount: "+vehicleDetailMapButton);
        Log.d(TAG, "setVehicleDetailMapButtonCount: "+userLocalDatabase.getInt("vehicleDetailMapButton", 0));
        int i=userLocalDatabase.getInt("vehicleDetailMapButton", 0) + vehicleDetailMapButton;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("vehicleDetailMapButton", i);
        spEditor.apply();
    }

    public int getVehicleDetailTripButtonCount() {
        return userLocalDatabase.getInt("vehicleDetailTripButton", 0);
    }

    public void setVehicleDetailTripButtonCount(int vehicleDetailTripButton) {
        Log.d(TAG, "getVehicleDetailTripButtonCount: "+vehicleDetailTripButton);
        Log.d(TAG, "setVehicleDetailTripButtonCount: "+userLocalDatabase.getInt("vehicleDetailTripButton", 0));
        int i=userLocalDatabase.getInt("vehicleDetailTripButton", 0) + vehicleDetailTripButton;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("vehicleDetailTripButton", i);
        spEditor.apply();
    }

    public int getProfileDetailButtonCount() {
        return userLocalDatabase.getInt("profileDetailButton", 0);
    }

    /**
     * Accumulates into profileDetailButton; both log lines here print get, the first showing the
     * increment and the second the prior total.
     */
    public void setProfileDetailButtonCount(int profileDetailButton) {
        Log.d(TAG, "getProfileDetailButtonCount: "+profileDetailButton);
        Log.d(TAG, "getProfileDetailButtonCount: "+userLocalDatabase.getInt("profileDetailButton", 0));
        int i=userLocalDatabase.getInt("profileDetailButton", 0) + profileDetailButton;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("profileDetailButton", i);
        spEditor.apply();
    }

    public int getAppSettingButtonCount() {
        return userLocalDatabase.getInt("appSettingButton", 0);
    }

    public void setAppSettingButtonCount(int appSettingButton) {
        Log.d(TAG, "getAppSettingButtonCount: "+appSettingButton);
        Log.d(TAG, "setAppSettingButtonCount: "+userLocalDatabase.getInt("appSettingButton", 0));
        int i=userLocalDatabase.getInt("appSettingButton", 0) + appSettingButton;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("appSettingButton", i);
        spEditor.apply();
    }

    public int getAppApiSyncSecondsChangeCount() {
        return userLocalDatabase.getInt("apiSyncSecondsChangeCount", 0);
    }


    /**
     * Counts changes of the API sync interval by addition, like the other usage counters.
     */
    public void setAppApiSyncSecondsChangeCount(int apiSyncSecondsChangeCount) {
        Log.d(TAG, "getAppApiSyncSecondsChangeCount: "+apiSyncSecondsChangeCount);
        Log.d(TAG, "setAppApiSyncSecondsChangeCount: "+userLocalDatabase.getInt("apiSyncSecondsChangeCount", 0));
        int i=userLocalDatabase.getInt("apiSyncSecondsChangeCount", 0) + apiSyncSecondsChangeCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("apiSyncSecondsChangeCount", i);
        spEditor.apply();
    }

    //device API related
    public int getDeviceApiHitCount() {
        return userLocalDatabase.getInt("deviceApiHitCount", 0);
    }

    /**
     * Adds to deviceApiHitCount; each call with 1 records one more device API request.
     */
    public void setDeviceApiHitCount(int deviceApiHitCount) {
        Log.d(TAG, "getDeviceApiHitCount: "+deviceApiHitCount);
        Log.d(TAG, "setDeviceApiHitCount: "+userLocalDatabase.getInt("deviceApiHitCount", 0));
        int i=userLocalDatabase.getInt("deviceApiHitCount", 0) + deviceApiHitCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("deviceApiHitCount", i);
        spEditor.apply();
    }

    public int getDeviceApiFailCount() {
        return userLocalDatabase.getInt("deviceApiFailCount", 0);
    }

    /**
     * Adds to deviceApiFailCount independently of the hit count, so the two totals can be
     * compared, for example 10 hits and 2 failures.
     */
    public void setDeviceApiFailCount(int deviceApiFailCount) {
        Log.d(TAG, "getDeviceApiFailCount: "+deviceApiFailCount);
        Log.d(TAG, "setDeviceApiFailCount: "+userLocalDatabase.getInt("deviceApiFailCount", 0));
        int i=userLocalDatabase.getInt("deviceApiFailCount", 0) + deviceApiFailCount;
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("deviceApiFailCount", i);
        spEditor.apply();
    }

    public String getDeviceImei() {
        // Returns the placeholder imei_not_found when the key is absent, so callers get a
        // non-empty string even before setDeviceImei runs.
        return userLocalDatabase.getString("deviceImei","imei_not_found");
    }

    /**
     * A null argument removes the key, after which the getter again returns the placeholder.
     */
    public void setDeviceImei(String deviceImei) {
        Log.d(TAG, "setDeviceImei: "+deviceImei);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("deviceImei",deviceImei);
        spEditor.apply();
    }

    public boolean getIsUploadRunning() {
        return userLocalDatabase.getBoolean("isUploadRunning", false);
    }

    /**
     * commit() writes the flag synchronously, so the running state is persisted before the caller
     * proceeds.
     */
    public void setIsUploadRunning(boolean isUploadRunning) {
        Log.d(TAG, "setIsUploadRunning: "+isUploadRunning);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("isUploadRunning", isUploadRunning);
        spEditor.commit(); // for complete  before
    }


    public boolean getPasswordChangeStatus() {
        return userLocalDatabase.getBoolean("passwordChangeStatus",false);
    }

    /**
     * Written with apply(), so the new status is visible in memory at once; it defaults to false
     * when read after clearData.
     */
    public void setPasswordChangeStatus(boolean passwordChangeStatus) {
        Log.d(TAG, "setPasswordChangeStatus as : "+passwordChangeStatus);
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("passwordChangeStatus",passwordChangeStatus);
        spEditor.apply();
    }
}
