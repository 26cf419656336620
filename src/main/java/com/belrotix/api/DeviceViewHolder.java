package com.belrotix.api;

import android.widget.Button;
import android.widget.TextView;

/** Holds stuff in the little device list in the scan activity.
 *
 */
class DeviceViewHolder {
	/**
	 * Shows the friendly name, the advertised name or the unknown_device text.
	 */
	TextView nameView;
	/** This shows the BLE address of the unit. */
	TextView addressView;
	Button renameButton;
} // END of class
