/*
 * Marks one seller on an AMap map and shows its name and address, taken from the INTENT_LOC_*
 * extras of the starting intent. The point becomes a LatLng that places a titled marker and
 * centres the camera on it. The MapView is handed each lifecycle call (create, resume, pause,
 * destroy and save-state), so it keeps its own map state in step with the activity.
 */
package com.torrero.driving.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;

/**
 * 商家位置：地图上标出商家，并显示名称和地址
 */
public class SellerLocationActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_location);
		setCustomTitle(R.string.title_activity_seller_location);

		// The point extra is required: without it point is null, and getLatitude below throws.
		LatLonPoint point = getIntent().getParcelableExtra(Constants.INTENT_LOC_POINT);
		String name = getIntent().getStringExtra(Constants.INTENT_LOC_NAME);
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.address)).setText(getIntent().getStringExtra(Constants.INTENT_LOC_ADDR));

		mMapView = (MapView) findViewById(R.id.mapView);
		// Must run before getMap, so the map starts from any saved state.
		mMapView.onCreate(savedInstanceState);
		AMap aMap = mMapView.getMap();
		LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
		aMap.addMarker(new MarkerOptions().position(latLng).title(name));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
