/*
 * Holds one violation record and builds display text for its score and fine, colouring the value
 * part with a ForegroundColorSpan.
 */
package com.torrero.driving.entity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

public class IllegalDetail {
	// 违法地点描述
	public String violationAddr;
	// 违法描述
	public String violationDesc;
	// 违法时间
	public String violationDate;
	// 罚款
	public String violationFine;
	// 扣分
	public String violationScore;
	// 图片网址list
	public ArrayList<String> picurlList;

	public SpannableStringBuilder getPoint() {
		String tmp = "扣分: " + getViolationScore() + " 分";
		SpannableStringBuilder style = new SpannableStringBuilder(tmp);
		// The span runs from index 3 to length-1: score "3" gives "扣分: 3 分" (7 chars), colouring
		// indices 3 to 5 (the space, "3" and the space before the unit) and leaving the label and
		// unit plain.
		style.setSpan(new ForegroundColorSpan(Color.rgb(0xEC, 0x97, 0x14)), 3,
				tmp.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	private String getViolationScore() {
		// A null or empty score is shown as "0".
		if (violationScore == null || violationScore.length() == 0) {
			return "0";
		}
		return violationScore;
	}

	public SpannableStringBuilder getFine() {
		// Unlike the score, the fine gets no default; string concatenation turns null into the
		// text "null".
		String tmp = "罚款: " + violationFine + " 元";
		SpannableStringBuilder style = new SpannableStringBuilder(tmp);
		style.setSpan(new ForegroundColorSpan(Color.rgb(0xEC, 0x97, 0x14)), 3,
				tmp.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	public String getPic(int index) {
		// Yields an empty string when the list is null or too short; with size 2, index 2 fails
		// the test (2 < 3) and returns "".
		if (picurlList == null || picurlList.size() < index + 1)
			return "";
		return picurlList.get(index);
	}

}
