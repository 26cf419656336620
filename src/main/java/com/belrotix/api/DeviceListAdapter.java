package com.belrotix.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/** Holds stuff in the Bluetooth device list.
 */
class DeviceListAdapter extends BaseAdapter {

	ArrayList<BluetoothDevice> devices;
	private LayoutInflater inflater;
	final DeviceScanActivity activity;

	public DeviceListAdapter(DeviceScanActivity devScanAct) {
		super();
		devices = new ArrayList<>();
		activity = devScanAct;
		inflater = activity.getLayoutInflater();
	}
	
	/**
	 * Neither this nor addDevice() calls notifyDataSetChanged(). Callers must do that for the list
	 * to refresh.
	 */
	public void clear() {
		devices.clear();
	}

	public void addDevice(BluetoothDevice bluetoothDevice) {
		// BluetoothDevice equality compares addresses, so repeated scan results for one device add
		// only one row.
		if (!devices.contains(bluetoothDevice)) {
			Log.d("ADDED DEVICE to adapter: " + bluetoothDevice.getName(), "A good point to get this device from memory and rename it?");
			devices.add(bluetoothDevice);
		}
	}
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int i) {
		return devices.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not stay tied to a device across clear().
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View itemView = view;
		// Inflate a new list item only when there is no recycled one.
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.listitem_device, null);

			DeviceViewHolder viewHolder = new DeviceViewHolder();
			viewHolder.addressView = (TextView) itemView
					.findViewById(R.id.device_address);
			viewHolder.nameView = (TextView) itemView
					.findViewById(R.id.device_name);
			viewHolder.renameButton = (Button) itemView
					.findViewById(R.id.rename_device);

			itemView.setTag(viewHolder);
		}

		// Get the device shown at this position.
		BluetoothDevice device = devices.get(i);
		final String deviceName = device.getName();
		// A friendly name is only looked up when the device advertises a non-empty name. Null or
		// empty names always show unknown_device.
		if (deviceName != null && deviceName.length() > 0) {
			Log.d("THIS IS WHERE WE SET DEVICE NAME", "" + deviceName);

			// If there is a "friendly" name to display in place of deviceName,
			// display that instead. Look up the friendly name using the
			// device's BLE address as the key.
			SharedPreferences preferences = activity.getSharedPreferences(
					DeviceScanActivity.PREFS_NAME, Context.MODE_PRIVATE);
			// A missing entry and an empty stored name both show the advertised name.
			String friendlyName = preferences
					.getString(device.getAddress(), "");

			if (!friendlyName.equals("")) {
				DeviceViewHolder viewHolder = (DeviceViewHolder) itemView.getTag();
				viewHolder.nameView.setText(friendlyName);
			} else {
				// Not found friendly name. Display the BT device name instead,
				// which is
				// typically the advertisement name.
				DeviceViewHolder viewHolder = (DeviceViewHolder) itemView.getTag();
				viewHolder.nameView.setText(device.getName());
			}
		} else {
			DeviceViewHolder viewHolder = (DeviceViewHolder) itemView.getTag();
			viewHolder.nameView.setText(R.string.unknown_device);
		}

		// Always show the BLE address we see in the scan.
		DeviceViewHolder holder = (DeviceViewHolder)itemView.getTag();
		// Set on every pass, including unknown devices, so recycled rows never keep an old
		// address.
		holder.addressView.setText(device.getAddress());
		// Set on every pass, so a recycled row acts on the device it now shows.
		holder.nameView.setOnClickListener(new DeviceNameClickListener(this, i));
		holder.renameButton.setOnClickListener(new RenameButtonClickListener(this, i, holder));

		return itemView;
	}
	
} // End of class
