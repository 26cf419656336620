/*
 * Shows one BLE device, whose name and address come from the launching Intent, and lets the user
 * switch on its notifications. onCreate binds BluetoothLeService through BleServiceConnection;
 * onResume registers GattUpdateReceiver and, if the service is already bound, asks it to connect.
 * onPause and onDestroy undo these steps. handleAction turns connection broadcasts into status
 * text and collects the characteristic list once services are discovered. Each button asks the
 * service to enable one kind of notification, and battery levels reach the icon through a
 * BatteryIconUpdater posted to the UI thread.
 */
package com.belrotix.api;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

	/**
	 * For a given BLE device, this Activity provides the user interface to connect and display data.
	 * The Activity communicates with {@code BluetoothLeService}, which in turn interacts with the
	 * Bluetooth LE API.
	 */
	public class DeviceControlActivity extends Activity implements View.OnClickListener {

		private static final String TAG = DeviceControlActivity.class.getSimpleName();

		TextView connectionStateView;
		private TextView rssiView;

		/**
		 * Bound service reference. onClick, onResume and onDestroy check it for null, and the menu
		 * handlers and onDestroy reset it to null after unbinding.
		 */
		BluetoothLeService service;
		private String deviceName;
		String deviceAddress;

		/**
		 * Rebuilt by populateServices as one list of characteristics per discovered service, in
		 * discovery order.
		 */
		private ArrayList gattCharacteristics = new ArrayList();
		Button awdButton;
		Button awsButton;
		Button batteryButton;
		Button rssiButton;
		ImageView batteryIcon;
		
		/**
		 * Set by handleAction: true on a connect broadcast and false on a disconnect broadcast.
		 */
		boolean connected = false;

		@Override
		public void onClick(View view) {
			// Taps are ignored until the service is bound and after it has been unbound.
			if (service == null) {
				return;
			}
			if (view == awdButton) {
				service.enableAwdNotifications();
			} else if (view == awsButton) {
				service.enableAwsNotifications();
			} else if (view == batteryButton) {
				service.enableBatteryNotifications();
			} else if (view == rssiButton) {
				service.enableRssiNotifications();
			}
		}

		final void showConnectionState(String text) {
			connectionStateView.setText(text);
		}

		/**
		 * Null data leaves the previous text on screen.
		 */
		final void setRssiText(String data) {
			if (data != null) {
				rssiView.setText(data);
			}
		}

		/**
		 * Called on disconnect, so a stale RSSI value is not left showing.
		 */
		final void showNoData() {
			rssiView.setText(R.string.no_data);
		}

		private final String nameKey = "NAME";
		private final String uuidKey = "UUID";

		/**
		 * Walks every service and characteristic, pairs each UUID with a name from GattUuidNames,
		 * falling back to the unknown string, and keeps the characteristic objects grouped by
		 * service in the field.
		 */
		private void populateServices(List<BluetoothGattService> gattServices) {
			if (gattServices == null)
				return;

			String uuid = null;
			String unknownServiceString = getResources()
					.getString(R.string.unknown_service);
			String unknownCharaString = getResources()
					.getString(R.string.unknown_characteristic);

			ArrayList gattServiceData = new ArrayList();
			ArrayList gattCharacteristicData = new ArrayList();
			// Cleared on each call, so a second discovery replaces the earlier groups rather than
			// adding to them.
			gattCharacteristics = new ArrayList();

			// Loops through available GATT Services.
			for (BluetoothGattService gattService : gattServices) {
				HashMap currentServiceData = new HashMap();
				uuid = gattService.getUuid().toString();
				currentServiceData.put(nameKey,
						GattUuidNames.lookup(uuid, unknownServiceString));
				currentServiceData.put(uuidKey, uuid);
				gattServiceData.add(currentServiceData);

				ArrayList gattCharacteristicGroupData = new ArrayList();
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
				ArrayList charas = new ArrayList();

				// Loops through available Characteristics.
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					// After the loops this holds the last characteristic visited, or stays
					// unchanged if no service has any characteristics.
					currentCharacteristic = gattCharacteristic;
					charas.add(gattCharacteristic);
					HashMap currentCharaData = new HashMap();
					uuid = gattCharacteristic.getUuid().toString();
					currentCharaData.put(nameKey,
							GattUuidNames.lookup(uuid, unknownCharaString));
					currentCharaData.put(uuidKey, uuid);
					gattCharacteristicGroupData.add(currentCharaData);
				}
				// The this prefix is needed because the local variable declared above hides the
				// field of the same name.
				this.gattCharacteristics.add(charas);
				gattCharacteristicData.add(gattCharacteristicGroupData);

			}
		}

		/**
		 * Compares against the action constants in GattEventCallback; any other action falls
		 * through without effect.
		 */
		void handleAction(String action) {
			if (GattEventCallback.ACTION_GATT_CONNECTED.equals(action)) {
				connected = true;
				showConnectionState(getString(R.string.connected));
			} else if (GattEventCallback.ACTION_GATT_DISCONNECTED.equals(action)) {
				connected = false;
				showConnectionState(getString(R.string.disconnected));
				showNoData();
			} else if (GattEventCallback.ACTION_GATT_CONNECTING.equals(action)) {
				showConnectionState(getString(R.string.connecting));
			} else if (GattEventCallback.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Service discovery can only be reported once a connection exists, so the bound
				// service is queried here for its current list.
				populateServices(service.getSupportedGattServices());
			}
		}

		private final BroadcastReceiver gattUpdateReceiver = new GattUpdateReceiver(this);

		/**
		 * These literal strings must equal the GattEventCallback action constants, or the matching
		 * broadcasts never reach the receiver.
		 */
		private static IntentFilter createIntentFilter() {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ST.bluetooth.le.ACTION_GATT_CONNECTED");
			intentFilter.addAction("com.ST.bluetooth.le.ACTION_GATT_DISCONNECTED");
			intentFilter.addAction("com.ST.bluetooth.le.ACTION_GATT_CONNECTING");
			intentFilter
					.addAction("com.ST.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
			// handleAction has no branch for this action.
			intentFilter.addAction("com.ST.bluetooth.le.ACTION_DATA_AVAILABLE");
			return intentFilter;
		}

		private BluetoothGattCharacteristic currentCharacteristic;

		/** Defines callbacks for service binding, passed to bindService() */
		private final ServiceConnection serviceConnection = new BleServiceConnection(this);

		/**
		 * Reads DEVICE_NAME and DEVICE_ADDRESS from the launching Intent, wires the views and
		 * buttons, and binds to the service, creating it if needed.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

				setContentView(R.layout.gatt_services_characteristics);
	
				final Intent intent = getIntent();
				deviceName = intent.getStringExtra("DEVICE_NAME");
				deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
		
				((TextView) findViewById(R.id.device_address))
						.setText(deviceAddress);
		
				connectionStateView = (TextView) findViewById(R.id.connection_state);
				
				batteryIcon = (ImageView)findViewById(R.id.imageView1);
				// The battery icon stays blank until a level is reported.
				batteryIcon.setImageResource(android.R.color.transparent);
		
				rssiView = (TextView) findViewById(R.id.rssidata);
				awdButton = (Button) findViewById(R.id.ButtonAwa);
				awsButton = (Button) findViewById(R.id.ButtonAws);
				batteryButton = (Button) findViewById(R.id.ButtonBat);
				rssiButton = (Button) findViewById(R.id.ButtonRssi);
				awdButton.setOnClickListener(this);
				awsButton.setOnClickListener(this);
				batteryButton.setOnClickListener(this);
				rssiButton.setOnClickListener(this);
				
				//Set their color to red on start for a monitor to check
				awdButton.setBackgroundColor(Color.RED);
				batteryButton.setBackgroundColor(Color.RED);
				awsButton.setBackgroundColor(Color.RED);
				rssiButton.setBackgroundColor(Color.RED);
		
				this.getActionBar().setTitle("WindLink API\u2122");
				this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
				Intent bleServiceIntent = new Intent(this,
						BluetoothLeService.class);
				// BIND_AUTO_CREATE starts the service if it is not already running, which runs its
				// onCreate, including the location subscription.
				this.bindService(bleServiceIntent, this.serviceConnection,
						Context.BIND_AUTO_CREATE);

			}

		@Override
		protected void onResume() {
			super.onResume();
			// The receiver is registered before connect is called, so broadcasts caused by the
			// connection attempt are not missed.
			registerReceiver(gattUpdateReceiver, createIntentFilter());
			if (service != null) {
				service.connect(deviceAddress);
			}
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.gatt_services, menu);
			return true;
		}

		@Override
		protected void onPause() {
			super.onPause();
			// Pairs with the registration in onResume; broadcasts sent while the activity is
			// paused are not seen.
			unregisterReceiver(gattUpdateReceiver);
			
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Unbinding only while service is set avoids unbinding twice after a menu handler has
			// already done so, because unbindService throws when the connection is not bound.
			if (service != null) {
				unbindService(serviceConnection);
			}
			service = null;
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			boolean rv;
			
			// Both items unbind, clear service and stop the service; Home then goes back, and
			// Close finishes the activity.
			switch (item.getItemId()) {
				case android.R.id.home:
					//Unbind and Disconnect
					Intent serviceIntent=new Intent(this,BluetoothLeService.class);
		            // Unbinding runs the service's onUnbind, which stops location updates and
		            // closes the GATT link before stopService is called.
		            unbindService(serviceConnection);
		            service = null;
		            stopService(serviceIntent);				
					onBackPressed();
					rv = true;
					break;
				case R.id.CloseApp: 
					//Unbind and Disconnect
					    Intent serviceIntent1=new Intent(this,BluetoothLeService.class);
			            unbindService(serviceConnection);
			            service = null;
			            stopService(serviceIntent1);				
			        finish();
			        
					rv = true;
					break;
			    default:
			    	rv = super.onOptionsItemSelected(item);
			    	break;
			}
			return rv;
			
		}
		
    /**
     * Safe to call from any thread: the icon update is posted to the UI thread inside a
     * BatteryIconUpdater.
     */
    void postBatteryLevel(int batteryLevel) {
        runOnUiThread(new BatteryIconUpdater(this, batteryLevel));
    }

    /**
     * Maps a level to one of four icons: above 2 shows batf, 2 shows batq, 1 shows bath, and 0 or
     * below shows bate; null leaves the icon unchanged.
     */
    void setBatteryIcon(Integer levelInt) {
        if(levelInt != null) {
            if (levelInt > 2) {
                batteryIcon.setImageResource(R.drawable.batf);
            } else if (levelInt > 1) {
                batteryIcon.setImageResource(R.drawable.batq);
            } else if (levelInt > 0) {
                batteryIcon.setImageResource(R.drawable.bath);
            } else {
                batteryIcon.setImageResource(R.drawable.bate);
            }
        }
	}

}
