package com.amap.api.maps.model;

/** Stand-in for the AMap maps SDK's LatLngBounds: a box from a southwest to a northeast corner (stubs/, not the real SDK). */
public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/** The smallest box that holds this one and the point. */
	public LatLngBounds including(LatLng p) {
		return new LatLngBounds(
				new LatLng(Math.min(southwest.latitude, p.latitude), Math.min(southwest.longitude, p.longitude)),
				new LatLng(Math.max(northeast.latitude, p.latitude), Math.max(northeast.longitude, p.longitude)));
	}
}
