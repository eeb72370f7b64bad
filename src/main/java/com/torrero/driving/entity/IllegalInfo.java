/*
 * Groups violation statistics: counts by area, by behaviour type and by date, plus checkpoint
 * locations.
 */
package com.torrero.driving.entity;

import java.util.List;

public class IllegalInfo {
	// 违法区域分布次数list
	public List<IllegalLoc> areaList;
	// 违法类型list
	public List<IllegalType> behaviorList;
	// 违法时间list
	public List<IllegalTime> timeList;
	// 违法点文字描述list
	public List<IllegalAdd> checkpointList;
}
