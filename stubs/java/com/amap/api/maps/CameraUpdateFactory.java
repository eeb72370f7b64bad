package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Stand-in for the AMap maps SDK's CameraUpdateFactory (stubs/, not the real SDK). */
public class CameraUpdateFactory {

	/** Centres the camera on the point. */
	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(target, null, 0);
	}

	/** Fits the bounds into the view, keeping padding pixels free on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, bounds, padding);
	}
}
