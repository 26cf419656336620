package com.belrotix.api;

import android.os.AsyncTask;

import java.io.IOException;

/** Uploads one comma-separated wind record to the data server, off the UI thread.
 */
class UploadDataTask extends AsyncTask<String, Void, Void> {
	final BluetoothLeService service;

	// Constructor: just make the owner available to doInBackground()
	UploadDataTask(BluetoothLeService bleService) {
		service = bleService;
	}

	@Override
	protected Void doInBackground(String... records) {
		try {
			// Only records[0] is sent. A failed upload is just printed, and the record is lost.
			Login.postForm(service.uploadUrl, "uname", service.userName, "password", service.password,
					"eventid", service.eventId + "", "data", records[0]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
} // END of class
