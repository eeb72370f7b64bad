/*
 * Converts the string coordinates into AMap map and search points, reading coordY as latitude and
 * coordX as longitude.
 */
package com.torrero.driving.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class IllegalAdd {
	//违法地点名称
	public String pointName;
	//位置坐标Y
	public String coordY;
	//位置坐标X
	public String coordX;
	
	public LatLng getPoint(){
		// Double.valueOf throws NumberFormatException on non-numeric text and NullPointerException
		// on null; neither is caught here.
		double la = Double.valueOf(coordY);
		double lo=Double.valueOf(coordX);
		return new LatLng(la, lo);
	}
	
	public LatLonPoint getLatLonPoint(){
		double la = Double.valueOf(coordY);
		double lo=Double.valueOf(coordX);
		return new LatLonPoint(la, lo);
	}
}
