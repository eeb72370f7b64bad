/*
 * Named province with coordinates and its list of cities.
 */
package com.torrero.driving.entity;

import java.util.ArrayList;

public class Province {
	public String name;
	public double latitude;
	public double longitude;
	public ArrayList<City> children;

}
