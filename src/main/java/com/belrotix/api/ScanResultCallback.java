package com.belrotix.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** Hands each device that the scan finds to the UI thread.
 */
class ScanResultCallback implements BluetoothAdapter.LeScanCallback {
	final DeviceScanActivity activity;

	// Constructor: just make the owner available to onLeScan()
	ScanResultCallback(DeviceScanActivity devScanAct) {
		activity = devScanAct;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// The scan reports devices off the UI thread and can report the same one many times. The
		// adapter is only changed on the UI thread.
		activity.runOnUiThread(new AddDeviceRunnable(activity, device));
	}
} // END of class
