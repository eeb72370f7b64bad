/*
 * Scroll view that reports throttled scroll positions and a scrolling or stopped state to optional
 * listeners. A touch down reports scrolling; after the finger lifts, a scroll callback whose y
 * equals oldY reports stopped.
 */
package com.torrero.driving.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 类说明： 自定义listener ScrollView
 */
public class ListenableScrollView extends ScrollView{

	public interface OnScrollChangeListener{
		void onScrollChanged(ListenableScrollView scrollView, int x, int y,int oldX,int oldY);
	}
	public interface OnScrollStateListener{
		void onScrollState(boolean scrolling);
	}


	OnScrollChangeListener onScrollChangeListener;
	OnScrollStateListener onScrollStateListener;
	/**
	 * Set on ACTION_UP and cleared on ACTION_DOWN, but only while a state listener is set.
	 */
	boolean isActionUp = false;
	
	public ListenableScrollView(Context context) {
		super(context);
		
	}

	public ListenableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenableScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener){
		this.onScrollChangeListener = onScrollChangeListener;
	}
	public void setOnScrollStateListener(OnScrollStateListener onScrollStateListener){
		this.onScrollStateListener = onScrollStateListener;
	}
	
	private int lastScrollY = 0;
	@Override
	protected void onScrollChanged(int x, int y,int oldX,int oldY) {
		super.onScrollChanged(x,y, oldX,oldY);
		// 滚动距离超过30或回到顶部时才通知
		if(onScrollChangeListener != null ){
			// Reports only moves of more than 30 pixels from the last reported y, or a return to
			// the top; e.g. from lastScrollY 0, y 20 is skipped while y 31 is reported and stored.
			if( (Math.abs(y - lastScrollY) > 30 || y == 0) ){
				lastScrollY = y;
				onScrollChangeListener.onScrollChanged(this, x,y,oldX,oldY);
			}
		}
		if( onScrollStateListener != null){
			// Stays true until the next touch down, so each further callback with an unchanged
			// position reports false again.
			if( isActionUp && y == oldY){
				onScrollStateListener.onScrollState(false);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if( onScrollStateListener != null){
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				onScrollStateListener.onScrollState(true);
				isActionUp = false;
			}else if(ev.getAction() == MotionEvent.ACTION_UP ){
				isActionUp = true;
			}
		}
		return super.onTouchEvent(ev);
	}

	
}
