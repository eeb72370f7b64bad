package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy, over Android's own LocationManager
 * (stubs/, not the real SDK). "gps" asks the GPS provider, "lbs" the network provider; each fix
 * is handed on as an AMapLocation on the main thread. A missing provider or permission is logged.
 */
public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";
	private final LocationManager manager;
	private final List<Relay> relays = new ArrayList<Relay>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		String platform = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER
				: "gps".equals(provider) ? LocationManager.GPS_PROVIDER : provider;
		Relay relay = new Relay(listener);
		try {
			manager.requestLocationUpdates(platform, minTime, minDistance, relay, Looper.getMainLooper());
			relays.add(relay);
		} catch (RuntimeException e) {
			Log.w(TAG, "no updates from " + platform + ": " + e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (int i = relays.size() - 1; i >= 0; i--) {
			if (relays.get(i).listener == listener) {
				manager.removeUpdates(relays.remove(i));
			}
		}
	}

	public void destroy() {
		for (Relay relay : relays) {
			manager.removeUpdates(relay);
		}
		relays.clear();
	}

	private static class Relay implements LocationListener {
		final AMapLocationListener listener;

		Relay(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
