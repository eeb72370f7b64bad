/*
 * Persists small pieces of app state in one private SharedPreferences file: the signed-in user and
 * guest as Gson JSON, the last route's start and end points, a first-launch flag and a password
 * string. Each method opens the file, then reads or writes one or two keys. Writes go through
 * commit, so the change is on disk when the method returns. AppContext calls saveUser and
 * saveGuest whenever its user or guest changes.
 */
package com.torrero.driving.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.torrero.driving.entity.Guest;
import com.torrero.driving.entity.IllegalAdd;
import com.torrero.driving.entity.User;

public class PreferenceUtil {

	public final static String USER_INFO = "com.example.driving.user";
	public final static String GUEST_INFO = "com.example.driving.guest";
	public final static String FILE_NAME = "com.example.driving.sharedpreference";
	public final static String ROUTE_START = "com.example.driving.routestart";
	public final static String ROUTE_END = "com.example.driving.routeend";
	public final static String FIRST_OPEN = "com.example.driving.firstopen";
	public final static String USER_PASSWORD = "com.example.driving.password";

	public static User loadUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String userString = sp.getString(USER_INFO, "");
		User user;
		
		// An absent key yields the empty default, meaning no saved user, and the method returns
		// null; otherwise the JSON is parsed into a User.
		if(userString.length() == 0)
			user = null;
		else {
			Gson gson = new Gson();
			user = gson.fromJson(userString, User.class);
		}
		
		return user;
	}
	
	public static Guest loadGuest(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String userString = sp.getString(GUEST_INFO, "");
		Guest guest;
		
		if(userString.length() == 0)
			guest = null;
		else {
			Gson gson = new Gson();
			guest = gson.fromJson(userString, Guest.class);
		}
		
		return guest;
	}
	
	public static void saveUser(Context context, User user) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Putting null removes the key, so a later loadUser gets the empty default and returns
		// null; saveGuest behaves the same for guests.
		if(user == null)
			editor.putString(USER_INFO, null);
		else {
			Gson gson = new Gson();
			String userString = gson.toJson(user);
			editor.putString(USER_INFO, userString);
		}
		
		editor.commit();
	}
	
	public static void saveGuest(Context context, Guest guest) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if(guest == null)
			editor.putString(GUEST_INFO, null);
		else {
			Gson gson = new Gson();
			String userString = gson.toJson(guest);
			editor.putString(GUEST_INFO, userString);
		}
		
		editor.commit();
	}
	
	//保存两个规划点
	public static void saveRouteInfo(Context context,PoiItem start, PoiItem end) {
		// Both points are stored as IllegalAdd JSON, with longitude in coordX and latitude in
		// coordY as strings. A single object is reused, so start must be serialized before its
		// fields are overwritten for end.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		Gson gson = new Gson();
		IllegalAdd add = new IllegalAdd();
		add.coordX = start.getLatLonPoint().getLongitude() + "";
		add.coordY = start.getLatLonPoint().getLatitude() + "";
		add.pointName = start.getTitle();
		String startString = gson.toJson(add);
		
		add.coordX = end.getLatLonPoint().getLongitude() + "";
		add.coordY = end.getLatLonPoint().getLatitude() + "";
		add.pointName = end.getTitle();
		String endString = gson.toJson(add);
		
		editor.putString(ROUTE_START, startString);
		editor.putString(ROUTE_END, endString);
		
		editor.commit();
	}
	
	public static PoiItem getRouteStart(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String startString = sp.getString(ROUTE_START, "");
		Gson gson = new Gson();
		PoiItem item;
		// With no saved start, Gson parses the empty default to null and a null PoiItem is
		// returned; otherwise a PoiItem is rebuilt from the stored name and point, with its last
		// two fields empty.
		IllegalAdd add = gson.fromJson(startString, IllegalAdd.class);
		
		if(add != null)
			item = new PoiItem(add.pointName, add.getLatLonPoint(), "", "");
		else item = null;
		
		return item;
	}

	public static PoiItem getRouteEnd(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String endString = sp.getString(ROUTE_END, "");
		Gson gson = new Gson();
		PoiItem item;
		// Same as getRouteStart but for the end key.
		IllegalAdd add = gson.fromJson(endString, IllegalAdd.class);
		if(add != null)
			item = new PoiItem(add.pointName, add.getLatLonPoint(), "", "");
		else item = null;
		
		return item;
	}
	
	public static boolean isFirstOpen(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		
		// Reads and clears in one call: the first call ever returns true and writes false, so
		// every later call returns false.
		boolean flag = sp.getBoolean(FIRST_OPEN, true);
		
		if(flag) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(FIRST_OPEN, false);
			editor.commit();
		}
		
		return flag;
	}

	
	public static void savePassword(Context context, String password) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stored as given under its own key; getPassword returns an empty string if none was
		// saved.
		editor.putString(USER_PASSWORD, password);
		editor.commit();
	}

	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		
		return sp.getString(USER_PASSWORD, "");
	}
}
