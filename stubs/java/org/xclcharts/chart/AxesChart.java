package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotArea;
import org.xclcharts.renderer.plot.PlotGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XCL-Charts' charts with axes (stubs/, not the real library): draws the plot
 * background, the grid, the value axis on the left and the categories below, then the data.
 * The stand-in has no top or right axis.
 */
public abstract class AxesChart extends XChart {
	private final DataAxis dataAxis = new DataAxis();
	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final PlotGrid plotGrid = new PlotGrid();
	private final PlotArea plotArea = new PlotArea();
	private List<String> categories = new ArrayList<String>();

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public void setTopAxisVisible(boolean visible) {
	}

	public void setRightAxisVisible(boolean visible) {
	}

	/** The number of values in the longest series. */
	abstract int dataCount();

	abstract void drawData(Canvas canvas, RectF plot, DataAxis axis, int n);

	@Override
	public void render(Canvas canvas) {
		RectF plot = plotRect();
		int n = Math.max(categories.size(), dataCount());
		canvas.drawRect(plot, plotArea.getBackgroundPaint());
		plotGrid.draw(canvas, plot, dataAxis, n);
		dataAxis.draw(canvas, plot);
		categoryAxis.draw(canvas, plot, categories, n);
		drawData(canvas, plot, dataAxis, n);
	}
}
