/*
 * Places a marker, titled with the point's name, for each violation point held in AppContext on an
 * AMap map. Once the map has loaded, it fits the camera a single time to the box around all
 * points. The activity forwards onCreate, onResume, onPause, onSaveInstanceState and onDestroy to
 * the MapView. The title bar's share button grabs a map screenshot, hands it to ShareUtil, then
 * captures the window and opens the share dialog with that file path.
 */
package com.torrero.driving.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;
import com.torrero.driving.entity.IllegalAdd;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class IllegalAddActivity extends BaseActivity implements AMap.OnMapLoadedListener,AMap.OnMarkerClickListener{

	private boolean mInitMap = false;
	private AMap mAMap;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_illegal_add);
		// The map has to exist before loadData, which adds its markers to mAMap.
		this.initMapView(savedInstanceState);
		this.loadData();
		this.setCustomTitle(R.string.title_activity_illegal_add);
		this.setShareButton();
	}

	/**
	 * 设置标题栏分享按钮,分享图片
	 */
	private void setShareButton(){
		ImageView shareView = (ImageView)mActionBar.getCustomView().findViewById(R.id.he_logo);
		shareView.setImageResource(R.drawable.newshare);
		shareView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The screenshot arrives asynchronously. The window capture and the dialog
				// therefore happen inside the callback, after the map bitmap has been handed to
				// ShareUtil.
				mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener(){
					@Override
					public void onMapScreenShot(Bitmap bitmap) {
						ShareUtil.setMapImage(bitmap);
						String path = ShareUtil.getScreenShot(IllegalAddActivity.this,getWindow().getDecorView());
						ShareUtil.showShareDialog(IllegalAddActivity.this, path);
					}
				});
			}
		});
		shareView.setVisibility(View.VISIBLE);
	}
	
	private void initMapView(Bundle savedInstanceState){
		mMapView = (MapView)findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);
		// mAMap is null on every new instance, so the map is fetched and both listeners are
		// registered once per activity.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.setOnMapLoadedListener(this);
			mAMap.setOnMarkerClickListener(this);
		}
	}
	
	private void loadData(){
		List<IllegalAdd> addPoints = ((AppContext)this.getApplication()).getIllegalAdd();
		int size = addPoints.size();
		ArrayList<MarkerOptions> points = new ArrayList<MarkerOptions>();
		for(int i = 0; i < size; i++){
			IllegalAdd add = addPoints.get(i);
			MarkerOptions mo = new MarkerOptions().position(add.getPoint()).title(add.pointName);
			points.add(mo);
		}
		// Points become MarkerOptions in list order; an empty list adds no markers.
		mAMap.addMarkers(points,true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Starts from a zero-size box at the first point and grows it with including(), which returns
	 * a new bounds each time; for (30,120) and (31,121) the result spans south-west (30,120) to
	 * north-east (31,121). Returns null for a null or empty list.
	 */
	public static LatLngBounds getMapBounds(List<IllegalAdd> addPoints){
		LatLngBounds bounds = null;
		if(addPoints != null && addPoints.size() != 0){
			LatLng point = addPoints.get(0).getPoint();
			bounds = new LatLngBounds(point,point);
			int size = addPoints.size();
			for(int i = 0; i < size; i++){
				point = addPoints.get(i).getPoint();
				bounds = bounds.including(point);
			}
		}
		return bounds;
	}

	/**
	 * 对地图加载完成后的回调
	 */
	@Override
	public void onMapLoaded() {
		// mInitMap keeps later load callbacks from moving the camera again; the 50 is the padding
		// in pixels around the bounds.
		if (!mInitMap) {
			List<IllegalAdd> addPoints = ((AppContext)this.getApplication()).getIllegalAdd();
			// Without points there are no bounds, and the camera stays where it is.
			if (addPoints != null && addPoints.size() != 0)
				mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getMapBounds(addPoints), 50));
			mInitMap = true;
		}
	}

	/**
	 * 对Marker等overlay点击的回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false does not consume the click, so the map's default marker handling still
		// runs.
		return false;
	}
}
