package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XCL-Charts' PieChart (stubs/, not the real library): a disc in the middle of the
 * plot, its slices clockwise from the top, each as many degrees as 3.6 times its percentage, in
 * its colour. Slice labels are hidden, the app's only choice.
 */
public class PieChart extends XChart {
	private List<PieData> data = new ArrayList<PieData>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setDataSource(List<PieData> data) {
		this.data = data;
	}

	public void setLabelPosition(XEnum.SliceLabelPosition position) {
	}

	@Override
	public void render(Canvas canvas) {
		RectF plot = plotRect();
		float r = Math.min(plot.width(), plot.height()) / 2;
		if (r <= 0) {
			return;
		}
		RectF oval = new RectF(plot.centerX() - r, plot.centerY() - r, plot.centerX() + r, plot.centerY() + r);
		float start = -90;
		for (PieData d : data) {
			float sweep = (float) (d.percentage * 3.6);
			paint.setColor(d.color);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
