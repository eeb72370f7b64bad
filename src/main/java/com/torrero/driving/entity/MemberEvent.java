/*
 * Carries an event's logo URLs, title, description and content as a Parcelable so it can pass
 * between Android components. writeToParcel and the Parcel constructor handle the five strings in
 * one fixed order.
 */
package com.torrero.driving.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberEvent implements Parcelable {
	public String logopicUrl;
	public String activityTitle;
	public String activityDesc;
	public String logopicOrigurl;
	public String activityContent;

	public MemberEvent() {

	}

	/**
	 * Must read the strings in exactly the order writeToParcel writes them; a mismatch silently
	 * shifts values into the wrong fields.
	 */
	public MemberEvent(Parcel in) {
		logopicUrl = in.readString();
		activityTitle = in.readString();
		activityDesc = in.readString();
		logopicOrigurl = in.readString();
		activityContent = in.readString();
	}

	/**
	 * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<MemberEvent> CREATOR = new Creator<MemberEvent>() {

		@Override
		public MemberEvent createFromParcel(Parcel source) {
			return new MemberEvent(source);
		}

		@Override
		public MemberEvent[] newArray(int size) {
			return new MemberEvent[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(logopicUrl);
		dest.writeString(activityTitle);
		dest.writeString(activityDesc);
		dest.writeString(logopicOrigurl);
		dest.writeString(activityContent);
	}
}
