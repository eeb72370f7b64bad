/*
 * Pairs a violation behaviour type with its count, both as strings.
 */
package com.torrero.driving.entity;

public class IllegalType {
	// 违章行为类型
	public String behaviorType;
	// 违章行为计数
	public String behaviorCount;

}
