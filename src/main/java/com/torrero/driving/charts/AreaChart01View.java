/*
 * Custom chart view that draws an area chart of violation counts over time with XCLCharts. The
 * constructor turns the IllegalTime list into one data series and a label list, sets padding,
 * computes the Y-axis range, and then chartRender pushes data, grid, axis and label settings into
 * the AreaChart. render later draws the chart on the canvas it is given, and onSizeChanged keeps
 * the chart range equal to the view size. The axis range must be computed before chartRender,
 * because chartRender only copies the stored fields.
 */
package com.torrero.driving.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torrero.driving.R;
import com.torrero.driving.entity.IllegalTime;
import com.torrero.driving.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotGrid;

public class AreaChart01View extends GraphicalView {

	private String TAG = "AreaChart01View";
	private AreaChart chart = new AreaChart();
	/**
	 * Labels and series are only appended to, never cleared, so each setChartLabels or setDataSet
	 * call adds to what is already there.
	 */
	private LinkedList<String> mLabels = new LinkedList<String>();
	private LinkedList<AreaData> mDataset = new LinkedList<AreaData>();
	private int mTextColor = Color.DKGRAY;
	/**
	 * Y-axis range and step size, filled by getMaxMinValues and read by chartRender.
	 */
	private int mMaxValue;
	private int mMinValue;
	private int mAvgStep;
	private int mStep; 

	public AreaChart01View(Context context, int labelColor, List<IllegalTime> illegaltime) {
		super(context);
		// Set before initView, so chartRender already paints the axis labels in this colour.
		mTextColor = labelColor;
		initView(context, illegaltime);
	}
	
	public AreaChart01View(Context context, List<IllegalTime> illegaltime) {
		super(context);
		
		initView(context, illegaltime);
	}
	
	private void initView(Context context, List<IllegalTime> illegaltime) {
		 
		//准备数据
		List<Double> dataSeries = new ArrayList<Double>();
		List<String> labels = new ArrayList<String>();
		int size = illegaltime.size();
		IllegalTime it;
		// Walks the list from its end, so the chart shows the items in reverse list order: for a
		// list [A, B, C] the X axis reads C, B, A.
		for (int i = size - 1; i >= 0; i--) {
			it = illegaltime.get(i);
			dataSeries.add(Double.valueOf(it.violationCount));
			labels.add(it.getTagDate());
		}
		
		//设置填充数据
		setDataSet(dataSeries);
		//设置标签
		setChartLabels(labels);
		//设置内边距
		setPadding();
		
		// Must come before chartRender, which copies mMaxValue, mMinValue and mAvgStep into the
		// data axis.
		getMaxMinValues(illegaltime);
		//渲染指标 
		chartRender();
	}

	/**
	 * 获得当前数据中的最大值和最小值
	 * 
	 * @param illegaltime
	 */
	private void getMaxMinValues(List<IllegalTime> illegaltime) {
		int size = illegaltime.size();
		int tempvalue;
		
		mMaxValue = 0;
		mMinValue = 0;
		mAvgStep = 0;
		
		for (int i = 0; i < size; i++) {
			tempvalue = Integer.valueOf(illegaltime.get(i).violationCount);
			if(mMaxValue < tempvalue) {
				mMaxValue = tempvalue;
			}
		}
		// Rounds the largest count up to a whole multiple of 5000: 12345 gives ceil(2.469) = 3 and
		// an axis maximum of 15000 in steps of 5000. An empty list or all-zero counts leave both
		// maximum and minimum at 0.
		mStep = (int) Math.ceil(mMaxValue / 5000.0);
		mMaxValue = mStep  * 5000;
		mMinValue = 0;
		mAvgStep = 5000;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		chart.setChartRange(w, h);
	}
	
	public void setTableColor(int color) {
		// Only stores the colour; the paints were already set in chartRender, so the new colour
		// shows only after chartRender runs again.
		mTextColor = color;
	}

	public void chartRender() {
		try {

			// 设定数据源 
			chart.setCategories(mLabels);
			chart.setDataSource(mDataset);

			PlotGrid plotGrid = chart.getPlotGrid();
			plotGrid.showHorizontalLines();
			plotGrid.showVerticalLines();
			// Both grid directions use the same resource colour.
			plotGrid.getHorizontalLinePaint().setColor(getResources().getColor(R.color.chart_grid_line_color));
			plotGrid.getVerticalLinePaint().setColor(getResources().getColor(R.color.chart_grid_line_color));
			
			//隐藏上方和右方轴
			chart.setTopAxisVisible(false);
			chart.setRightAxisVisible(false);
			
			// 标题
			chart.setTitle("");

			DataAxis dataAxis = chart.getDataAxis();
			Paint dataAxisPaint = dataAxis.getTickLabelPaint();
			 
			dataAxis.setAxisMax(mMaxValue);
			dataAxis.setAxisMin(mMinValue);
			dataAxis.setAxisSteps(mAvgStep);
			 
			dataAxisPaint.setColor(mTextColor);
			dataAxisPaint.setTextSize(getResources().getDimension(R.dimen.chart_axis_text_size));
			
			LogUtil.ShowLog("mMaxValue = " + mMaxValue + ", mMinValue = " + mMinValue + ", mAvgStep = " + mAvgStep);
			// Tick values arrive as text; each is parsed and printed with pattern #0, so 5000.0 is
			// shown as 5000.
			dataAxis.setLabelFormatter(new IFormatterTextCallBack(){
				@Override
				public String textFormatter(String value) {
					//Y轴标签格式化为整数
					Double tmp =  Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp);
					
					LogUtil.ShowLog("value = " + value + ", label = " + label);
					return label;
				}}
			);

			chart.getPlotArea().getBackgroundPaint().setStrokeWidth(1.0f);
			
			//x轴数值标签
			CategoryAxis categoryAxis = chart.getCategoryAxis();
			Paint categoryAxisPaint = categoryAxis.getTickLabelPaint();
			categoryAxisPaint.setColor(mTextColor);
			categoryAxisPaint.setTextSize(getResources().getDimension(R.dimen.chart_axis_text_size));
			categoryAxis.setTickLabelMargin(getResources().getDimensionPixelSize(R.dimen.chart_label_margin));
			
			dataAxis.setAxisLineVisible(false);
			dataAxis.setTickMarksVisible(false);
			categoryAxis.setAxisLineVisible(false);
			categoryAxis.setTickMarksVisible(false);
			
		} catch (Exception e) {
			// Any exception while configuring is logged, not thrown from the constructor, leaving
			// only the settings made before it.
			e.printStackTrace();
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
	 */ 
	public void setDataSet(List<Double> dataSeries) {
		// 图表数据     
		AreaData line = new AreaData("",  
				dataSeries ,  
				Color.rgb(211, 125, 77), Color.argb(100, 255, 255, 255));
		// Each point is marked with a dot whose radius comes from the chart_area_dot_size
		// dimension.
		line.setDotStyle(XEnum.DotStyle.DOT);
		line.setDotRadius(getResources().getDimensionPixelSize(R.dimen.chart_area_dot_size));

		//图表数据加入完成。
		mDataset.add(line);		 
	} 
	
	public void setChartLabels(List<String> labels) {  
		// Copies the labels one by one onto the end of mLabels.
		int size = labels.size();
		for (int i = 0; i < size; i++) {
			mLabels.add(labels.get(i));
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
	 * Returns a new one-element list holding the single AreaChart this view draws.
	 */
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();		
		lst.add(chart);
		return lst;
	}
	 
	
}
