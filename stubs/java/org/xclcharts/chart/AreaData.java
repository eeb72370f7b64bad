package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

import java.util.List;

/** Stand-in for XCL-Charts' AreaData: a series with its line and area colours and dots (stubs/, not the real library). */
public class AreaData {
	final List<Double> values;
	final int lineColor;
	final int areaColor;
	XEnum.DotStyle dotStyle;
	float dotRadius = 4;

	public AreaData(String key, List<Double> values, int lineColor, int areaColor) {
		this.values = values;
		this.lineColor = lineColor;
		this.areaColor = areaColor;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public void setDotRadius(int radius) {
		dotRadius = radius;
	}
}
