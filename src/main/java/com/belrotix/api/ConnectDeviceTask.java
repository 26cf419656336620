package com.belrotix.api;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

/** Connects to the GATT server of a device, off the UI thread.
 */
class ConnectDeviceTask extends AsyncTask<Void, Void, Void> {
	final BluetoothLeService service;
	private final BluetoothDevice device;
	private final String address;

	ConnectDeviceTask(BluetoothLeService bleService, BluetoothDevice bluetoothDevice, String deviceAddress) {
		service = bleService;
		device = bluetoothDevice;
		address = deviceAddress;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Broadcast before connectGatt, so the screen can show the connecting state while the
		// connection is set up.
		service.broadcastAction(GattEventCallback.ACTION_GATT_CONNECTING);
		// The result comes back through the service's gattCallback.
		service.bluetoothGatt = device.connectGatt(service, false, service.gattCallback);
		// Set after connectGatt has returned, so deviceAddress always names the device that
		// bluetoothGatt was opened for.
		service.deviceAddress = address;
		return null;
	}
} // END of class
