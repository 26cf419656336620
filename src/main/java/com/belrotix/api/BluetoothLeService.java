/*
 * Runs as a bound Android service that owns one GATT connection, turns incoming characteristic
 * values into broadcasts, and uploads paired wind and position records. initialize() obtains the
 * adapter and connect() hands the device to ConnectDeviceTask. The enable*Notifications methods
 * find a characteristic by UUID and pass it to setNotification, which subscribes to it.
 * broadcastCharacteristicData handles one characteristic value: direction and speed are parsed,
 * corrected or smoothed, DES-encrypted with the stored hash and broadcast. The latest values and
 * their validity flags are kept in sensorData; once both are valid, the flags are cleared and a
 * comma-separated record with the newest location goes to UploadDataTask. onCreate loads
 * preferences and starts location updates, and onUnbind stops them and closes the GATT link.
 */
package com.belrotix.api;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for managing connection and data communication with a GATT server hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service{
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    String deviceAddress;
    /**
     * Open GATT connection. While it is null, setNotification does nothing and
     * getSupportedGattServices returns null; close() sets it back to null.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Each incoming characteristic is compared against these four UUIDs, and so is each
     * subscription request; the values come from GattUuidNames.
     */
    public final static UUID awdUuid = UUID.fromString(GattUuidNames.AWD_UUID);
    public final static UUID awsUuid = UUID.fromString(GattUuidNames.AWS_UUID);
    public final static UUID rssiUuid = UUID.fromString(GattUuidNames.RSSI_UUID);
    public final static UUID batUuid = UUID.fromString(GattUuidNames.BAT_UUID);
    int counter = 0;
    /**
     * State shared between the AWD and AWS branches and the upload step: the latest corrected
     * direction and smoothed speed, plus one validity flag for each. The flags are absent until
     * the first reading of each kind arrives.
     */
    JSONObject sensorData = new JSONObject();
    /**
     * Last successfully parsed raw values. A reading that fails to parse leaves the previous value
     * here, so that value is processed and broadcast again.
     */
    double windDirection = 0;
    double windSpeed = 0;
    /**
     * Recomputed from sensorData on every call while upload is enabled; they only decide whether
     * an upload is sent.
     */
    boolean awdValid = false;
    boolean awsValid = false;
    /**
     * Synchronized list seeded in onCreate with a single null at index 0; the upload step reads
     * only index 0.
     */
    List<Location> locationHistory;
    Queue pendingQueue = new LinkedList();
    String uploadUrl = "https://www.uploads.example/insertDataAuth.php";
    String userName = "";
    String password = "";
    /**
     * Key material for encryptDes, loaded in onCreate; both wind values are broadcast encrypted
     * with it.
     */
    String hash = "";
    /**
     * Static and false here, so the DebugLog calls and the network location provider in onCreate
     * run only if it is switched on.
     */
    static boolean debugLogging = false;
    /**
     * Loaded in onCreate, defaulting to true; when false, readings are still broadcast but nothing
     * is uploaded.
     */
    boolean uploadEnabled = true;
    int eventId = 0;
    float lastFloatValue = 0;
    /**
     * Key names for the preferences file named by PREFERENCES_NAME, which onCreate reads.
     */
    public static String USERNAME_KEY = "uname";
    public static String PASSWORD_KEY = "password";
    public static String UPLOAD_ENABLED_KEY = "upload";
    public static String EVENT_ID_KEY = "eventid";
    public static String PREFERENCES_NAME = "sailtimer_prefs";
    public static String HASH_KEY = "hash";
    SharedPreferences preferences;
    /**
     * Assigned in onCreate and set to null in onUnbind after its updates have been removed.
     */
    LocationManager locationManager;
    
	//GPS
	LocationListener locationListener = new LocationUpdateListener(this);

    
    //Initialise the callback
    
    final BluetoothGattCallback gattCallback = new GattEventCallback(BluetoothLeService.this);
  

    /**
     * Encrypts input with DES, using the UTF-8 bytes of hash as the key, and returns the
     * ciphertext as Base64. Each exception listed below is caught, and the input is then returned
     * unchanged, so callers cannot tell encrypted output from the original.
     */
    public static String encryptDes(String input, String hash) {
        String res = input;
        try {
            // DESKeySpec takes the first 8 bytes of the key material; fewer than 8 bytes throws
            // InvalidKeyException, which is caught below.
            DESKeySpec keySpec = new DESKeySpec(hash.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte[] clearText = input.getBytes("UTF8");

            // Cipher is not thread safe
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // With Base64.DEFAULT the output is wrapped into lines and ends with a newline, so
            // receivers must tolerate that trailing line break.
            res = Base64.encodeToString(cipher.doFinal(clearText),
                    Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Builds one Intent with the given action, adds an extra for whichever of the four UUIDs
     * matches the characteristic, and broadcasts it. After that, if uploading is enabled, it
     * checks whether a fresh direction and a fresh speed are both waiting.
     */
    void broadcastCharacteristicData(
            final String action,
            final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // AWD
        if (BluetoothLeService.awdUuid.equals(characteristic.getUuid())) {

            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
            	if (debugLogging){
            		DebugLog.log("AWD,Received data from WI:," + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(System.currentTimeMillis()) + ",", new String(data) + "");
            	}
                try {
                    // The payload is parsed as ASCII decimal text. Any failure is swallowed, and
                    // the previous windDirection is kept.
                    windDirection = Double.parseDouble(new String(data));
                    if (debugLogging){
                    	DebugLog.log("AWD, ConvertedToDoubleFormat:," + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(System.currentTimeMillis()) + ",", windDirection + "");
                	}
                } catch (Exception e) {
                }

                // Correct the wind direction by 90 degrees:
                double correctedDirection;
                // Rotates the raw direction by 90 degrees and keeps it in the range 0 to 360: raw
                // 100 gives 190, and raw 300 gives 300 - 270 = 30.
                if (windDirection < 270)
                    correctedDirection = windDirection + 90;
                else
                    correctedDirection = windDirection - 270;
                
                if (debugLogging){
                	DebugLog.log("AWD, AppliedCorrectionBy90Degrees:," + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(System.currentTimeMillis()) + ",", correctedDirection + "");
                }
                // Round to the nearest degree:
                BigDecimal roundValue = new BigDecimal(correctedDirection);
                // Rounds half up to whole degrees, so 189.5 becomes 190. The broadcast gets the
                // rounded value, but sensorData below keeps the unrounded one.
                roundValue = roundValue.setScale(0, RoundingMode.HALF_UP);
                if (debugLogging){
                	DebugLog.log("AWD, RoundedData,BroadcastingData as AWD_DATA," + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(System.currentTimeMillis()) + ",", roundValue.toString() + "");
                }

                intent.putExtra("com.ST.bluetooth.le.AWD_DATA",
                        encryptDes(roundValue.toString(), hash));

                try {
                    // Marks a fresh direction for the upload step; the flag is cleared once it has
                    // been used in an upload.
                    sensorData.put("awd", correctedDirection);
                    sensorData.put("awd_valid", true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


            }
        }

        // AWS
        if (BluetoothLeService.awsUuid.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                try {
                    windSpeed = Double.parseDouble(new String(data));
                } catch (Exception e) {
                }

                // The rolling window holds at most the last 10 speeds; each new reading pushes out
                // the oldest once the window is full.
                recentWindSpeeds.add(windSpeed);
                if (recentWindSpeeds.size() > 10)
                    recentWindSpeeds.removeFirst();
				  // Newest speed weighted 0.5 plus the one before it weighted 0.25. With a single
				  // reading, the index falls back to 0, so that same reading is counted twice.
				  double currentAverage = (recentWindSpeeds.getLast() * 0.5 + recentWindSpeeds.get(Math.max(recentWindSpeeds.size() - 2, 0)) * 0.25);
				  ListIterator<Double> speeds = recentWindSpeeds.listIterator();
				  double total = 0;
				  while ( speeds.hasNext() ) {
				    total += speeds.next();
				  }
				  // The window mean weighted 0.25. The weights add up to 1, so a steady input of
				  // 6.0 gives 3.0 + 1.5 + 1.5 = 6.0 before the band offset is applied.
				  double totalAverage = 0.25 * total/recentWindSpeeds.size();
				  
				  double smoothedValue = currentAverage + totalAverage;
				  
				  // A banded downward offset that grows with the speed. A single reading of 2.0
				  // gives 1.0 + 0.5 + 0.5 = 2.0, which falls in the band below 3.5 and becomes
				  // 1.9; a steady 6.0 becomes 4.8.
				  if (smoothedValue < 0.1){
					  // Values below 0.1 are left unchanged
				  }else if (smoothedValue < 3.5){
					  smoothedValue = smoothedValue - 0.1;
				  }else if (smoothedValue < 3.9){
					  smoothedValue = smoothedValue - 0.3;
				  }else if (smoothedValue < 4.9){
					  smoothedValue = smoothedValue - 0.75;
				  }else if (smoothedValue < 5.9){
					  smoothedValue = smoothedValue - 0.9;
				  }else if (smoothedValue < 6.4){
					  smoothedValue = smoothedValue - 1.2;
				  }else if (smoothedValue < 6.9){
					  smoothedValue = smoothedValue - 1.3;
				  }else if (smoothedValue < 7.4){
					  smoothedValue = smoothedValue - 1.7;
				  }else {
					  smoothedValue = smoothedValue - 2.3;
				  }

                BigDecimal roundValue = new BigDecimal(smoothedValue);
                // new BigDecimal(double) uses the exact binary value, so rounding to one decimal
                // acts on that value: 1.8999999999999999 rounds half up to 1.9.
                roundValue = roundValue.setScale(1, RoundingMode.HALF_UP);

                intent.putExtra("com.ST.bluetooth.le.AWS_DATA",
                        encryptDes(roundValue.toString(), hash));

                try {
                    // Stores the unrounded smoothed speed, so uploads carry more digits than the
                    // broadcast does.
                    sensorData.put("aws", smoothedValue);
                    sensorData.put("aws_valid", true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // RSSI
        if (BluetoothLeService.rssiUuid.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // RSSI and battery values are passed on as plain text, without parsing or
                // encryption.
                intent.putExtra("com.ST.bluetooth.le.RSSI_DATA", new String(data));

            }
        }

        // Battery
        if (BluetoothLeService.batUuid.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                intent.putExtra("com.ST.bluetooth.le.BAT_DATA", new String(data));

            }
        }

        // The broadcast is sent on every call, even when no UUID matched; in that case the Intent
        // carries only the action.
        sendBroadcast(intent);
        if (uploadEnabled) {
        	

            // Reset before reading, so that a missing key, which throws and is caught, leaves the
            // upload disabled.
            awdValid = false;
            awsValid = false;


            // Try to get the valid booleans from the json Data
            try {
                // getBoolean throws while the key is absent. If awd_valid is missing, awsValid is
                // not read at all.
                awdValid = sensorData.getBoolean("awd_valid");
                awsValid = sensorData.getBoolean("aws_valid");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (awdValid && awsValid) {
                try {
                    double windDir = sensorData.getDouble("awd");
                    double windSp = sensorData.getDouble("aws");

                    // Reset the valid booleans as they have now been used
                    sensorData.put("awd_valid", false);
                    sensorData.put("aws_valid", false);


					// Index 0 always exists because onCreate seeds it. It stays null until a
					// location is stored there, and until then no record is sent.
					Location lastLocation = locationHistory.get(0);


					if (lastLocation != null) {   				              	
                        // Builds the comma-separated record to upload:
                                               
 						long locationTime = lastLocation.getTime(); 
 						long now = System.currentTimeMillis(); 
 						long dataAge = now - locationTime;
 						String timeNow = null;
 						// Uses the current time when the fix is more than 5 s old. For example, a
 						// fix at 1,000,000 ms read at 1,007,000 ms is 7000 ms old, so the record
 						// gets 1007 seconds; both times are truncated to whole seconds.
 						if (dataAge > 5000) {
 							timeNow = now/1000 + ""; //Divide to remove mills 
 						}else{ 
                 	        timeNow = lastLocation.getTime()/1000 + ""; //Divide to remove mills 
 						}
                 	   
                 	   String locationLatitude = lastLocation.getLatitude()+"";
                 	   String locationLongitude = lastLocation.getLongitude()+"";
                 	   
                 	   // Location speed is in metres per second; 1.94384 converts it to knots, so
                 	   // 5 m/s becomes 9.7192.
                 	   double speedInKnots = lastLocation.getSpeed() *1.94384;
                 	   String speedOverGround = speedInKnots + "";
                 	   
                 	   String bearing = lastLocation.getBearing() +"";
                 	   String thisAWS = windSp + "";
                 	   String thisHdg = windDir + "";
                 	   
                 	   String accuracy = lastLocation.getAccuracy() + "";

                 	  UploadDataTask uploadTask = new UploadDataTask(BluetoothLeService.this);
 					  // Field order: corrected direction, smoothed speed, latitude, longitude,
 					  // time in seconds, accuracy, speed over ground in knots, bearing.
 					  uploadTask.execute(thisHdg + "," + thisAWS + "," + locationLatitude + "," + locationLongitude + "," + timeNow + "," + accuracy + "," + speedOverGround + "," + bearing);
                        
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
				}

            }
        }
    }

    /**
     * Send an intent with the action type .
     * 
     * @param action
     */
    final void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind receives the same LocalServiceBinder, which wraps this service.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Undoes onCreate's location subscription and releases the GATT connection. After this,
        // locationManager is null until onCreate runs again.
        locationManager.removeUpdates(locationListener);
		locationManager = null;
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder binder = new LocalServiceBinder(this);

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * These four methods differ only in the UUID they look for. Each scans every characteristic of
     * every discovered service and subscribes to each match, and does nothing when there is no
     * GATT connection.
     */
    public void enableBatteryNotifications() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();

        if (gattServices == null)
            return;

        for ( BluetoothGattService gattService : gattServices ) {

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                if (BluetoothLeService.batUuid.equals(gattCharacteristic.getUuid()))
                     this.setNotification(gattCharacteristic, true);

            }
        }
    }

    /**
     * Same scan as above, for the RSSI characteristic.
     */
    public void enableRssiNotifications() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();

        if (gattServices == null)
            return;

        for ( BluetoothGattService gattService : gattServices ) {

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                if (BluetoothLeService.rssiUuid.equals(gattCharacteristic.getUuid()))
                     this.setNotification(gattCharacteristic, true);

            }
        }
    }

    /**
     * Same scan as above, for the wind speed characteristic.
     */
    public void enableAwsNotifications() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();

        if (gattServices == null)
            return;

        for ( BluetoothGattService gattService : gattServices ) {

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                if (BluetoothLeService.awsUuid.equals(gattCharacteristic.getUuid()))
                     this.setNotification(gattCharacteristic, true);

            }
        }
    }
    
    /**
     * Same scan as above, for the wind direction characteristic.
     */
    public void enableAwdNotifications() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();

        if (gattServices == null)
            return;
        
        for ( BluetoothGattService gattService : gattServices ) {

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                if (BluetoothLeService.awdUuid.equals(gattCharacteristic.getUuid()))
                     this.setNotification(gattCharacteristic, true);

            }
        }
    }
    /**
     * Turns on local notification delivery and then, for the four known UUIDs, writes
     * ENABLE_NOTIFICATION_VALUE to the client configuration descriptor, so the device starts
     * sending updates. It returns quietly before initialize() or when there is no GATT connection.
     */
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if ( bluetoothAdapter == null || bluetoothGatt == null ) {
            return;
        }

        // This only changes local delivery; the descriptor write below is what tells the remote
        // device to send updates. The enabled flag is not used for the descriptor, which is always
        // written with the enable value.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (BluetoothLeService.awdUuid.equals(characteristic.getUuid())) {
            // Each call issues at most one descriptor write, because a characteristic matches only
            // one of the four UUIDs.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor( UUID.fromString(GattUuidNames.CLIENT_CONFIG_UUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }

        if (BluetoothLeService.awsUuid.equals(characteristic.getUuid())) {
        	BluetoothGattDescriptor descriptor = characteristic.getDescriptor( UUID.fromString(GattUuidNames.CLIENT_CONFIG_UUID));
        	descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        	bluetoothGatt.writeDescriptor(descriptor);
        }

        if (BluetoothLeService.batUuid.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor( UUID.fromString(GattUuidNames.CLIENT_CONFIG_UUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }

        if (BluetoothLeService.rssiUuid.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor( UUID.fromString(GattUuidNames.CLIENT_CONFIG_UUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }
    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public boolean connect(final String address) {
        // Returns false if initialize() has not succeeded or no address was given.
        if (bluetoothAdapter == null || address == null)
            return false;

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }

        // Returns true as soon as ConnectDeviceTask starts; the outcome of the connection arrives
        // later and asynchronously.
        new ConnectDeviceTask(BluetoothLeService.this, device, address).execute();
        return true;
    }
    /**
     * Must succeed before connect() and setNotification can do anything. The manager is cached
     * across calls, and the adapter is fetched again on each call.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are released properly.
     */
    public void close() {
        // Safe to call repeatedly: after the first call bluetoothGatt is null and later calls
        // return immediately.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when there is no connection, which callers check; otherwise it returns
        // whatever services the GATT object currently lists.
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }
    @Override
    public void onCreate() {
        // Loads the stored settings. Username and password default to null, hash defaults to an
        // empty string, and upload defaults to enabled.
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	userName = preferences.getString(USERNAME_KEY,null);
    	password = preferences.getString(PASSWORD_KEY,null);
        hash = preferences.getString(HASH_KEY, "");
        uploadEnabled = preferences.getBoolean(UPLOAD_ENABLED_KEY,true);
        // The event id is stored as a string and parsed here; a stored value that is not numeric
        // throws NumberFormatException.
        eventId = Integer.parseInt(preferences.getString(EVENT_ID_KEY,"0"));
        
        locationHistory = Collections.synchronizedList(new ArrayList<>());
        // Seeds slot 0 so that the upload step can call get(0) before any location has arrived.
        locationHistory.add(0, null); // Set the locationHistory size to 1
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (debugLogging){
        	// With debug logging on, the network provider also reports, at most every 10 s or 10
        	// m.
        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, locationListener);
        }
		// GPS updates are requested with a minimum time and distance of zero, so every fix the
		// provider produces is delivered to locationListener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

    }
    

    /**
     * Speed history for the AWS smoothing. It is appended to and trimmed only in
     * broadcastCharacteristicData and is kept for the life of the service.
     */
    LinkedList<Double> recentWindSpeeds = new LinkedList<>();
}
