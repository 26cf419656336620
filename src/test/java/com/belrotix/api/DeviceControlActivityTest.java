/*
 * Robolectric tests of the path from the device list to the control screen to BluetoothLeService
 * and back. Opening the screen binds the service and connects. Each stream button turns on
 * notifications. Notified values come back as broadcasts that turn buttons green and fill views,
 * and the close menu unbinds and stops the service. setUp builds a GATT service of four notifying
 * characteristics, each with a client configuration descriptor, which connected() offers to the
 * shadow GATT. notify() calls the service's gattCallback directly and idles the main looper, so
 * GattUpdateReceiver has run before the assertions.
 */
package com.belrotix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {
	/**
	 * One address serves for the scan result, the intent extra and the shadow connection.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";
	Application app;
	ServiceController<BluetoothLeService> serviceController;
	ActivityController<DeviceControlActivity> controller;
	DeviceControlActivity activity;
	BluetoothGattService windService;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// AsyncTasks run at execute(), so the test sees their work at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		windService = new BluetoothGattService(UUID.fromString(GattUuidNames.serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID uuid : new UUID[] {BluetoothLeService.awdUuid, BluetoothLeService.awsUuid, BluetoothLeService.rssiUuid, BluetoothLeService.batUuid}) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			// Each characteristic needs this descriptor so that turning its stream on has a value
			// to write; eachButtonTurnsOnItsStream checks that value.
			characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuidNames.CLIENT_CONFIG_UUID),
					BluetoothGattDescriptor.PERMISSION_WRITE));
			windService.addCharacteristic(characteristic);
		}
	}

	/** Opens the control screen with the intent that the device list sends; the host binds the service. */
	void open(Intent intent) {
		serviceController = Robolectric.buildService(BluetoothLeService.class).create();
		// Robolectric does not bind services itself; registering the binder from the created
		// service's onBind lets bindService hand BleServiceConnection its LocalServiceBinder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				serviceController.get().onBind(new Intent(app, BluetoothLeService.class)));
		// setup() runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
		activity = controller.get();
		// Idling lets the bind callback and the connect it starts finish before the caller looks
		// at them.
		ShadowLooper.idleMainLooper();
	}

	/** Opens the control screen and lets the instrument accept the connection. */
	BluetoothGatt connected() {
		open(new Intent(app, DeviceControlActivity.class).putExtra("DEVICE_ADDRESS", ADDRESS));
		BluetoothGatt gatt = activity.service.bluetoothGatt;
		// The service is added before the connection is reported, because onConnectionStateChange
		// starts discovery at once.
		shadowOf(gatt).addDiscoverableService(windService);
		shadowOf(gatt).notifyConnection(ADDRESS);
		ShadowLooper.idleMainLooper();
		return gatt;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The instrument notifies a new value of a stream. */
	void notify(UUID uuid, String value) {
		BluetoothGattCharacteristic characteristic = windService.getCharacteristic(uuid);
		characteristic.setValue(value);
		activity.service.gattCallback.onCharacteristicChanged(activity.service.bluetoothGatt, characteristic);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tappingANameConnectsToThatDevice() {
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		scan.leScanCallback.onLeScan(scan.bluetoothAdapter.getRemoteDevice(ADDRESS), -60, new byte[0]);
		// Clicking the name view of the first row should start the control screen for that device.
		scan.getListAdapter().getView(0, null, scan.getListView()).findViewById(R.id.device_name).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DeviceControlActivity.class.getName(), intent.getComponent().getClassName());

		// The screen opens with the intent the list actually produced, so its extras are tested
		// end to end.
		open(intent);
		assertEquals(ADDRESS, text(R.id.device_address));
		assertEquals(ADDRESS, activity.service.deviceAddress);
		// Before the instrument answers, the screen still shows the connecting state that
		// ConnectDeviceTask broadcasts.
		assertEquals(app.getString(R.string.connecting), text(R.id.connection_state));
		// Reporting the connection drives onConnectionStateChange with the connected state.
		shadowOf(activity.service.bluetoothGatt).notifyConnection(ADDRESS);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.connected);
		assertEquals(app.getString(R.string.connected), text(R.id.connection_state));
	}

	@Test
	public void eachButtonTurnsOnItsStream() {
		BluetoothGatt gatt = connected();
		int[] buttons = {R.id.ButtonAwa, R.id.ButtonAws, R.id.ButtonBat, R.id.ButtonRssi};
		UUID[] streams = {BluetoothLeService.awdUuid, BluetoothLeService.awsUuid, BluetoothLeService.batUuid, BluetoothLeService.rssiUuid};
		for (int i = 0; i < buttons.length; i++) {
			BluetoothGattDescriptor descriptor = windService.getCharacteristic(streams[i])
					.getDescriptor(UUID.fromString(GattUuidNames.CLIENT_CONFIG_UUID));
			// The descriptor is empty before the click, so the value found after it can only come
			// from that click.
			assertNull(descriptor.getValue());
			activity.findViewById(buttons[i]).performClick();
			assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
			// The same bytes must also be the latest written to the GATT, not only set on the
			// local descriptor.
			assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		}
	}

	@Test
	public void buttonsTappedWithoutAConnectionDoNothing() {
		// The instrument does not answer yet.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		open(new Intent(app, DeviceControlActivity.class).putExtra("DEVICE_ADDRESS", ADDRESS));
		activity.awdButton.performClick();
		assertNull(activity.service.bluetoothGatt);
		// The screen has gone.
		controller.pause().stop().destroy();
		// After destroy, a click must not throw; the test has no other assertion.
		activity.awsButton.performClick();
	}

	static String decrypt(String data, String hash) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		// DESKeySpec takes only the first 8 bytes of the hash, so a 16-character hash gives an
		// 8-byte key.
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(hash.getBytes("UTF8"))));
		// The MIME decoder skips line breaks inside the Base64 text.
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), "UTF8");
	}

	String lastBroadcast(String extra) {
		java.util.List<Intent> intents = shadowOf(app).getBroadcastIntents();
		// The newest intent is taken, because earlier ones carry the connection actions.
		return intents.get(intents.size() - 1).getStringExtra(extra);
	}

	static int color(View button) {
		// The cast relies on setBackgroundColor having left a ColorDrawable as the background.
		return ((ColorDrawable) button.getBackground()).getColor();
	}

	@Test
	public void receivedDataIsBroadcastAndShown() throws Exception {
		// With a hash saved, the service encrypts the values it broadcasts, so they are decrypted
		// before they are compared.
		app.getSharedPreferences(BluetoothLeService.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(BluetoothLeService.HASH_KEY, "0123456789abcdef").commit();
		connected();
		// A button stays red until its stream first sends data.
		assertEquals(Color.RED, color(activity.awdButton));

		notify(BluetoothLeService.awdUuid, "100.4");
		// 100.4 plus 90 is 190.4, which rounds to 190.
		assertEquals("190", decrypt(lastBroadcast("com.ST.bluetooth.le.AWD_DATA"), "0123456789abcdef"));
		assertEquals(Color.GREEN, color(activity.awdButton));

		// 4.0 after 2.0: 4.0 * 0.5 + 2.0 * 0.25 + 0.25 * 3.0 = 3.25, less 0.1 below 3.5.
		notify(BluetoothLeService.awsUuid, "2.0");
		notify(BluetoothLeService.awsUuid, "4.0");
		assertEquals("3.1", decrypt(lastBroadcast("com.ST.bluetooth.le.AWS_DATA"), "0123456789abcdef"));
		assertEquals(Color.GREEN, color(activity.awsButton));

		notify(BluetoothLeService.rssiUuid, "-67");
		// The view shows the value that was notified, even with a hash saved.
		assertEquals("-67", text(R.id.rssidata));
		assertEquals(Color.GREEN, color(activity.rssiButton));

		notify(BluetoothLeService.batUuid, "2");
		// Level 2 picks the third icon of the table in batteryIconFollowsTheLevel.
		assertEquals(R.drawable.batq, shadowOf(activity.batteryIcon.getDrawable()).getCreatedFromResId());
		assertEquals(Color.GREEN, color(activity.batteryButton));
	}

	@Test
	public void batteryIconFollowsTheLevel() {
		connected();
		// Indexed by level, from 0 (empty) to 3 (full).
		int[] icons = {R.drawable.bate, R.drawable.bath, R.drawable.batq, R.drawable.batf};
		for (int level = 0; level < icons.length; level++) {
			// The broadcast skips the service, so this test covers only the receiver; the level
			// goes as text because the receiver reads it with Integer.parseInt.
			app.sendBroadcast(new Intent(GattEventCallback.ACTION_DATA_AVAILABLE).putExtra("com.ST.bluetooth.le.BAT_DATA", level + ""));
			ShadowLooper.idleMainLooper();
			assertEquals(icons[level], shadowOf(activity.batteryIcon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void closeUnbindsAndStopsTheServiceAndClosesTheConnection() {
		BluetoothGatt gatt = connected();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.CloseApp));
		// One unbound connection is expected.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The host's part: the last client has gone.
		serviceController.unbind();
		// Once the last client unbinds, the service is expected to close the GATT and clear its
		// field.
		assertTrue(shadowOf(gatt).isClosed());
		assertNull(serviceController.get().bluetoothGatt);
	}
}
