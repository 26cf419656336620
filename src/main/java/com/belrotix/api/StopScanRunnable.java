package com.belrotix.api;

/** Tells the BLE driver to stop scanning
 */
class StopScanRunnable implements Runnable {
	final DeviceScanActivity activity;
	
	// Constructor: just make the owner available to run()
	StopScanRunnable(DeviceScanActivity devScanAct) {
		activity = devScanAct;
	}
	
	@Override
	public void run() {
		activity.scanning = false;
		activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
		// Comes after the flag is cleared so the rebuilt menu sees scanning as false.
		activity.invalidateOptionsMenu();
	}
}
