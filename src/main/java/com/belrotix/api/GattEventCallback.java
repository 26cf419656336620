/*
 * Receives connection, discovery and characteristic events from BluetoothGatt and re-sends them as
 * intents through the service's broadcastAction and broadcastCharacteristicData. A new connection
 * starts service discovery, and success is announced as a separate action. Read results and
 * notifications both go out under ACTION_DATA_AVAILABLE.
 */
package com.belrotix.api;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

/** Turns GATT events into the broadcasts that the control screen listens for.
 */
class GattEventCallback extends BluetoothGattCallback {
	/**
	 * ConnectDeviceTask and GattUpdateReceiver use these same action constants.
	 */
	static final String ACTION_GATT_CONNECTED = "com.ST.bluetooth.le.ACTION_GATT_CONNECTED";
	static final String ACTION_GATT_DISCONNECTED = "com.ST.bluetooth.le.ACTION_GATT_DISCONNECTED";
	static final String ACTION_GATT_CONNECTING = "com.ST.bluetooth.le.ACTION_GATT_CONNECTING";
	static final String ACTION_GATT_SERVICES_DISCOVERED = "com.ST.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	static final String ACTION_DATA_AVAILABLE = "com.ST.bluetooth.le.ACTION_DATA_AVAILABLE";

	final BluetoothLeService service;

	// Constructor: just make the owner available to the callbacks
	GattEventCallback(BluetoothLeService bleService) {
		service = bleService;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Other states broadcast nothing, and status is not checked, so a drop reported as
		// disconnected is announced like any other disconnect.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			service.broadcastAction(ACTION_GATT_CONNECTED);
			// Discovery can start only once the link is up; its result comes back in
			// onServicesDiscovered.
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			service.broadcastAction(ACTION_GATT_DISCONNECTED);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// A failed discovery broadcasts nothing.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Failed reads are dropped without a broadcast.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.broadcastCharacteristicData(ACTION_DATA_AVAILABLE, characteristic);
		}
	}

	// Notifications from the streams that the buttons turn on.
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// No status comes with a notification, so every one is forwarded.
		service.broadcastCharacteristicData(ACTION_DATA_AVAILABLE, characteristic);
	}
} // END of class
