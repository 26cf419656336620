package com.belrotix.api;

import java.util.HashMap;

/**
 * Maps Bluetooth GATT service characteristic attribute and profile IDs (UUIDs)
 * to a name or text string so we don't have to compare UUIDs in code all over
 * the world.
 */
public class GattUuidNames {
	/**
	 * Keys match exactly, so lookups must use the same lowercase full form as the keys below.
	 */
	private static HashMap<String, String> uuidNames = new HashMap<>();

	/**
	 * These values need to match what's in the UUID-to-name hash map below. So
	 * don't change them without looking.
	 */
	public static String AWD_UUID = "918267e8-4aa0-49f6-900d-bd403289599c";
	public static String AWS_UUID = "edb5b4d1-c4e6-4ee4-9a39-90869be50a1f";
	public static String RSSI_UUID = "7834772d-0986-46b0-98d0-b5666e36b51f";
	public static String BAT_UUID = "6e8e2b1e-d04c-4a43-bab5-1e0943df8211";

	// Client characteristic configuration descriptor, written when enabling
	// notifications or indications.
	public static String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb" ;

	/** Primary service UUID published by the GATT server. */
	public static String serviceUuid = "495da8a0-3d5c-463b-b311-eb61acfcfc39";

	/**
	 * The fields above are not used as keys here. Change a field and its literal together, or the
	 * name lookup stops matching.
	 */
	static
	{
		uuidNames.put("495da8a0-3d5c-463b-b311-eb61acfcfc39", "WI Data Service");
		uuidNames.put("918267e8-4aa0-49f6-900d-bd403289599c", "Heading");
		uuidNames.put("edb5b4d1-c4e6-4ee4-9a39-90869be50a1f", "WindSpeed");
		uuidNames.put("7834772d-0986-46b0-98d0-b5666e36b51f", "Rssi");
		uuidNames.put("6e8e2b1e-d04c-4a43-bab5-1e0943df8211", "Bat");
		
		// Short form. It matches only when the caller passes exactly "2A07".
		uuidNames.put("2A07", "TxPwr");
		
		uuidNames.put("96aca8da-4667-11e4-8939-164230d1df67", "GyroAccelCalibration");
		
		uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
	}
	
	/**
	 * Returns defaultName when the uuid is unknown or null.
	 */
	public static String lookup(String uuid, String defaultName) {
		String nameFromHashMap = uuidNames.get(uuid);
    	if (nameFromHashMap != null) {
    		return nameFromHashMap;
    	}
    	
    	// Otherwise return the default value passed to us.
    	return defaultName;
	}
}
