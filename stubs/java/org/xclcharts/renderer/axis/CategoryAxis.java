package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/** Stand-in for XCL-Charts' CategoryAxis: the labels under the plot, one per category (stubs/, not the real library). */
public class CategoryAxis extends Axis {
	private float margin;

	public void setTickLabelMargin(int margin) {
		this.margin = margin;
	}

	/** Used by the charts: the x of category i of n, at the middle of its share of the plot. */
	public static float center(RectF plot, int i, int n) {
		return plot.left + (i + 0.5f) * plot.width() / Math.max(n, 1);
	}

	/** Used by the charts: labels of the first of n categories. */
	public void draw(Canvas canvas, RectF plot, List<String> labels, int n) {
		tickLabelPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < Math.min(n, labels.size()); i++) {
			float x = center(plot, i, n);
			canvas.drawText(labels.get(i), x, plot.bottom + margin + tickLabelPaint.getTextSize(), tickLabelPaint);
			if (tickMarksVisible) {
				canvas.drawLine(x, plot.bottom, x, plot.bottom + TICK, axisPaint);
			}
		}
		if (axisLineVisible) {
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, axisPaint);
		}
	}
}
