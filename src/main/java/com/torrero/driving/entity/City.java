/*
 * Named place with a latitude and longitude; toString yields only the name.
 */
package com.torrero.driving.entity;

public class City {
	public String name;
	public double latitude;
	public double longitude;

	@Override
	public String toString() {
		return name;
	}
}
