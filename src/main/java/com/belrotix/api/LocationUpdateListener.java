package com.belrotix.api;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Keeps the latest GPS fix as the one entry of the service's location history.
 */
class LocationUpdateListener implements LocationListener {
	final BluetoothLeService service;

	// Constructor: just make the owner available to onLocationChanged()
	LocationUpdateListener(BluetoothLeService bleService) {
		service = bleService;
	}

	@Override
	public void onLocationChanged(Location location) {
		// set replaces index 0, so the history must already hold one entry. On an empty list, set
		// throws IndexOutOfBoundsException.
		service.locationHistory.set(0, location);
	}

	// Older Android versions call these too.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
} // END of class
