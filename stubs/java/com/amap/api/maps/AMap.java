package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for the AMap maps SDK's AMap: a plain renderer, no tiles (stubs/, not the real SDK).
 * It keeps the markers and the camera (a centre, or bounds fitted with padding) and draws the
 * markers as dots on a plain background. Listeners are called on the main thread.
 */
public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	/** Degrees shown across the view when the camera has a centre only. */
	private static final double SPAN = 0.05;
	private static final int SHOT_W = 200, SHOT_H = 150;

	private final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LatLng target = new LatLng(28.2282, 112.9388);
	private LatLngBounds bounds;
	private int padding;
	private boolean loaded;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedListener loadedListener;
	private OnMarkerClickListener markerClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** A listener set after the map has loaded is told at once (posted). */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
		if (loaded) {
			postLoaded();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/** Adds the markers; with moveToCenter the camera is fitted to them. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		LatLngBounds fit = null;
		for (MarkerOptions o : options) {
			added.add(addMarker(o));
			LatLng p = o.getPosition();
			fit = fit == null ? new LatLngBounds(p, p) : fit.including(p);
		}
		if (moveToCenter && fit != null) {
			moveCamera(CameraUpdateFactory.newLatLngBounds(fit, 20));
		}
		return added;
	}

	/** An update without a centre or bounds leaves the camera where it is. */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			bounds = update.bounds;
			padding = update.padding;
			target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		} else if (update.target != null) {
			target = update.target;
			bounds = null;
			padding = 0;
		}
		view.invalidate();
	}

	/** Draws the map into a new bitmap of the view's size (200x150 before layout) and posts it to the listener. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		int w = view.getWidth() > 0 ? view.getWidth() : SHOT_W;
		int h = view.getHeight() > 0 ? view.getHeight() : SHOT_H;
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		render(new Canvas(bitmap), w, h);
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapScreenShot(bitmap);
			}
		});
	}

	/** Called by the view on its first layout. */
	void onLaidOut() {
		if (!loaded) {
			loaded = true;
			postLoaded();
		}
	}

	private void postLoaded() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (loadedListener != null && !view.isDestroyed()) {
					loadedListener.onMapLoaded();
				}
			}
		});
	}

	void render(Canvas canvas, int w, int h) {
		canvas.drawColor(Color.rgb(236, 232, 222));
		float r = 6 * view.getResources().getDisplayMetrics().density;
		for (Marker m : markers) {
			float[] xy = toScreen(m.getPosition(), w, h);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(xy[0], xy[1], r + 2, paint);
			paint.setColor(Color.rgb(220, 40, 40));
			canvas.drawCircle(xy[0], xy[1], r, paint);
		}
	}

	/** A tap at (x, y): a marker under it goes to the marker listener, else the point goes to the map listener. */
	void onTap(float x, float y) {
		int w = view.getWidth(), h = view.getHeight();
		float r = 12 * view.getResources().getDisplayMetrics().density;
		if (markerClickListener != null) {
			for (int i = markers.size() - 1; i >= 0; i--) {
				float[] xy = toScreen(markers.get(i).getPosition(), w, h);
				if (Math.hypot(xy[0] - x, xy[1] - y) <= r) {
					markerClickListener.onMarkerClick(markers.get(i));
					return;
				}
			}
		}
		if (mapClickListener != null) {
			double[] v = viewport(w, h);
			mapClickListener.onMapClick(new LatLng(target.latitude - (y - h / 2f) / v[2] * v[0],
					target.longitude + (x - w / 2f) / v[3] * v[1]));
		}
	}

	private float[] toScreen(LatLng p, int w, int h) {
		double[] v = viewport(w, h);
		return new float[] { (float) (w / 2f + (p.longitude - target.longitude) / v[1] * v[3]),
				(float) (h / 2f - (p.latitude - target.latitude) / v[0] * v[2]) };
	}

	/** Latitude span, longitude span, and the pixel height and width they cover. */
	private double[] viewport(int w, int h) {
		double spanLat = SPAN, spanLng = SPAN;
		int pad = 0;
		if (bounds != null) {
			spanLat = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, SPAN / 10);
			spanLng = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, SPAN / 10);
			pad = padding;
		}
		return new double[] { spanLat, spanLng, Math.max(h - 2 * pad, 1), Math.max(w - 2 * pad, 1) };
	}
}
