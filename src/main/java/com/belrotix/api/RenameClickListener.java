package com.belrotix.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

/** Click listener on an OK button in a rename-friendly-device dialog.
 * 
 *  This assumes we never have more than one dialog open at a time, since
 *  it captures the text field and shared prefs key at the time the button
 *  is created with onClick() hooked up.
 *
 */
class RenameClickListener implements DialogInterface.OnClickListener {
	final DeviceScanActivity activity;
	private final EditText nameInput;
	private final DeviceViewHolder holder;
	private final String prefKey;
	
	RenameClickListener(DeviceScanActivity devScanActivity, EditText editText,
						String sharedPrefsKey, DeviceViewHolder devViewHolder) {
		activity = devScanActivity;
		nameInput = editText;
		prefKey = sharedPrefsKey;
		holder = devViewHolder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Set the device name to what ever they typed.
		activity.deviceName = nameInput.getText().toString();

		// Add this name to the shared preferences, with the key being
		// the device's BLE address.
		SharedPreferences preferences = activity.getSharedPreferences(DeviceScanActivity.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Keyed by BLE address, so each device keeps one friendly name and a later rename
		// overwrites it. An empty entry is stored as is, and the list adapter then falls back to
		// the advertised name.
		editor.putString(prefKey, activity.deviceName);
		// commit() writes synchronously, so the name is saved before the row text changes.
		editor.commit();
		
		// Jam the new name into the device-list item so we see it now.
		holder.nameView.setText(activity.deviceName);
	}
} /// END of class
