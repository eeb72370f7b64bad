package com.amap.api.maps.model;

/** Stand-in for the AMap maps SDK's Marker: a marker added to the map (stubs/, not the real SDK). */
public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}
}
