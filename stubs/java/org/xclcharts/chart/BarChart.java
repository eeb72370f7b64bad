package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XCL-Charts' BarChart (stubs/, not the real library): upright bars scaled to the
 * value axis, the series of a category side by side, each value above its bar unless hidden.
 */
public class BarChart extends AxesChart {

	/** The bars' own settings. */
	public static class Bar {
		private boolean itemLabelVisible = true;

		public void setItemLabelVisible(boolean visible) {
			itemLabelVisible = visible;
		}
	}

	private List<BarData> data = new ArrayList<BarData>();
	private final Bar bar = new Bar();
	private IFormatterDoubleCallBack itemLabelFormatter;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setDataSource(List<BarData> data) {
		this.data = data;
	}

	/** Bars are always upright in the stand-in. */
	public void setChartDirection(XEnum.Direction direction) {
	}

	public Bar getBar() {
		return bar;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		itemLabelFormatter = formatter;
	}

	@Override
	int dataCount() {
		int n = 0;
		for (BarData d : data) {
			n = Math.max(n, d.values.size());
		}
		return n;
	}

	@Override
	void drawData(Canvas canvas, RectF plot, DataAxis axis, int n) {
		float slot = plot.width() / Math.max(n, 1);
		float width = slot * 0.6f / Math.max(data.size(), 1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(axis.getTickLabelPaint().getTextSize());
		for (int s = 0; s < data.size(); s++) {
			BarData d = data.get(s);
			for (int i = 0; i < d.values.size(); i++) {
				Double v = d.values.get(i);
				float left = CategoryAxis.center(plot, i, n) - slot * 0.3f + s * width;
				float top = axis.position(v, plot);
				paint.setColor(d.colors != null && i < d.colors.size() ? d.colors.get(i) : d.color);
				canvas.drawRect(left, top, left + width, plot.bottom, paint);
				if (bar.itemLabelVisible) {
					paint.setColor(Color.DKGRAY);
					String label = itemLabelFormatter != null ? itemLabelFormatter.doubleFormatter(v) : String.valueOf(v);
					canvas.drawText(label, left + width / 2, top - 4, paint);
				}
			}
		}
	}
}
