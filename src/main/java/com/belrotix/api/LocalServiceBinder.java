package com.belrotix.api;

import android.os.Binder;

/** Returned by onBind, so the control screen reaches the service in this process.
 */
class LocalServiceBinder extends Binder {
	/**
	 * The binder carries the service object itself, so this works only for a bind within this
	 * process.
	 */
	final BluetoothLeService service;

	// Constructor: just make the service available to the connection
	LocalServiceBinder(BluetoothLeService bleService) {
		service = bleService;
	}
} // END of class
