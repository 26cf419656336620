/*
 * Scans for Bluetooth LE devices for a fixed period, lists each one found, and opens the control
 * screen for the device the user picks. onResume starts a scan and onPause stops it. scanLeDevice
 * is the one place that starts or stops scanning; it keeps `scanning` in step and cancels or
 * re-posts the timed stop. Each result arrives on ScanResultCallback and reaches deviceListAdapter
 * through AddDeviceRunnable on the UI thread.
 */
package com.belrotix.api;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Scans for Bluetooth LE wind instruments and lists them. Tapping a name connects to the device,
 * and each row's rename button gives the device a friendly name.
 */
public class DeviceScanActivity extends ListActivity {
	/** Preferences file of friendly names, keyed by BLE address. */
	static final String PREFS_NAME = "device_names";
	// Stops scanning after 10 seconds.
	private static final long SCAN_PERIOD = 10000;

	String deviceName;
	/**
	 * Set only by scanLeDevice; the options menu reads it to show either the scan item or the stop
	 * item.
	 */
	boolean scanning;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * The same callback instance must go to both startLeScan and stopLeScan, or the stop would not
	 * match the scan that was started.
	 */
	final BluetoothAdapter.LeScanCallback leScanCallback = new ScanResultCallback(this);
	DeviceListAdapter deviceListAdapter;
	private Handler handler;
	/**
	 * Kept as one instance so removeCallbacks can find and cancel a stop that is still pending.
	 */
	private final Runnable stopScanRunnable = new StopScanRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so the Handler is bound to the main looper and the delayed stop
		// runs on the UI thread.
		handler = new Handler();
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		deviceListAdapter = new DeviceListAdapter(this);
		setListAdapter(deviceListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanLeDevice(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.scan, menu);
		// Only one of the two items is visible at a time; invalidateOptionsMenu in scanLeDevice
		// rebuilds the menu whenever scanning changes.
		menu.findItem(R.id.menu_scan).setVisible(!scanning);
		menu.findItem(R.id.menu_stop).setVisible(scanning);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_scan) {
			scanLeDevice(true);
		} else if (item.getItemId() == R.id.menu_stop) {
			scanLeDevice(false);
		}
		return true;
	}

	/** A new scan starts with an empty list and ends by itself after SCAN_PERIOD. */
	private void scanLeDevice(boolean enable) {
		// Any pending stop is removed first, so a restart gets a full period: scan at 0 s, restart
		// at 4 s, and the stop fires at 14 s, not at 10 s.
		handler.removeCallbacks(stopScanRunnable);
		if (enable) {
			deviceListAdapter.clear();
			deviceListAdapter.notifyDataSetChanged();
			handler.postDelayed(stopScanRunnable, SCAN_PERIOD);
			scanning = true;
			// The flag is set before the scan starts, so the menu rebuilt below shows the stop
			// item.
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
		invalidateOptionsMenu();
	}

	void connectToDevice(BluetoothDevice device) {
		// Scanning is stopped before the control screen opens, so the scan does not keep running
		// while that screen connects.
		if (scanning) {
			scanLeDevice(false);
		}
		final Intent intent = new Intent(this, DeviceControlActivity.class);
		// The control screen reads these two extras; the name may be null when the device
		// advertises none.
		intent.putExtra("DEVICE_NAME", device.getName());
		intent.putExtra("DEVICE_ADDRESS", device.getAddress());
		startActivity(intent);
	}

	/**
	 * OK hands the EditText, the address and the row's holder to RenameClickListener; cancel goes
	 * to DialogCancelListener.
	 */
	void showRenameDialog(String address, DeviceViewHolder holder) {
		EditText editText = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(R.string.rename_device)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new RenameClickListener(this, editText, address, holder))
				.setNegativeButton(android.R.string.cancel, new DialogCancelListener(this))
				.show();
	}
} // END of class
