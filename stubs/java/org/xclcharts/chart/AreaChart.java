package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for XCL-Charts' AreaChart: each series as a filled area under a line, with dots (stubs/, not the real library). */
public class AreaChart extends AxesChart {
	private List<AreaData> data = new ArrayList<AreaData>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setDataSource(List<AreaData> data) {
		this.data = data;
	}

	@Override
	int dataCount() {
		int n = 0;
		for (AreaData d : data) {
			n = Math.max(n, d.values.size());
		}
		return n;
	}

	@Override
	void drawData(Canvas canvas, RectF plot, DataAxis axis, int n) {
		for (AreaData d : data) {
			int size = d.values.size();
			if (size == 0) {
				continue;
			}
			Path line = new Path();
			for (int i = 0; i < size; i++) {
				float x = CategoryAxis.center(plot, i, n), y = axis.position(d.values.get(i), plot);
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			Path area = new Path(line);
			area.lineTo(CategoryAxis.center(plot, size - 1, n), plot.bottom);
			area.lineTo(CategoryAxis.center(plot, 0, n), plot.bottom);
			area.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(d.areaColor);
			canvas.drawPath(area, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(d.lineColor);
			canvas.drawPath(line, paint);
			if (d.dotStyle != null) {
				paint.setStyle(Paint.Style.FILL);
				for (int i = 0; i < size; i++) {
					canvas.drawCircle(CategoryAxis.center(plot, i, n), axis.position(d.values.get(i), plot), d.dotRadius, paint);
				}
			}
		}
	}
}
