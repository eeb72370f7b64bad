package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

/** Stand-in for XCL-Charts' axis base: paints of the line and tick labels, and what is visible (stubs/, not the real library). */
public class Axis {
	protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean axisLineVisible = true;
	protected boolean tickMarksVisible = true;
	protected static final float TICK = 6;

	public Axis() {
		axisPaint.setColor(Color.GRAY);
		tickLabelPaint.setColor(Color.BLACK);
		tickLabelPaint.setTextSize(18);
	}

	public Paint getAxisPaint() {
		return axisPaint;
	}

	public Paint getTickLabelPaint() {
		return tickLabelPaint;
	}

	public void setAxisLineVisible(boolean visible) {
		axisLineVisible = visible;
	}

	public void setTickMarksVisible(boolean visible) {
		tickMarksVisible = visible;
	}
}
