package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Stand-in for XCL-Charts' XChart (stubs/, not the real library): the base of the plain charts,
 * holding the range to draw in (left, top, width, height) and the padding around the plot.
 */
public abstract class XChart {
	private float left, top, width, height;
	private float padLeft, padTop, padRight, padBottom;

	public void setChartRange(float width, float height) {
		setChartRange(0, 0, width, height);
	}

	public void setChartRange(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	/** The stand-in draws no title. */
	public void setTitle(String title) {
	}

	public abstract void render(Canvas canvas);

	/** The range less the padding. */
	protected RectF plotRect() {
		return new RectF(left + padLeft, top + padTop, left + width - padRight, top + height - padBottom);
	}
}
