/*
 * Binds a list of Device records to the rows of a list view. Each row shows the device id,
 * description, address, last check-in time, ignition badge, status text, today's distance, and an
 * icon chosen by equipment type and ignition state. getView fetches or reuses a row, looks up its
 * child views, stores the icon view in a field, and then calls setEquipmentType, which draws into
 * that field. The two must therefore run in that order for the same row. Badge colours come from
 * the colors_bg string array, and time and status text come from Utils.
 */
package com.mirivo.cosmicagpsvts;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SwipeListAdapter extends BaseAdapter{
	static final String TAG="SWIPE_ADAPTOR";
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, and indexed directly by position in every method.
	 */
	private List<Device> deviceList;
	/**
	 * Rebound to the current row's icon on each getView call. setEquipmentType draws into whatever
	 * row was bound last, so calling it outside getView changes that row.
	 */
	private ImageView equipmentType;
	/**
	 * These index into bgColors modulo its length. With five colours, ON uses index 1 and OFF
	 * index 2. With two colours, OFF wraps to index 0. An empty array makes the modulo divide by
	 * zero and throw.
	 */
	private final static int GREEN_IGN_ON_BACKGROUND_COLOR=1;
	private final static int GREEN_IGN_OFF_BACKGROUND_COLOR=2;
	FragmentManager fragmentManger;
	private String[] bgColors;

	public SwipeListAdapter(Activity activity, List<Device> deviceList) {
		this.activity = activity;
		this.deviceList = deviceList;
		// Loaded once. Every entry must be a string that Color.parseColor accepts, such as
		// #RRGGBB, or getView throws when it parses it.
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
		// The row id is the position, so ids change whenever the order of the list changes.
		return position;
	}

	/**
	 * Matches the type without regard to case. CONTAINER shares the truck icons, CAB and TAXI
	 * share the taxi icons, and Android shows the same icon in both states. An unrecognised type
	 * sets nothing, so a recycled row keeps the icon it last had.
	 */
	public void setEquipmentType(String _equipmentType, View convertView, boolean ignitionStatus){
		// Picks the row icon by equipment type and ignition state; missing type defaults to CAR
		if( (_equipmentType==null) || _equipmentType.isEmpty())
			_equipmentType = "CAR";

		if (_equipmentType.equalsIgnoreCase("CAR") && ignitionStatus ==true){
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.car_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("CAR") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.car_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("BUS") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.bus_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("BUS") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.bus_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("SCHOOL_BUS") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.school_bus_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("SCHOOL_BUS") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.school_bus_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("TRUCK") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.truck_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("TRUCK") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.truck_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("CONTAINER") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.truck_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("CONTAINER") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.truck_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if((_equipmentType.equalsIgnoreCase("CAB") || _equipmentType.equalsIgnoreCase("TAXI")) && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.taxi_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if((_equipmentType.equalsIgnoreCase("CAB") || _equipmentType.equalsIgnoreCase("TAXI")) && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.taxi_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("Android") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.android));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("Android") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.android));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("BIKE") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.bike_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("BIKE") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.bike_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("CRANE") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.crane_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("CRANE") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.crane_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("JCB") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.jcb_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("JCB") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.jcb_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("AMBULANCE") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.ambulance_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("AMBULANCE") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.ambulance_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("POLICE_VAN") && ignitionStatus ==true) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.police_van_green));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}else if(_equipmentType.equalsIgnoreCase("POLICE_VAN") && ignitionStatus ==false) {
			equipmentType.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.police_van_red));
			Log.d(TAG,"Equipment Type:" + _equipmentType);
		}

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String color;
		// Created on first use and kept for all later rows.
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Only a fresh row is inflated. A recycled row keeps its old text and icon until they are
		// overwritten below. Passing null as the parent means the row root's layout parameters
		// from XML are not applied.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row, null);
		}

		// Must be assigned before setEquipmentType runs below, because that method draws into this
		// field.
		equipmentType = (ImageView) convertView
				.findViewById(R.id.equipmentType);
		TextView deviceId = (TextView) convertView.findViewById(R.id.deviceID);
		TextView validPacketTimeStamp = (TextView) convertView.findViewById(R.id.status);
		TextView ignitionColor = (TextView) convertView.findViewById(R.id.ignitionColor);
		TextView statusDetails = (TextView) convertView.findViewById(R.id.statusDetails);
		TextView todaysODO = (TextView) convertView.findViewById(R.id.todayODO);
		TextView d1_description = (TextView) convertView.findViewById(R.id.d1_details);
		TextView address = (TextView) convertView.findViewById(R.id.address);

		deviceId.setText(deviceList.get(position).deviceId);

		// Tests the text already in this view, which comes from the layout or a recycled row, not
		// the device's description. The description is written only when that view already shows
		// some text.
		if(d1_description.length()>0) {
			d1_description.setText(deviceList.get(position).d1_description);
		}
		Log.d(TAG,"Address:" + deviceList.get(position).address);
		address.setText(deviceList.get(position).address);

		long  vpTimestamp = deviceList.get(position).validPacketTimeStamp;
		// The stored timestamp is formatted using the offset returned by
		// Utils.getTimeZoneSeconds().
		String checkInTime = Utils.lastCheckInTime(vpTimestamp, Utils.getTimeZoneSeconds());

		validPacketTimeStamp.setText(checkInTime);

		int statusTermInfo = deviceList.get(position).statusTermInfo;
		// The ignition state is derived from statusTermInfo by Utils. It drives both the ON/OFF
		// badge and the choice between green and red icons.
		boolean ignitionStatus = Utils.isIgnitionOn(statusTermInfo);
		if(ignitionStatus) {
			ignitionColor.setText("ON");
			color = bgColors[GREEN_IGN_ON_BACKGROUND_COLOR % bgColors.length];
			ignitionColor.setBackgroundColor(Color.parseColor(color));
			ignitionColor.setTextColor(Color.WHITE);
			String equipType = deviceList.get(position).equipmentType;
			Log.d(TAG,"Equipment Type:" + equipType);
			setEquipmentType(equipType, convertView, ignitionStatus);
		} else{
			ignitionColor.setText("OFF");
			color = bgColors[GREEN_IGN_OFF_BACKGROUND_COLOR % bgColors.length];
			ignitionColor.setBackgroundColor(Color.parseColor(color));
			ignitionColor.setTextColor(Color.DKGRAY);
			String equipType = deviceList.get(position).equipmentType;
			Log.d(TAG,"Equipment Type:" + equipType);
			setEquipmentType(equipType, convertView, ignitionStatus);
		}

		long lastIgnitionOnTime = deviceList.get(position).lastIgnitionOnTime;
		long lastIgnitionOffTime = deviceList.get(position).lastIgnitionOffTime;
		double speed = deviceList.get(position).speed;

		// These differences are only logged; nothing in this method uses them.
		Log.d(TAG,"IGN On: " + lastIgnitionOnTime +", diff " + ( (System.currentTimeMillis()/Constants.ONE_SECOND_MILLS) - lastIgnitionOnTime ) );
		Log.d(TAG,"IGN Off: " + lastIgnitionOffTime +", diff " + ( (System.currentTimeMillis()/Constants.ONE_SECOND_MILLS) - lastIgnitionOffTime ) );

		// The status text is built from both ignition times, the current speed and the same
		// statusTermInfo that set the badge.
		String statusDet = Utils.showVehicleStatusDetails(lastIgnitionOnTime, lastIgnitionOffTime, speed, statusTermInfo);
		statusDetails.setText(statusDet);

		double odo = deviceList.get(position).todaysODO;
		// Formats with two decimals in the default locale. For example, 3.14159 shows as "Today
		// 3.14 Km", and some locales use a comma as the decimal separator.
		todaysODO.setText("Today " + String.format("%.2f",odo) + " Km");

		return convertView;
	}
}
