/*
 * Shows the sync preferences from pref_sync and records usage in UserLocalStore: one
 * settings-button count on every creation, and one sync-seconds change count whenever
 * sync_frequency is changed.
 */
package com.mirivo.cosmicagpsvts;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

/**
 * Settings screen, opened from MainActivity's menu. It holds "sync_frequency", the seconds between
 * background syncs (-1 for never), which StartService1 reads from the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    static final String TAG = "SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserLocalStore userLocalStore = new UserLocalStore(this);
        userLocalStore.setAppSettingButtonCount(1);
        addPreferencesFromResource(R.xml.pref_sync);
        // findPreference returns null if pref_sync has no sync_frequency key, so this key must
        // match the XML.
        findPreference("sync_frequency").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d(TAG, "Sync frequency changed to " + newValue);
                userLocalStore.setAppApiSyncSecondsChangeCount(1);
                // Returning true lets the new value be stored; false would reject the change.
                return true;
            }
        });
    }
}
