package com.belrotix.api;

import android.bluetooth.BluetoothDevice;
import android.view.View;

class RenameButtonClickListener implements View.OnClickListener {
	final DeviceListAdapter adapter;
	private final DeviceViewHolder holder;
	
	// Position of the device in the adapter's device list; its address
	// is the key under which the new name is stored.
	private final int position;
	
	RenameButtonClickListener(DeviceListAdapter deviceListAdapter, int i, DeviceViewHolder viewHolder) {
		// Constructor
		adapter = deviceListAdapter;
		position = i;
		holder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		BluetoothDevice device = adapter.devices.get(position);
		// The address becomes the prefs key, and the holder lets the dialog update this row's text
		// right away.
		adapter.activity.showRenameDialog(device.getAddress(), holder);
	}
} // END of class
