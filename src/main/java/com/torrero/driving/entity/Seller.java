/*
 * Models a vendor with contact details, address, string coordinates, four service offers and a
 * photo list, and moves it between Android components as a Parcelable. Fifteen strings are written
 * and read in one fixed order, then the photo list travels as a single Gson JSON string. After
 * reading, the constructor calls initActs, which arranges the four offers so non-empty ones come
 * first with coloured icons and empty ones trail with gray icons. getVendorCoord turns the
 * coordinates into a search point or null.
 */
package com.torrero.driving.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrero.driving.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Seller implements Parcelable {
	private static final String TAG = "Seller";
	public String vendorId;
	public String logopicUrl;
	public String vendorName;
	public String vendorTele;
	public String vendorIntro;
	public String vendorAddr;
	public String coordX;
	public String coordY;
	public String washAct;
	public String repairAct;
	public String maintAct;
	public String beautyAct;
	public String vendorProvince;
	public String vendorCity;
	public String vendorCounty;

	/**
	 * Parallel four-slot arrays: slot i holds an offer text and the drawable id shown with it;
	 * both stay null until initActs runs.
	 */
	public String[] actContents;
	public int[] actResIds;

	public List<VendorPic> vendorpicList;

	/**
	 * One vendor photo entry, carried inside the parcel as part of a JSON list.
	 */
	public class VendorPic {
		public String vendorId;
		public String picUrl;
		public String picId;

	}

	public Seller(Parcel in) {
		vendorId = in.readString();
		logopicUrl = in.readString();
		vendorName = in.readString();
		vendorTele = in.readString();
		vendorIntro = in.readString();
		vendorAddr = in.readString();
		coordX = in.readString();
		coordY = in.readString();
		washAct = in.readString();
		repairAct = in.readString();
		maintAct = in.readString();
		beautyAct = in.readString();
		vendorProvince = in.readString();
		vendorCity = in.readString();
		vendorCounty = in.readString();

		// The photo JSON is the last value written, so it must be read after all fifteen strings.
		String jsonStr = in.readString();
		try {
			Gson gson = new Gson();
			// TypeToken preserves the generic List<VendorPic> type, which a plain class literal
			// would lose to erasure.
			Type type = new TypeToken<List<VendorPic>>() {
			}.getType();
			// A null list is written as the JSON text "null" and comes back as null, not as an
			// empty list.
			vendorpicList = gson.fromJson(jsonStr, type);
		} catch (Exception e) {
			// Malformed JSON is logged and replaced by an empty list, so reading the parcel still
			// completes.
			Log.i(TAG, "Seller Cons Exception = " + e.getMessage());
			vendorpicList = new ArrayList<Seller.VendorPic>();
		}
		// Must run after the four offer fields are loaded, because it reads them.
		initActs();
	}

	/**
	 * Scans wash, repair, maint and beauty in that order, filling valid offers from slot 0 upward
	 * and empty ones from slot 3 downward. Example: wash empty, repair set, maint empty, beauty
	 * set gives wash in slot 3 (blank 1), repair in slot 0 (1-1), maint in slot 2 (3-1, blank 2)
	 * and beauty in slot 1 (3-2). The result is repair, beauty, gray maint, gray wash; empty
	 * offers end up in reverse order.
	 */
	public void initActs() {
		actContents = new String[4];
		actResIds = new int[4];

		// blank counts the empty offers seen so far; k-blank is then the number of valid offers
		// before the k-th one, so the two fill directions never collide.
		int blank = 0;
		if (!isWashActValid()) {
			actContents[3] = washAct;
			actResIds[3] = R.drawable.services_gray_ico1;
			blank++;
		} else {
			actContents[0] = washAct;
			actResIds[0] = R.drawable.services_ico1;
		}

		if (!isRepairActValid()) {
			actContents[3 - blank] = repairAct;
			actResIds[3 - blank] = R.drawable.services_gray_ico2;
			blank++;
		} else {
			actContents[1 - blank] = repairAct;
			actResIds[1 - blank] = R.drawable.services_ico2;
		}

		if (!isMaintActValid()) {
			actContents[3 - blank] = maintAct;
			actResIds[3 - blank] = R.drawable.services_gray_ico3;
			blank++;
		} else {
			actContents[2 - blank] = maintAct;
			actResIds[2 - blank] = R.drawable.services_ico3;
		}

		if (!isBeautyActValid()) {
			actContents[3 - blank] = beautyAct;
			actResIds[3 - blank] = R.drawable.services_gray_ico4;
			blank++;
		} else {
			// For the last offer, 3-blank equals the number of valid offers before it, which is
			// the next free slot from the top.
			actContents[3 - blank] = beautyAct;
			actResIds[3 - blank] = R.drawable.services_ico4;
		}
	}

	/**
	 * Null or empty means invalid; whitespace-only text counts as valid.
	 */
	public boolean isWashActValid() {
		return (washAct != null) && (washAct.length() > 0);
	}

	public boolean isRepairActValid() {
		return (repairAct != null) && (repairAct.length() > 0);
	}

	public boolean isMaintActValid() {
		return (maintAct != null) && (maintAct.length() > 0);
	}

	public boolean isBeautyActValid() {
		return (beautyAct != null) && (beautyAct.length() > 0);
	}

	/**
	 * Android uses this static CREATOR to rebuild Sellers and arrays of them from a Parcel.
	 */
	public static final Creator<Seller> CREATOR = new Creator<Seller>() {

		@Override
		public Seller createFromParcel(Parcel source) {
			return new Seller(source);
		}

		@Override
		public Seller[] newArray(int size) {
			return new Seller[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vendorId);
		dest.writeString(logopicUrl);
		dest.writeString(vendorName);
		dest.writeString(vendorTele);
		dest.writeString(vendorIntro);
		dest.writeString(vendorAddr);
		dest.writeString(coordX);
		dest.writeString(coordY);
		dest.writeString(washAct);
		dest.writeString(repairAct);
		dest.writeString(maintAct);
		dest.writeString(beautyAct);
		dest.writeString(vendorProvince);
		dest.writeString(vendorCity);
		dest.writeString(vendorCounty);

		// Written last as JSON, mirroring the constructor's final readString.
		Gson gson = new Gson();
		String jsonStr = gson.toJson(vendorpicList);
		dest.writeString(jsonStr);
	}

	/**
	 * Returns null when either coordinate is empty or not numeric; the NumberFormatException is
	 * printed and swallowed. coordY is latitude and coordX is longitude.
	 */
	public LatLonPoint getVendorCoord() {
		LatLonPoint pt = null;
		try {
			// Only NumberFormatException is caught, so a null coordinate throws
			// NullPointerException here.
			if (coordX.length() > 0 && coordY.length() > 0) {
				double lat = Double.valueOf(coordY);
				double lng = Double.valueOf(coordX);
				pt = new LatLonPoint(lat, lng);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return pt;
	}
}
