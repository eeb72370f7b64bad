package org.xclcharts.chart;

/** Stand-in for XCL-Charts' PieData: a slice with its key, label, share in percent and colour (stubs/, not the real library). */
public class PieData {
	final double percentage;
	final int color;

	public PieData(String key, String label, double percentage, int color) {
		this.percentage = percentage;
		this.color = color;
	}
}
