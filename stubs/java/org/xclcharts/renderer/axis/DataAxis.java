package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterTextCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XCL-Charts' DataAxis (stubs/, not the real library): the value axis on the left of
 * the plot, from min to max with a label every step, each label made by the formatter.
 */
public class DataAxis extends Axis {
	private double max = 100, min, steps = 10;
	private IFormatterTextCallBack formatter;

	public void setAxisMax(double max) {
		this.max = max;
	}

	public void setAxisMin(double min) {
		this.min = min;
	}

	public void setAxisSteps(double steps) {
		this.steps = steps;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		this.formatter = formatter;
	}

	/** Used by the charts: the y of a value, kept within the plot. */
	public float position(double value, RectF plot) {
		double range = max > min ? max - min : 1;
		double f = Math.max(0, Math.min(1, (value - min) / range));
		return (float) (plot.bottom - f * plot.height());
	}

	/** Used by the charts: min, then every step up to max. */
	public List<Double> ticks() {
		List<Double> ticks = new ArrayList<Double>();
		ticks.add(min);
		for (int i = 1; steps > 0 && min + i * steps <= max + 1e-9; i++) {
			ticks.add(min + i * steps);
		}
		return ticks;
	}

	/** Used by the charts. */
	public void draw(Canvas canvas, RectF plot) {
		tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
		for (double v : ticks()) {
			float y = position(v, plot);
			String label = formatter != null ? formatter.textFormatter(String.valueOf(v)) : String.valueOf(v);
			canvas.drawText(label, plot.left - TICK - 2, y + tickLabelPaint.getTextSize() / 3, tickLabelPaint);
			if (tickMarksVisible) {
				canvas.drawLine(plot.left - TICK, y, plot.left, y, axisPaint);
			}
		}
		if (axisLineVisible) {
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, axisPaint);
		}
	}
}
