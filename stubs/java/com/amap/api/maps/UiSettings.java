package com.amap.api.maps;

/** Stand-in for the AMap maps SDK's UiSettings: the stand-in map draws no controls, so the flag is only kept (stubs/, not the real SDK). */
public class UiSettings {
	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
