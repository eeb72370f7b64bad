/*
 * Custom chart view that draws a pie chart of the share of each violation type with XCLCharts. The
 * constructor takes at most the first ten IllegalType entries and turns their counts into whole
 * percentages that add up to 100. It then builds one slice per entry with its own colour, and
 * chartRender configures the PieChart with slice labels hidden.
 */
package com.torrero.driving.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.torrero.driving.R;
import com.torrero.driving.entity.IllegalType;
import com.torrero.driving.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class PieChart01View extends GraphicalView {

	private String TAG = "PieChart01View";
	private PieChart chart = new PieChart();
	//数据集合
	private LinkedList<PieData> chartData = new LinkedList<PieData>();
	private int[] COLORS = {R.color.chart_color1, R.color.chart_color2, 
			R.color.chart_color3, R.color.chart_color4, R.color.chart_color5, 
			R.color.chart_color6, R.color.chart_color7, R.color.chart_color8, 
			R.color.chart_color9, R.color.chart_color10};

	public PieChart01View(Context context, List<IllegalType> illegaltypes) {
		super(context);
		
		
		List<String> types = new ArrayList<String>();
		List<Integer> percentages = new ArrayList<Integer>();
		List<Integer> colors = new ArrayList<Integer>();
		// Capped at ten because COLORS has ten entries and is indexed by i.
		int size = illegaltypes.size() <= 10 ? illegaltypes.size() : 10;
		int total = 0;
		for (int i = 0; i < size; i++) {
			types.add(illegaltypes.get(i).behaviorType);
			total += Integer.valueOf(illegaltypes.get(i).behaviorCount);
			colors.add(getResources().getColor(COLORS[i]));
		}
		// 四舍五入计算百分比，最后一项补足到100
		int percentage, current = 0;
		for (int i = 0; i < size; i++) {
			// Adding total / 2 before dividing rounds to the nearest percent, and the last slice
			// takes what is left so the sum is exactly 100. For counts 1, 1, 1: total is 3, each
			// gives 101 / 3 = 33, and the last slice gets 100 - 66 = 34. A single entry gets 100.
			// The counts must sum to more than zero, or the division throws ArithmeticException.
			percentage = Integer.valueOf(illegaltypes.get(i).behaviorCount) * 100 + total / 2;
			if(i == size - 1) {
				percentages.add(100 - current);
			} else {
				percentages.add(percentage / total);
			}
			current += (percentage) / total;
		}
		
		setDataSet(types, percentages, colors);
		chartRender();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Replaces the screen-sized range set in chartRender with the actual view size once it is
		// known.
		chart.setChartRange(w, h);
	}
	public void chartRender() {
		try {

			// 设置绘图区大小
			chart.setChartRange(0, 0, getScreenWidth(), getScreenHeight());

			// 设定数据源
			chart.setDataSource(chartData);

			// 隐藏饼图标签
			chart.setLabelPosition(XEnum.SliceLabelPosition.HIDE);

			chart.setTitle("");

		} catch (Exception e) {
			LogUtil.ShowLog(TAG, e.toString());
		}
	}

	/**
	 * 设置内边距
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Forwards to the chart only; super is not called, so the view's own padding stays
		// unchanged.
		chart.setPadding(left, top, right, bottom);
	}

	/**
	 * 准备数据
	 * 
	 * @param dataSeries
	 * @param percentages
	 * @param dataColors
	 */
	public void setDataSet(List<String> dataSeries, List<Integer> percentages, List<Integer> dataColors) {
		int size = dataSeries.size();
		for (int i = 0; i < size; i++) {
			// Each slice's label is its percentage followed by %, for example 34%.
			chartData.add(new PieData(dataSeries.get(i), String.valueOf(percentages.get(i)) + "%", percentages.get(i), dataColors.get(i)));
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			LogUtil.ShowLog(TAG, e.toString());
			
		}
	}

	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	} 
	
	
}
