/*
 * Shows a per-vehicle history report, chosen by three controls: a device spinner filled once from
 * the local SqlLiteDB, a report-type spinner and a duration radio group. Each control's listener
 * stores its value in a field and calls fetchReportData only once both a device and a report type
 * are set, so the first complete selection triggers the first load and onResume reloads it.
 * fetchReportData converts the device id to an IMEI, turns the duration label into a day count
 * through getHistoricalDays, and reads the matching history rows. It then rebuilds vehicleList in
 * place and notifies the shared ReportListAdapter.
 */
package com.mirivo.cosmicagpsvts;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabFragment3 extends Fragment
{
    private static final String TAG = "TAB3_LOG";

    private TextView reportName;
    /**
     * Backing list owned by reportListAdapter; fetchReportData clears and refills this same
     * instance, so the adapter never has to be replaced to show new rows.
     */
    private List<Device> vehicleList;
    private ListView listView;
    private ReportListAdapter reportListAdapter;

    RadioGroup radioReportGroup;
    /**
     * Current selections, filled in by the listeners below; fetches wait until deviceId and
     * reportType are both non-null.
     */
    String reportType = null;
    String deviceId = null;
    String duration = null;
    UserLocalStore userLocalStore = null;

    /**
     * Day counts returned by getHistoricalDays for the one-week, one-month and three-month labels.
     */
    private static final int ONE_WEEK_DAYS = 7;
    private static final int ONE_MONTH_DAYS = 30;
    private static final int THREE_MONTH_DAYS = 90;
    /**
     * Raw list from SqlLiteDB.getDeviceList, used directly as spinner items; the selected item's
     * toString() becomes deviceId.
     */
    List deviceList;
    Spinner spinner;
    Spinner reportTypeSpinner;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View tab3View = inflater.inflate(R.layout.tab_fragment_3, container, false);

        userLocalStore = new UserLocalStore(getActivity());
        reportName = (TextView) tab3View.findViewById(R.id.reportName);
        listView = (ListView) tab3View.findViewById(R.id.reportListView);
        vehicleList = new ArrayList<>();

        // For showing Vehicle List
        reportListAdapter = new ReportListAdapter(super.getActivity(), vehicleList);

        listView.setAdapter(reportListAdapter);

        radioReportGroup = (RadioGroup)tab3View.findViewById(R.id.radioGroup);

        radioReportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedRadioButtonId = radioReportGroup.getCheckedRadioButtonId();

                // Read the selected duration from the checked radio button
                RadioButton radioDurationButton = (RadioButton)tab3View.findViewById(checkedRadioButtonId);
                // The duration is the button's visible text, so getHistoricalDays only recognises
                // it while the label matches one of the string resources it compares against.
                duration = radioDurationButton.getText().toString();

                if (deviceId != null && reportType != null)
                    fetchReportData(deviceId, reportType, duration);
            }

        });

        // Spinner element
        spinner = (Spinner) tab3View.findViewById(R.id.deviceList);

        reportTypeSpinner = (Spinner)tab3View.findViewById(R.id.reportType);

        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Duration is read again here because this listener can fire before the radio
                // group ever changes; reportType and duration are always set together, so a fetch
                // never sees a null duration once reportType is set.
                reportType = reportTypeSpinner.getSelectedItem().toString();

                int selectedId = radioReportGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioDurationButton = (RadioButton)tab3View.findViewById(selectedId);
                duration = radioDurationButton.getText().toString();

                if (deviceId != null && reportType != null)
                    fetchReportData(deviceId, reportType, duration);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The device list is read only once, when the view is created; devices added later appear
        // only after the view is rebuilt.
        SqlLiteDB sqlLiteDB = new SqlLiteDB(getActivity());
        sqlLiteDB.open();

        deviceList = sqlLiteDB.getDeviceList();

        sqlLiteDB.close();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, deviceList);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        // Spinner click listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deviceId = spinner.getSelectedItem().toString();

                if (deviceId != null && reportType != null)
                    fetchReportData(deviceId, reportType, duration);

                Log.d(TAG, "Selected:" + deviceId);

                // Stores a count of 1 in UserLocalStore on every device selection, including the
                // spinner's initial automatic selection.
                if (userLocalStore != null)
                    userLocalStore.setReportVehicleListButtonCount(1);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return tab3View;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "OnResume");
        // Reloads on return to the tab so rows written to the database meanwhile are shown, but
        // only after both selections exist.
        if (deviceId != null && reportType != null)
            fetchReportData(deviceId, reportType, duration);
    }

    public void fetchReportData(String inDeviceId, String reportType, String reportDuration)
    {
        String inImei;

        Log.d(TAG, "In Fetch Report Vehicle Data " + inDeviceId + ", " + reportType + ", reportDuration:" + reportDuration);

        reportName.setText(reportType + " - " + deviceId);

        // An unknown label still yields seven days; see getHistoricalDays.
        int days = getHistoricalDays(reportDuration);

        // MUST Convert deviceId into imei Value
        inImei = Utils.getDeviceIMEI(inDeviceId, super.getActivity());

        SqlLiteDB sqlLiteDB = new SqlLiteDB(super.getActivity());
        // History is queried by IMEI and day count, which is why the device id has to be converted
        // first.
        Cursor cursor = sqlLiteDB.getHistoricalDeviceData(inImei, days);
        int id = 0;

        Log.d(TAG, "deviceHistory count:" + cursor.getCount());

        // Cleared before the loop so rows from an earlier selection never remain; an empty cursor
        // leaves the report empty.
        vehicleList.clear();
        // Traverse the Cursor
        if (cursor.moveToFirst()) {
            do {

                    id++;

                    String imei = cursor.getString(cursor.getColumnIndex("imei"));
                    String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
                    // Numeric columns are read as strings and parsed; a null or non-numeric value
                    // throws and ends this refresh before the adapter is notified.
                    double todaysODO = Double.parseDouble(cursor.getString(cursor.getColumnIndex("todaysODO")));
                    double todaysRealDist = Double.parseDouble(cursor.getString(cursor.getColumnIndex("todaysRealDist")));

                    long validPacketTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("validPacketTimeStamp")));

                    long todaysIgnitionOnTimeSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("todaysIgnitionOnTimeSeconds")));
                    long todaysIdleTimeSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("todaysIdleTimeSeconds")));
                    long todaysWaitingIgnitionTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("todaysWaitingIgnitionTime")));
                    long todays_d1_OnTimeSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("todays_d1_OnTimeSeconds")));
                    long todays_d2_OnTimeSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("todays_d2_OnTimeSeconds")));
                    long todays_d3_OnTimeSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("todays_d3_OnTimeSeconds")));

                    Device device = new Device(imei, deviceId, reportType,
                            validPacketTimeStamp,
                            todaysODO, todaysRealDist,
                            todaysIgnitionOnTimeSeconds, todaysIdleTimeSeconds,
                            todaysWaitingIgnitionTime,
                            todays_d1_OnTimeSeconds, todays_d2_OnTimeSeconds, todays_d3_OnTimeSeconds);

                // Inserting at index 0 reverses the cursor order: rows A, B, C are shown as C, B,
                // A.
                vehicleList.add(0, device);
            } while (cursor.moveToNext());
        }

        // close the db connection
        cursor.close();
        sqlLiteDB.close();

        listView.setAdapter(reportListAdapter);
        reportListAdapter.notifyDataSetChanged();
    }

    /**
     * Detaches and reattaches the adapter so the ListView rebuilds its rows; vehicleList itself is
     * not emptied.
     */
    public void clearListView()
    {
        listView.setAdapter(null);
        listView.setAdapter(reportListAdapter);
    }

    // This is for calculating days
    public int getHistoricalDays(String reportDuration) {

        // Compares the label with the one-week, one-month and three-month strings in turn; for
        // example, a label "2 weeks" matches none of them and falls back to 7 days.
        int reportDays = 0;
        if (reportDuration.equals(getResources().getString(R.string.one_week))) {
            reportDays = ONE_WEEK_DAYS;
            Log.d(TAG, "Report days: " + reportDays);

        } else if (reportDuration.equals(getResources().getString(R.string.one_month))) {
            reportDays = ONE_MONTH_DAYS;
            Log.d(TAG, "Report days: " + reportDays);
        }  else if (reportDuration.equals(getResources().getString(R.string.three_month))) {
            reportDays = THREE_MONTH_DAYS;
            Log.d(TAG, "Report days:" +reportDays);
        } else {
            reportDays = ONE_WEEK_DAYS;
            Log.d(TAG, "Report days , default " + reportDuration
                    + "/"
                    + getResources().getString(R.string.one_week));
        }

        return reportDays;
    }
}
