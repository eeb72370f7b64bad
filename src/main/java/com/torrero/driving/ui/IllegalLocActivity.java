/*
 * Shows where violations happened: a BarChart02View chart and a numbered list of area names, both
 * fed by the same IllegalLoc list from AppContext. Non-VIP users see only the first area plus a
 * footer that opens RegistActivity. onResume re-reads the VIP state, hides or shows the footer and
 * refreshes the list, so a change made on the registration screen shows on return.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;
import com.torrero.driving.charts.BarChart02View;
import com.torrero.driving.entity.IllegalLoc;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.widget.ListViewForScrollView;

import java.util.List;

public class IllegalLocActivity extends BaseActivity {
	
	private LocationAdapter mAdapter;
	private TextView mFooterView;
	private List<IllegalLoc> mIllegalLocs;
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_illegal_loc);
		mAppContext = (AppContext)this.getApplication();
		this.initView();
		this.setCustomTitle(R.string.title_activity_illegal_location);
		this.setShareButton(true, this.getWindow().getDecorView());
	}
	
	@SuppressLint("NewApi") 
	private void initView(){
		FrameLayout container = (FrameLayout)this.findViewById(R.id.chartGraph);
		mIllegalLocs = mAppContext.getIllegalLoc();
		BarChart02View barChartView = new BarChart02View(this,mIllegalLocs);
		container.addView(barChartView);
		
		mAdapter = new LocationAdapter(this);
		ListViewForScrollView listView = (ListViewForScrollView)this.findViewById(R.id.chartList);
		// Inflated against the list without attaching, so it takes the list's layout params, and
		// it is added as footer before setAdapter.
		mFooterView = (TextView)LayoutInflater.from(this).inflate(R.layout.list_footer_more, listView, false);
		mFooterView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IllegalLocActivity.this,RegistActivity.class));
			}
		});
		listView.addFooterView(mFooterView);
		listView.setAdapter(mAdapter);
		// setLayerType exists from API 11 on, hence the version check and the NewApi suppression;
		// on older versions the list keeps its default layer.
		if(Build.VERSION.SDK_INT > 10){
			listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		ScrollView sv = (ScrollView)this.findViewById(R.id.scrollView);
		// Puts the outer ScrollView back at the top after the chart and list were added.
		sv.smoothScrollTo(0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mAppContext.getVipState()){
			mFooterView.setVisibility(View.GONE);
		}else{
			mFooterView.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	class LocationAdapter extends BaseAdapter {
		
        LayoutInflater inflater;

        public LocationAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The count is worked out on each call, so notifyDataSetChanged in onResume is enough to
         * apply a VIP change; 5 areas give 5 rows for VIP and 1 otherwise, and an empty list gives
         * 0.
         */
        @Override
        public int getCount() {
        	// VIP users get every area, everyone else the first one, if any.
        	return mAppContext.getVipState() ? mIllegalLocs.size() : Math.min(1, mIllegalLocs.size());
        }

        @Override
        public Object getItem(int position) {
        	return mIllegalLocs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	if(convertView == null){
        		// A row is inflated only when no recycled view is offered; every call rebinds
        		// number and name, so position 0 shows "1".
        		convertView = inflater.inflate(R.layout.list_item_illegal_loc,parent,false);
        	}
        	((TextView)convertView.findViewById(R.id.num)).setText(""+(position+1));
        	((TextView)convertView.findViewById(R.id.detail)).setText(mIllegalLocs.get(position).areaName);
        	return convertView;
        }
    }
}
