package com.belrotix.api;

/** Shows a battery level on the UI thread.
 */
class BatteryIconUpdater implements Runnable {
	final DeviceControlActivity activity;
	private final int level;

	// Constructor: just make the owner and the level available to run()
	BatteryIconUpdater(DeviceControlActivity devControlAct, int batteryLevel) {
		activity = devControlAct;
		level = batteryLevel;
	}

	@Override
	public void run() {
		// setBatteryIcon changes a view, so this must be posted to the UI thread.
		activity.setBatteryIcon(level);
	}
} // END of class
