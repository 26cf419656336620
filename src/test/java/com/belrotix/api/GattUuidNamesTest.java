package com.belrotix.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GattUuidNamesTest {
	@Test
	public void lookupNamesAKnownUuidAndFallsBackForAnUnknownOne() {
		assertEquals("Heading", GattUuidNames.lookup(GattUuidNames.AWD_UUID, "Unknown"));
		assertEquals("Unknown", GattUuidNames.lookup("00001800-0000-1000-8000-00805f9b34fb", "Unknown"));
	}
}
