/*
 * Shows when violations happened: an AreaChart01View chart and a numbered list of date, weekday
 * and count, both built from the same IllegalTime list from AppContext. Non-VIP users see only the
 * first entry plus a footer that opens RegistActivity. onResume re-reads the VIP state, toggles
 * the footer and refreshes the list, so a change made on the registration screen appears on
 * return.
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
import com.torrero.driving.charts.AreaChart01View;
import com.torrero.driving.entity.IllegalTime;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.widget.ListViewForScrollView;

import java.util.List;

public class IllegalTimeActivity extends BaseActivity {
	
	private TimeAdapter mAdapter;
	private TextView mFooterView;
	private List<IllegalTime> mIllegalTimes;
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_illegal_time);
		mAppContext = (AppContext)this.getApplication();
		this.initView();
		this.setCustomTitle(R.string.title_activity_illegal_time);
		this.setShareButton(true, this.getWindow().getDecorView());
	}
	
	@SuppressLint("NewApi") 
	private void initView(){
		FrameLayout container = (FrameLayout)this.findViewById(R.id.chartGraph);
		mIllegalTimes = mAppContext.getIllegalTime();
		AreaChart01View areaChartView = new AreaChart01View(this,mIllegalTimes);
		container.addView(areaChartView);
		
		mAdapter = new TimeAdapter(this);
		ListViewForScrollView listView = (ListViewForScrollView)this.findViewById(R.id.chartList);
		// Inflated with the list as parent but not attached, then added as footer before
		// setAdapter.
		mFooterView = (TextView)LayoutInflater.from(this).inflate(R.layout.list_footer_more, listView, false);
		mFooterView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IllegalTimeActivity.this,RegistActivity.class));
			}
		});
		listView.addFooterView(mFooterView);
		listView.setAdapter(mAdapter);
		// setLayerType is available from API 11 on, hence the check and the NewApi suppression.
		if(Build.VERSION.SDK_INT > 10){
			listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		ScrollView sv = (ScrollView)this.findViewById(R.id.scrollView);
		// Returns the outer ScrollView to the top once chart and list are in place.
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
		// Needed because getCount depends on the VIP state at the time it is called.
		mAdapter.notifyDataSetChanged();
	}
	
	class TimeAdapter extends BaseAdapter {
		
        LayoutInflater inflater;

        public TimeAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * With 7 entries, VIP gets 7 rows and others 1; an empty list gives 0 for both.
         */
        @Override
        public int getCount() {
        	// VIP users get every entry, everyone else the first one, if any.
        	return mAppContext.getVipState() ? mIllegalTimes.size() : Math.min(1, mIllegalTimes.size());
        }

        @Override
        public Object getItem(int position) {
        	return mIllegalTimes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A recycled row is reused and all four fields are rebound on every call; the number
        	// is position+1, so the first row shows "1".
        	if(convertView == null){
        		convertView = inflater.inflate(R.layout.list_item_illegal_time,parent,false);
        	}
        	IllegalTime time = mIllegalTimes.get(position);
        	((TextView)convertView.findViewById(R.id.num)).setText(""+(position+1));
        	((TextView)convertView.findViewById(R.id.date)).setText(time.getDate());
        	((TextView)convertView.findViewById(R.id.weekday)).setText(time.getWeekDay());
        	((TextView)convertView.findViewById(R.id.count)).setText(time.getCount());
        	return convertView;
        }
    }
}
