/*
 * Formats a per-day violation count whose date is a yyyyMMdd string; the weekday comes from
 * AppContext.DateToWeek.
 */
package com.torrero.driving.entity;

import com.torrero.driving.util.AppContext;

public class IllegalTime {
	// 违法数量
	public String violationCount;
	// 违法时间
	public String violationDate;

	public String getWeekDay() {
		return AppContext.DateToWeek(violationDate);
	}

	public String getDate() {
		// "20150307" gives "2015年3月7日"; Integer.valueOf drops the leading zeros of month and day.
		String month = violationDate.substring(4, 6);
		String day = violationDate.substring(6);
		return violationDate.substring(0, 4) + "年" + Integer.valueOf(month)
				+ "月" + Integer.valueOf(day) + "日";
	}

	public String getTagDate() {
		String month = violationDate.substring(4, 6);
		String day = violationDate.substring(6);
		// Short label of month and day, e.g. "20150307" gives "3.7".
		return Integer.valueOf(month) + "." + Integer.valueOf(day);
	}

	public String getCount() {
		return "违章" + violationCount + "次";
	}
}
