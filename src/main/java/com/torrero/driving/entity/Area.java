/*
 * Holds a named area and the names of its child areas.
 */
package com.torrero.driving.entity;

public class Area {
	public String name;
	public String[] children;
}
