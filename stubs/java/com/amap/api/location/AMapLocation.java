package com.amap.api.location;

import android.location.Location;

/** Stand-in for the AMap location SDK's AMapLocation: a platform fix; there is no geocoder here, so no city (stubs/, not the real SDK). */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/** Always null: the stand-in does not look places up. */
	public String getCity() {
		return null;
	}
}
