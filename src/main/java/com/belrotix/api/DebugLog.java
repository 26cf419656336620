/*
 * Appends "source,line" entries to a log file on external storage. The file opens lazily on the
 * first log() call and one shared writer is kept for later calls.
 */
package com.belrotix.api;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * Writes log lines to a timestamped file on external storage.
 */
public class DebugLog {

	/**
	 * Stays null until a file opens, so log() retries creation on every call until then.
	 */
	static PrintWriter writer = null;

	private static void createLogFile() {
		try {
			File externalStorage = Environment.getExternalStorageDirectory();
			if (externalStorage.canWrite()) {
				Calendar timeNow = Calendar.getInstance();
				long day = timeNow.get(Calendar.DAY_OF_YEAR);
				long hour = timeNow.get(Calendar.HOUR_OF_DAY);
				long minute = timeNow.get(Calendar.MINUTE);
				long second = timeNow.get(Calendar.SECOND);
				// Unpadded day-of-year and time: day 45 at 09:05:07 gives "45-9-5-7".
				String filename = day + "-" + hour + "-" + minute + "-" + second;
				File logFile = new File(externalStorage, "SailTimerAPI_log_" + filename
						+ ".log");
				FileWriter f = new FileWriter(logFile);
				writer = new PrintWriter(f);
			}
		} catch (IOException e) {
			Log.e("LogToSD", "Could not write to file: " + e.getMessage());
		}
	}
	public static void log(String source, String line) {
		
		if (null == writer) {
			// Silently gives no file when storage is not writable.
			createLogFile();
		}
		// The log file could not be created.
		if (null == writer) {
			return;
		}
		writer.write(source + "," + line + "\n");
		// Flushing each line keeps the file current if the process dies.
		writer.flush();
	}
}
