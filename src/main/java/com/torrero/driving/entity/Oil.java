/*
 * Holds a fuel type and price as strings; getOilType prefixes the type with " #".
 */
package com.torrero.driving.entity;

public class Oil {
	// 汽油类型
	public String oilType;

	// 油价
	public String oilPrice;

	public String getOilType() {
		return " #" + oilType;
	}
}
