package com.belrotix.api;

import android.bluetooth.BluetoothDevice;

/** Adds a device found by the scan to the list, on the UI thread.
 */
class AddDeviceRunnable implements Runnable {
	final DeviceScanActivity activity;
	private final BluetoothDevice device;

	// Constructor: just make the owner and the device available to run()
	AddDeviceRunnable(DeviceScanActivity devScanAct, BluetoothDevice bluetoothDevice) {
		activity = devScanAct;
		device = bluetoothDevice;
	}

	@Override
	public void run() {
		// Runs on the UI thread because the adapter backs the visible list.
		activity.deviceListAdapter.addDevice(device);
		// Without this call the list view doesn't redraw, so a newly found device stays hidden
		// until the next change.
		activity.deviceListAdapter.notifyDataSetChanged();
	}
} // END of class
