package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

/** Stand-in for XCL-Charts' PlotGrid: lines at the value ticks and the categories, once shown (stubs/, not the real library). */
public class PlotGrid {
	private final Paint horizontal = new Paint();
	private final Paint vertical = new Paint();
	private boolean showHorizontal, showVertical;

	public PlotGrid() {
		horizontal.setColor(Color.LTGRAY);
		vertical.setColor(Color.LTGRAY);
	}

	public void showHorizontalLines() {
		showHorizontal = true;
	}

	public void showVerticalLines() {
		showVertical = true;
	}

	public Paint getHorizontalLinePaint() {
		return horizontal;
	}

	public Paint getVerticalLinePaint() {
		return vertical;
	}

	/** Used by the charts. */
	public void draw(Canvas canvas, RectF plot, DataAxis axis, int categories) {
		if (showHorizontal) {
			for (double v : axis.ticks()) {
				float y = axis.position(v, plot);
				canvas.drawLine(plot.left, y, plot.right, y, horizontal);
			}
		}
		if (showVertical) {
			for (int i = 0; i < categories; i++) {
				float x = CategoryAxis.center(plot, i, categories);
				canvas.drawLine(x, plot.top, x, plot.bottom, vertical);
			}
		}
	}
}
