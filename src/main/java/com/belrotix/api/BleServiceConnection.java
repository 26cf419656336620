package com.belrotix.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound BluetoothLeService and connects it to the device the screen was opened for.
 */
class BleServiceConnection implements ServiceConnection {
	final DeviceControlActivity activity;

	// Constructor: just make the owner available to the callbacks
	BleServiceConnection(DeviceControlActivity devControlAct) {
		activity = devControlAct;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder) {
		// The cast holds because the bind is within this process and onBind returns a
		// LocalServiceBinder.
		activity.service = ((LocalServiceBinder) binder).service;
		// Without Bluetooth there is nothing to show, so the screen closes.
		if (!activity.service.initialize()) {
			activity.finish();
			return;
		}
		// deviceAddress came with the intent from the device list.
		activity.service.connect(activity.deviceAddress);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// Android calls this only when the service is lost unexpectedly, not on unbind.
		activity.service = null;
	}
} // END of class
