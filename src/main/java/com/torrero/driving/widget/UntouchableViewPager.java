/*
 * Both touch hooks return false. The pager never takes touches from its children and never
 * consumes its own, so taps still reach the page content while drags move nothing.
 */
package com.torrero.driving.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: its pages change only through setCurrentItem.
 */
public class UntouchableViewPager extends ViewPager {

	public UntouchableViewPager(Context context) {
		super(context);
	}

	public UntouchableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
