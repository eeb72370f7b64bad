/*
 * Extends Guest with profile and vehicle details.
 */
package com.torrero.driving.entity;

public class User extends Guest {
	// 用户名
	public String userName;
	// 真实姓名
	public String realName;
	// 用户性别
	public String userSex;
	// 发动机号
	public String engineIdent;
	// 发动机标识串
	public String IdentNumber;
	// 发动机标识码类型
	public String numberType;
	// 车型
	public String vehicleType;
	// 车标地址
	public String carlogoUrl;
	// 手机
	public String userMobile;

	/**
	 * Falls back to IdentNumber plus "用户" when userName is null or empty; a null IdentNumber gives
	 * "null用户".
	 */
	public String getName() {
		if (userName != null && userName.length() != 0)
			return userName;
		else
			return IdentNumber + "用户";
	}
}
