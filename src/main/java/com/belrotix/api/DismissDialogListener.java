/*
 * Cancels the dialog whose button was clicked, whichever button it was.
 */
package com.belrotix.api;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final DeviceScanActivity activity;

	// Constructor
	DismissDialogListener(DeviceScanActivity devScanAct) {
		activity = devScanAct;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel, not dismiss, so the dialog's cancel listener also runs.
		dialog.cancel();
	}
} /// END of class
