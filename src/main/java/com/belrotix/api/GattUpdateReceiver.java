package com.belrotix.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

/** Hands the service's broadcasts to the control screen.
 */
class GattUpdateReceiver extends BroadcastReceiver {
	final DeviceControlActivity activity;

	// Constructor: just make the owner available to onReceive()
	GattUpdateReceiver(DeviceControlActivity devControlAct) {
		activity = devControlAct;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Every action goes to handleAction first. Only data broadcasts carry on below.
		activity.handleAction(action);
		if (!GattEventCallback.ACTION_DATA_AVAILABLE.equals(action)) {
			return;
		}
		// Each stream that sends data turns its button from red to green.
		if (intent.hasExtra("com.ST.bluetooth.le.AWD_DATA")) {
			activity.awdButton.setBackgroundColor(Color.GREEN);
		}
		if (intent.hasExtra("com.ST.bluetooth.le.AWS_DATA")) {
			activity.awsButton.setBackgroundColor(Color.GREEN);
		}
		if (intent.hasExtra("com.ST.bluetooth.le.RSSI_DATA")) {
			// RSSI is shown as the text that arrived, without being parsed.
			activity.setRssiText(intent.getStringExtra("com.ST.bluetooth.le.RSSI_DATA"));
			activity.rssiButton.setBackgroundColor(Color.GREEN);
		}
		// The extras are checked one by one, so one broadcast can update several buttons. parseInt
		// below throws on text that isn't a whole number.
		if (intent.hasExtra("com.ST.bluetooth.le.BAT_DATA")) {
			// The level runs from 0 (empty) to 3 (full).
			activity.postBatteryLevel(Integer.parseInt(intent.getStringExtra("com.ST.bluetooth.le.BAT_DATA")));
			activity.batteryButton.setBackgroundColor(Color.GREEN);
		}
	}
} // END of class
