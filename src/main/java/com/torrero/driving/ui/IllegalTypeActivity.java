/*
 * Shows the violation types held by the application context as a pie chart above a list of colored
 * rows, each row giving a type name and its count. initView builds the chart and the list once.
 * The list is cut to its first entry unless the VIP state is set, and a footer row opens
 * RegistActivity. onResume reads the VIP state again to hide or show that footer, then asks the
 * adapter to redraw.
 */
package com.torrero.driving.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;
import com.torrero.driving.charts.PieChart01View;
import com.torrero.driving.entity.IllegalType;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.widget.ListViewForScrollView;

import java.util.List;

public class IllegalTypeActivity extends BaseActivity {

	/**
	 * Row swatch colors are picked by row position modulo the array length of 10, so position 12,
	 * for example, gets chart_color3.
	 */
	public static int[] COLORS = { R.color.chart_color1, R.color.chart_color2,
			R.color.chart_color3, R.color.chart_color4, R.color.chart_color5,
			R.color.chart_color6, R.color.chart_color7, R.color.chart_color8,
			R.color.chart_color9, R.color.chart_color10 };

	private AppContext mAppContext;
	private TypeAdapter mAdapter;
	private TextView mFooterView;
	private List<IllegalType> mIllegalTypes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal_type);
		mAppContext = (AppContext) getApplication();
		initView();
		setCustomTitle(R.string.title_activity_illegal_type);
		setShareButton(true, getWindow().getDecorView());
	}
	
	private void initView() {
		FrameLayout chartFrame = (FrameLayout) findViewById(R.id.chartGraph);
		// The chart always gets this full list, so it shows every type even when the rows below
		// are cut down.
		mIllegalTypes = mAppContext.getIllegalType();
		PieChart01View pieChart = new PieChart01View(this, mIllegalTypes);
		pieChart.setPadding(20, 20, 20, 20);
		chartFrame.addView(pieChart);
		
		mAdapter = new TypeAdapter(this);
		
		// Non-VIP users only see the first type
		if (mAppContext.getVipState()) {
			mAdapter.setIllegalTypes(mIllegalTypes);
		} else {
			mAdapter.setIllegalTypes(mIllegalTypes.subList(0, 1));
		}
		
		ListViewForScrollView gridView = (ListViewForScrollView) findViewById(R.id.chartGrid);
		// The footer is inflated with the list as parent but not attached, so that addFooterView
		// can attach it, and it is added before setAdapter below.
		mFooterView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_more, gridView, false);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IllegalTypeActivity.this, RegistActivity.class));
			}
		});
		gridView.addFooterView(mFooterView);
		gridView.setAdapter(mAdapter);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Moves the enclosing ScrollView back to its top once the chart and list are in place.
		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The VIP state is read on every resume, so a change made while another screen was open
		// shows up here.
		if (mAppContext.getVipState()) {
			mFooterView.setVisibility(View.GONE);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public class TypeAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater inflater;
		int imageSize;
		List<IllegalType> illegalTypes = null;

		public TypeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			// Converts 24 dp to pixels with rounding: at density 1.5 this is 24 * 1.5 + 0.5 =
			// 36.5, truncated to 36.
			imageSize = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
		}

		public void setIllegalTypes (List<IllegalType> data) {
			illegalTypes =  data;
		}
		
		/**
		 * Takes a size in dp and stores it in pixels with the same rounding as the constructor;
		 * getView applies it to each swatch.
		 */
		public void setImageSize(int imageSize) {
			this.imageSize = (int) (imageSize
					* mContext.getResources().getDisplayMetrics().density + 0.5f);
		}

		@Override
		public int getCount() {
			// setIllegalTypes must be called first, because the list starts out null.
			return illegalTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return illegalTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Padding is doubled only when a row is first inflated, since a recycled convertView
			// already carries the doubled values and doubling again would keep growing it. A top
			// padding of 8 px becomes 16 px at top and bottom, and the left padding is mirrored on
			// the right.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_illegal_type,
						parent, false);
				int paddingLeft = convertView.getPaddingLeft();
				int paddingTop = convertView.getPaddingTop();
				convertView.setPadding(paddingLeft, paddingTop * 2,
						paddingLeft, paddingTop * 2);
			}
			IllegalType item = illegalTypes.get(position);
			ImageView typeColor = (ImageView) convertView
					.findViewById(R.id.typeColor);
			typeColor.setBackgroundColor(parent.getContext().getResources()
					.getColor(COLORS[position % 10]));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeColor
					.getLayoutParams();
			// Forces the swatch to a square of imageSize pixels; the cast above needs its parent
			// in the row layout to be a LinearLayout.
			params.width = imageSize;
			params.height = imageSize;
			typeColor.setLayoutParams(params);

			TextView typeName = (TextView) convertView
					.findViewById(R.id.typeName);
			typeName.setText(item.behaviorType);

			TextView typeCount = (TextView) convertView
					.findViewById(R.id.typeCount);
			// The count sits between two fixed label strings.
			typeCount.setText("违章" + item.behaviorCount + "次");
			return convertView;
		}

	}
}
