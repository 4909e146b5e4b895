package com.belritra.barcodepicker.engine.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, for the recognition context. Null when none is known or the
 * app holds no location permission.
 */
public final class LocationProvider {
	private static final LocationProvider instance = new LocationProvider();

	private LocationProvider() {
	}

	public static LocationProvider getInstance() {
		return instance;
	}

	public Location getLastLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission, or the provider does not exist on this device
			}
		}
		return best;
	}
}
