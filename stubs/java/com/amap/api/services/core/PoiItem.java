package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the AMap search SDK's PoiItem: a named place (title, point, address as snippet, city) that travels in intents (stubs/, not the real SDK). */
public class PoiItem implements Parcelable {
	private final String title;
	private final LatLonPoint point;
	private final String snippet;
	private final String city;

	public PoiItem(String title, LatLonPoint point, String snippet, String city) {
		this.title = title;
		this.point = point;
		this.snippet = snippet;
		this.city = city;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		point.writeToParcel(dest, flags);
		dest.writeString(snippet);
		dest.writeString(city);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			return new PoiItem(in.readString(), LatLonPoint.CREATOR.createFromParcel(in),
					in.readString(), in.readString());
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
