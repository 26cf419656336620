package com.belrotix.api;

import android.util.Log;
import android.view.View;

/**
 * Tapping a device's name starts a connection to that device.
 */
class DeviceNameClickListener implements View.OnClickListener {
	final DeviceListAdapter adapter;
	
	// Position of the clicked device in the adapter's device list.
	private final int position;
	
	DeviceNameClickListener(DeviceListAdapter deviceListAdapter, int i) {
		adapter = deviceListAdapter;
		position = i;
	}

	@Override
	public void onClick(View v) {
		Log.d("CLICKED ON ", "NAME");
		// The device is fetched at click time, so the list must still hold this position.
		adapter.activity.connectToDevice(adapter.devices.get(position));
	}
} // END of class
