/*
 * Feeds a list of Device report entries to a list view. Each row shows the entry's timestamp
 * formatted by Utils and one value chosen by its reportType: the day's odometer distance in
 * kilometres, or the engine-on or idle duration as hours, minutes and seconds. Each kind of value
 * has its own text colour. The inflater is fetched lazily and rows are recycled through
 * convertView.
 */
package com.mirivo.cosmicagpsvts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ReportListAdapter extends BaseAdapter {

    static final String TAG = "REPORT_ADAPTOR";
    private String[] bgColors;
    private Activity activity;
    private LayoutInflater inflater;
    private List<Device> deviceList;
    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes show only after
     * the adapter is notified.
     */
    public ReportListAdapter(Activity activity, List<Device> deviceList) {
        this.activity = activity;
        this.deviceList = deviceList;
        bgColors = activity.getApplicationContext().getResources().getStringArray(R.array.colors_bg);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int location) {
        return deviceList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getting report data
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A recycled row is reused as is, so a reportType that matches none of the branches below
        // leaves the previous row's text and colour in place.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.report_list_row, null);
        }

        TextView dateTime = (TextView) convertView.findViewById(R.id.dateTime);
        TextView reportData = (TextView) convertView.findViewById(R.id.reportData);

        long validPacketTimeStamp = deviceList.get(position).validPacketTimeStamp;

        String checkInTime = Utils.getReportDate(validPacketTimeStamp);

        dateTime.setText(checkInTime);
        String reportType = deviceList.get(position).reportType;
        // The match ignores case, so "Odometer" also counts; a null reportType throws
        // NullPointerException.
        if (reportType.equalsIgnoreCase("odometer")) {
            double todaysODO = deviceList.get(position).todaysODO;
            // Rounded to whole kilometres: 123.6 is shown as "124 Kms".
            reportData.setText(String.format("%.0f", todaysODO) + " Kms");
            reportData.setTextColor(Color.parseColor("#3F51B5"));
        } else if (reportType.equalsIgnoreCase("engine on")) {
            long todaysIgnitionOnTimeSeconds = deviceList.get(position).todaysIgnitionOnTimeSeconds;
            // The stored seconds are formatted by Utils.secondsToHHMMSS, and the idle branch below
            // does the same.
            reportData.setText(Utils.secondsToHHMMSS(todaysIgnitionOnTimeSeconds));
            reportData.setTextColor(Color.BLACK);
        } else if (reportType.equalsIgnoreCase("engine off")) {
            long todaysIdleTimeSeconds = deviceList.get(position).todaysIdleTimeSeconds;
            reportData.setText(Utils.secondsToHHMMSS(todaysIdleTimeSeconds));
            reportData.setTextColor(Color.parseColor("#FF4081"));
        }

        return convertView;
    }

}
