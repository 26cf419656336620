/*
 * Robolectric tests of how BluetoothLeService handles notified wind values. They cover the record
 * uploaded to the data server with the latest GPS fix, the debug log lines, the turn of the
 * direction around 270, the speed bands, and encryptDes with a short key. Each test passes a
 * changed characteristic straight to the service's gattCallback and reads an extra of the last
 * broadcast. AsyncTasks run inline, so uploads finish before the assertions.
 */
package com.belrotix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// AsyncTask work runs on the calling thread, so UploadDataTask has posted its record by
		// the time notify returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// These are static, so each one is reset here to keep one test's debug logging out of the
		// next.
		BluetoothLeService.debugLogging = false;
		DebugLog.writer = null;
	}

	/** The instrument notifies a value; returns the extra that the service broadcasts for it. */
	String notify(BluetoothLeService service, UUID uuid, String value, String extra) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		characteristic.setValue(value);
		// A null gatt is enough here, because GattEventCallback.onCharacteristicChanged passes on
		// only the characteristic.
		service.gattCallback.onCharacteristicChanged(null, characteristic);
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		// The newest broadcast belongs to this notification; callers that check only side effects
		// ignore the result.
		return intents.get(intents.size() - 1).getStringExtra(extra);
	}

	@Test
	public void windRecordWithTheGpsFixReachesTheDataServer() throws Exception {
		DataServerProcess server = new DataServerProcess();
		try {
			// The login comes first, so the server prints its login line before the record line
			// checked below.
			Login.postForm(server.url("login.php"), "uname", "skipper", "password", "secret");
			// The service sends these saved credentials with each record; no hash is saved, so the
			// record is sent as it is.
			app.getSharedPreferences(BluetoothLeService.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
					.putString(BluetoothLeService.USERNAME_KEY, "skipper")
					.putString(BluetoothLeService.PASSWORD_KEY, "secret").commit();
			BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
			service.uploadUrl = server.url("insertDataAuth.php");
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(50.5);
			fix.setLongitude(-1.25);
			fix.setTime(System.currentTimeMillis());
			// The main looper is idled so LocationUpdateListener stores the fix before any wind
			// value arrives.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			ShadowLooper.idleMainLooper();

			// The direction 10 turns by 90 to 100.0, and a lone speed of 3.0 is lowered by 0.1 to
			// 2.9, as the record below expects.
			notify(service, BluetoothLeService.awdUuid, "10", "");
			notify(service, BluetoothLeService.awsUuid, "3.0", "");
			assertEquals("login: skipper", server.nextLine());
			String record = server.nextLine();
			// The fix time is in milliseconds, and integer division turns it into whole seconds.
			assertTrue(record, record.startsWith("record: skipper,0,100.0,2.9,50.5,-1.25," + fix.getTime() / 1000 + ","));
		} finally {
			server.stop();
		}
	}

	@Test
	public void debugLogRecordsTheWindDirectionSteps() throws Exception {
		BluetoothLeService.debugLogging = true;
		DebugLog.writer = null;
		notify(Robolectric.setupService(BluetoothLeService.class), BluetoothLeService.awdUuid, "300.6", "");
		// Exactly one log file is expected in external storage.
		File[] logs = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".log"));
		assertEquals(1, logs.length);
		List<String> lines = Files.readAllLines(logs[0].toPath());
		assertEquals(4, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("AWD,Received data from WI:,") && lines.get(0).endsWith(",300.6"));
		// The last step's value is traced as 300.6 plus 90 = 390.6, which wraps to 30.6 and rounds
		// to 31.
		assertTrue(lines.get(3), lines.get(3).startsWith("AWD, RoundedData,") && lines.get(3).endsWith(",31"));
	}

	@Test
	public void windDirectionTurnsBy90DegreesOnBothSidesOf270() {
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// No hash is saved, so the data goes out as it is.
		assertEquals("359", notify(service, BluetoothLeService.awdUuid, "269", "com.ST.bluetooth.le.AWD_DATA"));
		// 270 plus 90 is 360, which wraps to 0; 360 gives 450, which wraps to 90.
		assertEquals("0", notify(service, BluetoothLeService.awdUuid, "270", "com.ST.bluetooth.le.AWD_DATA"));
		assertEquals("90", notify(service, BluetoothLeService.awdUuid, "360", "com.ST.bluetooth.le.AWD_DATA"));
	}

	@Test
	public void windSpeedIsLoweredByItsBand() {
		// A lone reading is weighed with itself, so the smoothed value is the reading.
		String[][] bands = {{"0.05", "0.1"}, {"3.4", "3.3"}, {"3.6", "3.3"}, {"4.0", "3.3"}, {"5.0", "4.1"},
				{"6.0", "4.8"}, {"6.5", "5.2"}, {"7.0", "5.3"}, {"8.0", "5.7"}};
		for (String[] band : bands) {
			// Each band uses a fresh service, so earlier readings do not enter the smoothing.
			BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
			// The input is the assertion message, so a failure names its band.
			assertEquals(band[0], band[1], notify(service, BluetoothLeService.awsUuid, band[0], "com.ST.bluetooth.le.AWS_DATA"));
		}
	}

	@Test
	public void encryptDesWithAHashTooShortForDesReturnsItsInput() {
		// A DES key needs 8 bytes and this hash has 7, so the input is expected back unchanged.
		assertEquals("190", BluetoothLeService.encryptDes("190", "1234567"));
	}
}
