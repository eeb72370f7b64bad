/*
 * Plain holder linking a vendor id and user id to evaluation text, a score kept as a string, and a
 * user name.
 */
package com.torrero.driving.entity;

public class Comment {
	public String vendorId;
	public String userId;
	public String evalContent;
	public String evalScore;
	public String userName;
}
