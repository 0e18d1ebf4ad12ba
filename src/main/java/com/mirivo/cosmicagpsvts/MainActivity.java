/*
 * Hosts the signed-in screen: a toolbar titled with the stored account name, a tab pager and an
 * options menu. onCreate builds the pager from the tab_titles string array and sends every
 * selected page, plus the one shown at start, to countTab, which records one use of the matching
 * tab in UserLocalStore. The menu starts the profile or settings activity, or runs logout. logout
 * wipes the stored user and the local tables, then starts Login and finishes this activity.
 */
package com.mirivo.cosmicagpsvts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Opened by Login once the user is signed in. Its tabs are the vehicle list, the map and the
 * reports; its menu opens the profile and the settings, or logs out.
 */
public class MainActivity extends AppCompatActivity {

    static final String TAG = "MAIN_ACTIVITY";
    Toolbar mToolbar;
    ViewPager viewPager;
    UserLocalStore userLocalStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userLocalStore = new UserLocalStore(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Requires a signed-in user in the store, because the result of getLoggedInUser is
        // dereferenced directly.
        getSupportActionBar().setTitle(userLocalStore.getLoggedInUser().accountName);

        final String[] tabTitles = getResources().getStringArray(R.array.tab_titles);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 1 is the map tab and 2 the reports tab. Position 0, and any other
                // position, falls through to TabFragment1, so a tab_titles array longer than three
                // would repeat that fragment.
                if (position == 1) {
                    return new TabFragment2();
                } else if (position == 2) {
                    return new TabFragment3();
                }
                return new TabFragment1();
            }

            @Override
            public int getCount() {
                // The page count comes from the resource array, so it must stay in step with the
                // cases in getItem and countTab.
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                countTab(position);
            }
        });
        // The listener only hears later page changes, so the page shown at start, normally 0, is
        // counted here.
        countTab(viewPager.getCurrentItem());
    }

    /**
     * Maps a pager position to its usage counter: 0 is the vehicle tab, 1 the map tab, and every
     * other position the reports tab.
     */
    private void countTab(int position) {
        Log.d(TAG, "Tab selected: " + position);
        if (position == 0) {
            userLocalStore.setVehicleTabCount(1);
        } else if (position == 1) {
            userLocalStore.setMapTabCount(1);
        } else {
            userLocalStore.setReportTabCount(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_logout) {
            logout();
        } else {
            // Items this screen does not handle go to the superclass, and its result is returned
            // instead of true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void logout() {
        // The stored user is cleared first. The four table deletions then run on one opened
        // connection, which is closed before Login is started.
        userLocalStore.clearData();
        SqlLiteDB sqlLiteDB = new SqlLiteDB(this);
        sqlLiteDB.open();
        sqlLiteDB.deleteDevice();
        sqlLiteDB.deleteDeviceHistory();
        sqlLiteDB.deleteEventData();
        sqlLiteDB.deleteAlertstatus();
        sqlLiteDB.close();
        startActivity(new Intent(this, Login.class));
        // Finishing takes this screen off the back stack, so Back from Login cannot return to the
        // signed-out main screen.
        finish();
    }
}
