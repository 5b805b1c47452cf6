/*
 * Reads the last known location once, in the constructor, and never refreshes it; a missing
 * permission or disabled providers leave it without a fix.
 */
package com.me.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.raltaren.constants.MHConstants;

import java.util.List;

/**
 * The device's last known location, from GPS or else the network provider. The reading is also
 * kept as text at index 0 of MHConstants.latt_value / lang_value ("null" without a fix).
 */
public class GPSTracker {

	private Location location;
	private boolean canGetLocation = false;

	public GPSTracker(Context context) {
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network provider is asked only when GPS is off or has no cached fix.
			if (location == null
					&& lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// Raised when location permission is not granted, and treated like having no fix.
			location = null;
		}
		canGetLocation = location != null;
		keep(MHConstants.latt_value, canGetLocation ? "" + getLatitude() : "null");
		keep(MHConstants.lang_value, canGetLocation ? "" + getLongitude() : "null");
	}

	private static void keep(List<String> list, String value) {
		// Writes slot 0, adding it when the list is empty; later entries are untouched.
		if (list.isEmpty())
			list.add(value);
		else
			list.set(0, value);
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// Gives 0.0 without a fix, so check canGetLocation first, since 0.0 is also a real
		// coordinate.
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}

}
