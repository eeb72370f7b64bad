/*
 * Custom chart view that draws a vertical bar chart of per-area violation counts with XCLCharts.
 * The constructor builds one bar series with a colour per bar and position numbers as labels, sets
 * padding and computes the Y-axis range in getMaxValue. chartRender then configures the BarChart.
 * render draws it, and onSizeChanged keeps the chart range matched to the view size. The range
 * must be computed before chartRender reads it.
 */
package com.torrero.driving.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torrero.driving.R;
import com.torrero.driving.entity.IllegalLoc;
import com.torrero.driving.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

public class BarChart02View extends GraphicalView {

	private String TAG = "BarChart02View";
	
	private BarChart chart = new BarChart();
	//分类轴标签集合
	private List<String> chartLabels = new LinkedList<String>();
	//数据集合
	private List<BarData> chartData = new LinkedList<BarData>();
	
	//Y轴最大值
	private int mMaxValue;
	
	//Y轴最小值
	private int mMinValue; 
	
	/**
	 * Y-axis step; getMaxValue sets it to 500.
	 */
	private int mAvgStep;
	
	//条形颜色
	private int[] COLORS = {R.color.chart_color1, R.color.chart_color2, 
			R.color.chart_color3, R.color.chart_color4, R.color.chart_color5, 
			R.color.chart_color6};

	public BarChart02View(Context context, List<IllegalLoc> illegalloc) {
		super(context);
		
		//准备数据
		List<Double> dataSeries = new ArrayList<Double>();
		List<Integer> dataColors = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();
		IllegalLoc il;
		int size = illegalloc.size();
		for (int i = 0; i < size; i++) {
			il = illegalloc.get(i);
			dataSeries.add(Double.valueOf(il.areaCount));
			// Colours cycle through the six COLORS entries by index, so the seventh bar (i = 6)
			// reuses the first colour; dataColors is built index for index with dataSeries.
			dataColors.add(getResources().getColor(COLORS[i % 6]));
			// Labels are 1-based positions rather than area names: the first bar is labelled 1.
			labels.add((i + 1) + "");
		}

		//设置填充数据
		setDataSet(dataSeries, dataColors);
		//设置标签
		setChartLabels(labels);
		//设置内边距
		setPadding();
		//设定最大值
		getMaxValue(illegalloc);
		//渲染指标 
		chartRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		chart.setChartRange(w, h);
	}
	/**
	 * y轴最大值
	 * @param illegalloc
	 */
	private void getMaxValue(List<IllegalLoc> illegalloc) {
		int size = illegalloc.size();
		int tempvalue, step;
		
		mMaxValue = 0;
		mMinValue = 0;
		for (int i = 0; i < size; i++) {
			tempvalue = Integer.valueOf(illegalloc.get(i).areaCount);
			if(tempvalue > mMaxValue) {
				mMaxValue = tempvalue;
			}
		}
		// Rounds the largest count up to a multiple of 500: 1234 gives ceil(2.468) = 3 and a
		// maximum of 1500. An empty list or all-zero counts leave the maximum at 0.
		step = (int) Math.ceil(mMaxValue / 500.0);
		mMaxValue = step * 500;
		mMinValue = 0;
		
		mAvgStep = 500;
	}
	
	//分类轴标签和数值标签
	public void chartRender() {
		try { 
			//设定数据源
			chart.setDataSource(chartData);
			chart.setCategories(chartLabels);
			
			// Y轴设置
			DataAxis dataAxis = chart.getDataAxis();
			dataAxis.setAxisMax(mMaxValue);
			dataAxis.setAxisMin(mMinValue);
			dataAxis.setAxisSteps(mAvgStep);
			// Parses the tick text as a float and truncates toward zero, so 1500.0 is shown as
			// 1500.
			dataAxis.setLabelFormatter(new IFormatterTextCallBack() {
				@Override
				public String textFormatter(String value) {
					// 格式化Y轴文本显示
					return String.valueOf(Float.valueOf(value).intValue());
				}
			});
			dataAxis.setTickMarksVisible(false);
			
			Paint axisPaint = dataAxis.getAxisPaint();
			axisPaint.setColor(Color.DKGRAY);
			axisPaint.setStrokeWidth(1);
			Paint textPaint = dataAxis.getTickLabelPaint();
			textPaint.setColor(Color.DKGRAY); 
			textPaint.setTextSize(getResources().getDimension(R.dimen.chart_axis_text_size));
		
			// 分类轴水平设置标签
			CategoryAxis categoryAxis = chart.getCategoryAxis();
			categoryAxis.setTickMarksVisible(false);
			
			axisPaint = categoryAxis.getAxisPaint();
			axisPaint.setColor(Color.DKGRAY);
			axisPaint.setStrokeWidth(1);
			textPaint = categoryAxis.getTickLabelPaint(); 
			textPaint.setColor(Color.DKGRAY); 
			textPaint.setTextSize(getResources().getDimension(R.dimen.chart_axis_text_size));
		
			chart.setChartDirection(XEnum.Direction.VERTICAL);
			 
			// 隐藏柱形标签
			chart.getBar().setItemLabelVisible(false);
			// Formats to two decimals, but item labels are hidden on the line above, so this shows
			// only if they are turned back on.
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {  
				@Override
				public String doubleFormatter(Double value) {
					// 标签格式化处理
					DecimalFormat df = new DecimalFormat("#0.00");
					return df.format(value);
				}}
			); 
			
		} catch (Exception e) {
			// Configuration errors are logged, not thrown, leaving whatever was set before the
			// exception.
			LogUtil.ShowLog(TAG, e.toString());
		}
	}

	/** 
	 *  设定内边距
	 */
	public void setPadding() {
		int t = getResources().getDimensionPixelSize(R.dimen.chart_padding_top);
		int b = getResources().getDimensionPixelSize(R.dimen.chart_padding_bottom);
		int l = getResources().getDimensionPixelSize(R.dimen.chart_padding_left);
		int r = getResources().getDimensionPixelSize(R.dimen.chart_padding_right);
		chart.setPadding(l, t, r, b);
	}
	
	/** 
	 * 准备数据
	 * 
	 * @param dataSeries
	 * @param dataColors
	 */ 
	public void setDataSet(List<Double> dataSeries, List<Integer> dataColors) {
		// All bars form a single series.
		BarData barData = new BarData("", dataSeries, dataColors, 0);
		chartData.add(barData);
	}
	
	public void setChartLabels(List<String> labels) {
		int size = labels.size();
		// Appends to chartLabels without clearing it first, so repeated calls accumulate labels.
		for (int i = 0; i < size; i++) {
			chartLabels.add(labels.get(i));
		}
	}
	
	@Override
	public void render(Canvas canvas) {
		try {
			// Exceptions from the library are logged so they do not propagate out of render.
			chart.render(canvas);
		} catch (Exception e) {
			LogUtil.ShowLog(TAG, e.toString());
		}
	}

	/**
	 * Returns a new one-element list holding this view's single BarChart.
	 */
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();		
		lst.add(chart);
		return lst;
	}
}
