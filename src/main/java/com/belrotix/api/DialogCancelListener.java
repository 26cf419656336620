package com.belrotix.api;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final DeviceScanActivity activity;
	
	// Constructor: just make the owner available to onClick()
	DialogCancelListener(DeviceScanActivity devScanAct) {
		activity = devScanAct;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Uses cancel() rather than dismiss(), so any cancel listener set on the dialog also runs.
		dialog.cancel();
	}
} /// End of class
