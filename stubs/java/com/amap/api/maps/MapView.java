package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the AMap maps SDK's MapView: a plain view that draws its AMap (stubs/, not the
 * real SDK). The map counts as loaded at the view's first layout; a tap goes to the map's click
 * listeners (performClick() taps the last touched point, or the centre).
 */
public class MapView extends View {
	private final AMap map = new AMap(this);
	private float tapX = -1, tapY = -1;
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
		setClickable(true);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		destroyed = true;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onLowMemory() {
	}

	boolean isDestroyed() {
		return destroyed;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.onLaidOut();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		map.render(canvas, getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		tapX = event.getX();
		tapY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		map.onTap(tapX < 0 ? getWidth() / 2f : tapX, tapY < 0 ? getHeight() / 2f : tapY);
		return handled;
	}
}
