/*
 * Summarises violations for one vehicle: totals for count, points and fine, plus the individual
 * records.
 */
package com.torrero.driving.entity;

import java.util.List;
import java.util.Locale;

public class IllegalSum {
	// 车牌号
	private String plateNumber;
	// 车架号
	public String identNumber;
	// 违法总数
	public String violationCount;
	// 违法扣分
	public String totalScore;
	// 违法罚款
	public String fineMoney;
	// 违法信息列表
	public List<IllegalDetail> violationList;

	public String getPlateNumber() {
		// Unlike Guest, there is no null or length check, so a null plate throws
		// NullPointerException.
		return plateNumber.toUpperCase(Locale.US);
	}
}
