/*
 * Holds an account's login details, profile strings, message balances and success or failure
 * counters, and an API result and message. All of them are set through one of four constructors.
 * The fields are package-private with no accessors, so other classes in the package read them
 * directly. Each constructor fills a different subset, and fields it skips keep Java defaults:
 * null for strings and 0 for numbers.
 */
package com.mirivo.cosmicagpsvts;

public class User {
    String username, password, accountName, isActive, managerId, brandName, description, email, mobile;

    long activeTimeStamp;
    int type, maxLimit, smsBalance, emailBalance, voiceBalance, trackingSMSBalance, features;
    int smsAllocated, smsSuccessCounter, smsFailCounter, emailSuccessCounter, emailFailCounter;
    int voiceAllocated, voiceFailCounter, voiceSuccessCounter;
    int trackingSMSAllocated, trackingSMSSuccessCounter;

    String apiResult, apiMessage;

    /**
     * Sets every field from its argument. The parameter order differs from the field order
     * (accountName comes first, and voice success comes before voice fail), so callers must follow
     * this parameter list.
     */
    public User(String accountName, String username, String password, String isActive,
                String managerId, String brandName, String description, String email, String mobile,
                int type, int maxLimit, int smsBalance, int smsAllocated,
                int smsSuccessCounter, int smsFailCounter, int emailBalance, int emailSuccessCounter,
                int emailFailCounter, int voiceBalance, int voiceAllocated, int voiceSuccessCounter,
                int voiceFailCounter, int trackingSMSBalance, int trackingSMSAllocated,
                int trackingSMSSuccessCounter, int features, long activeTimeStamp, String apiResult,
                String apiMessage) {

        this.accountName = accountName;
        this.username = username;
        this.password = password;
        this.isActive = isActive;
        this.managerId = managerId;
        this.brandName = brandName;
        this.description = description;
        this.email = email;
        this.mobile = mobile;
        this.type = type;
        this.maxLimit = maxLimit;
        this.smsBalance = smsBalance;
        this.smsAllocated = smsAllocated;
        this.smsSuccessCounter = smsSuccessCounter;
        this.smsFailCounter = smsFailCounter;
        this.emailBalance = emailBalance;
        this.emailSuccessCounter = emailSuccessCounter;
        this.emailFailCounter = emailFailCounter;
        this.voiceBalance = voiceBalance;
        this.voiceAllocated = voiceAllocated;
        this.voiceFailCounter = voiceFailCounter;
        this.voiceSuccessCounter = voiceSuccessCounter;
        this.trackingSMSBalance = trackingSMSBalance;
        this.trackingSMSAllocated = trackingSMSAllocated;
        this.trackingSMSSuccessCounter = trackingSMSSuccessCounter;
        this.activeTimeStamp = activeTimeStamp;
        this.features = features;
        this.apiMessage = apiMessage;
        this.apiResult = apiResult;
    }

    /**
     * Only the credentials are set. Every other string is null and every number is 0.
     */
    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Strings become "" rather than null, and type, maxLimit and the four balances become -1 to
     * mark them unset. The allocated and counter fields stay 0.
     */
    public User(String username, String password, String apiResult, String apiMessage) {
        this.username = username;
        this.password = password;

        accountName = "";
        isActive = "";
        managerId = "";
        brandName = "";
        description = "";
        email = "";
        mobile = "";
        type = -1;
        maxLimit = -1;
        smsBalance = -1;
        emailBalance = -1;
        voiceBalance = -1;
        trackingSMSBalance = -1;
        activeTimeStamp = 0;

        features = 0;

        this.apiMessage = apiMessage;
        this.apiResult = apiResult;
    }

    /**
     * Sets the credentials, account name, email and type. The other strings stay null and the
     * numbers stay 0.
     */
    public User(String username, String password, String accountName, String email, int type) {
        this.username = username;
        this.password = password;
        this.accountName = accountName;
        this.email = email;
        this.type = type;
    }

}
