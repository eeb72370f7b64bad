/*
 * Stores a raw plate string set through setPlate and exposes it only when it is exactly seven
 * characters long. The plate is upper-cased with Locale.US so the result does not depend on the
 * device locale. Anything else, including null, makes both getters return an empty string.
 */
package com.torrero.driving.entity;

import java.util.Locale;

public class Guest {
	private String plateNumber;
	public String vehicleIdent;// 车辆标识串，（指车架号）
	public String userId;// 用户ID

	public String getPlate() {
		if (plateNumber != null && plateNumber.length() == 7)
			return plateNumber.toUpperCase(Locale.US);
		else
			return "";

	}

	/**
	 * Drops the first character, so "ab12345" yields "B12345".
	 */
	public String getPlateNumber() {
		if (plateNumber != null && plateNumber.length() == 7)
			return plateNumber.toUpperCase(Locale.US).substring(1);
		else
			return "";

	}

	public void setPlate(String plateNumber) {
		this.plateNumber = plateNumber;
	}

}
