/*
 * Takes a screenshot of a map centered on one point. It adds a marker, moves the camera there and
 * shows the MapView; once the map reports loaded, it waits 1.5 seconds, then requests the
 * screenshot and hides the view again. The image is delivered through the listener the caller
 * passes in.
 */
package com.torrero.driving.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapCaptureUtil {

	public static void captureMap(final MapView mapView, LatLng point, int width, int height, final AMap.OnMapScreenShotListener onMapScreenShot) {
		final AMap aMap = mapView.getMap();
		
		aMap.addMarker(new MarkerOptions().position(point));
		
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
		
		mapView.setVisibility(View.VISIBLE);
		mapView.invalidate();
		
		//地图加载完毕后，发出截屏命令
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				// The Handler binds to the looper of the thread running onMapLoaded; the 1500 ms
				// delay gives the map time to render after loading before it is captured.
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						aMap.getMapScreenShot(onMapScreenShot);
						mapView.setVisibility(View.GONE);
					}
					
				}.sendEmptyMessageDelayed(0, 1500);
			}
		});	
	}

}
