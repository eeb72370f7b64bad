package org.xclcharts.chart;

import java.util.List;

/** Stand-in for XCL-Charts' BarData: a series of bars, each with its own colour or else the series colour (stubs/, not the real library). */
public class BarData {
	final List<Double> values;
	final List<Integer> colors;
	final int color;

	public BarData(String key, List<Double> values, List<Integer> colors, int color) {
		this.values = values;
		this.colors = colors;
		this.color = color;
	}
}
