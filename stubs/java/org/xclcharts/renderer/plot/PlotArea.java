package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

/** Stand-in for XCL-Charts' plot area: the paint of its background, clear unless set (stubs/, not the real library). */
public class PlotArea {
	private final Paint background = new Paint();

	public PlotArea() {
		background.setColor(Color.TRANSPARENT);
	}

	public Paint getBackgroundPaint() {
		return background;
	}
}
