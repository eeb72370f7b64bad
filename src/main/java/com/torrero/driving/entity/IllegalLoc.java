/*
 * Pairs an area name with its violation count, both kept as strings.
 */
package com.torrero.driving.entity;

public class IllegalLoc {
	// 区域名称
	public String areaName;
	// 区域计数
	public String areaCount;
}
