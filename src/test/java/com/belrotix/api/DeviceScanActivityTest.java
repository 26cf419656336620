package com.belrotix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
	DeviceScanActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	/** A scan finds a device; the row that the list shows for it. */
	View found(String address, String name) {
		BluetoothDevice device = activity.bluetoothAdapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		activity.leScanCallback.onLeScan(device, -60, new byte[0]);
		return activity.getListAdapter().getView(activity.getListAdapter().getCount() - 1, null, activity.getListView());
	}

	/** The options menu as the action bar builds it. */
	Menu menu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static String nameShown(View row) {
		return ((TextView) row.findViewById(R.id.device_name)).getText().toString();
	}

	@Test
	public void scanListsEachDeviceOnceAndStopsAfterItsPeriod() {
		assertTrue(shadowOf(activity.bluetoothAdapter).getLeScanCallbacks().contains(activity.leScanCallback));
		assertTrue(menu().findItem(R.id.menu_stop).isVisible());
		assertFalse(menu().findItem(R.id.menu_scan).isVisible());
		found("00:11:22:33:44:55", "WI-1");
		found("00:11:22:33:44:55", "WI-1");
		found("00:11:22:33:44:66", "WI-2");
		assertEquals(2, activity.getListView().getAdapter().getCount());

		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(activity.scanning);
		assertTrue(shadowOf(activity.bluetoothAdapter).getLeScanCallbacks().isEmpty());
		assertTrue(menu().findItem(R.id.menu_scan).isVisible());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_scan));
		assertTrue(activity.scanning);
		assertEquals(0, activity.getListAdapter().getCount());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_stop));
		assertFalse(activity.scanning);
		assertTrue(shadowOf(activity.bluetoothAdapter).getLeScanCallbacks().isEmpty());
	}

	private void rename(View row, String name) {
		row.findViewById(R.id.rename_device).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void renameSavesTheNameUnderTheAddressAndShowsIt() {
		View row = found("00:11:22:33:44:55", "WI-1");
		rename(row, "Masthead");
		assertEquals("Masthead", activity.getSharedPreferences(DeviceScanActivity.PREFS_NAME, 0).getString("00:11:22:33:44:55", null));
		assertEquals("Masthead", nameShown(row));
		assertEquals("Masthead", nameShown(activity.getListAdapter().getView(0, row, activity.getListView())));

		rename(row, "");
		assertEquals("WI-1", nameShown(activity.getListAdapter().getView(0, row, activity.getListView())));
	}

	@Test
	public void aRecycledRowActsOnTheDeviceItNowShows() {
		View row = found("00:11:22:33:44:55", "WI-1");
		found("00:11:22:33:44:66", "WI-2");
		activity.getListAdapter().getView(1, row, activity.getListView());
		row.findViewById(R.id.device_name).performClick();
		assertEquals("00:11:22:33:44:66", shadowOf(activity).getNextStartedActivity().getStringExtra("DEVICE_ADDRESS"));
		rename(row, "Stern");
		assertEquals("Stern", activity.getSharedPreferences(DeviceScanActivity.PREFS_NAME, 0).getString("00:11:22:33:44:66", null));
	}

	@Test
	public void rowShowsTheAdvertisedNameOrUnknownDevice() {
		activity.getSharedPreferences(DeviceScanActivity.PREFS_NAME, 0).edit()
				.putString("00:11:22:33:44:66", "Bow").commit();
		assertEquals("WI-1", nameShown(found("00:11:22:33:44:55", "WI-1")));
		// A friendly name is only looked up for a device that advertises a name.
		View unnamed = found("00:11:22:33:44:66", null);
		assertEquals(activity.getString(R.string.unknown_device), nameShown(unnamed));
		assertEquals("00:11:22:33:44:66", ((TextView) unnamed.findViewById(R.id.device_address)).getText().toString());
	}
}
