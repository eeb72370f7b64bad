/*
 * Shows the violation summary for the current plate from AppContext.getIllegalSum(): plate,
 * violation count, and a list with date, points, fine and thumbnail per violation. The violation
 * list is kept in the static details field, which IllegalDetailActivity reads by the tapped
 * position. A null summary shows a network error message, the stored plate number and a count of 0
 * instead. Non-VIP users see one row and a footer opening RegistActivity, and the title bar button
 * opens AgentHallActivity.
 */
package com.torrero.driving.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;
import com.torrero.driving.entity.IllegalDetail;
import com.torrero.driving.entity.IllegalSum;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IllegalResultActivity extends BaseActivity {
	
	/**
	 * Static so IllegalDetailActivity can reach it; it is set in initView whenever a summary
	 * exists and is gone if the process is recreated.
	 */
	public static List<IllegalDetail> details;
	
	private ListView mIllegalListView;
	private TextView mNoIllegalText;
	
	private TextView mFooterView;
	private InfoAdapter mAdapter;
	
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_illegal_result);
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.cacheOnDisc(true).cacheInMemory(true)
	    .showImageForEmptyUri(R.drawable.default_image_medium)
	    .showImageOnFail(R.drawable.default_image_medium)
	    .build();
		this.initView();
		this.setCustomTitle(R.string.title_activity_illegal_result);
	}
	
	private void initView(){
		mIllegalListView = (ListView)this.findViewById(R.id.fullInfoView);
		mNoIllegalText = (TextView)this.findViewById(R.id.noIllegal);
		IllegalSum sum = ((AppContext)this.getApplication()).getIllegalSum();
		// A null summary skips setContent, so no adapter or footer is created.
		if(sum == null){
	    	((TextView)this.findViewById(R.id.plate)).setText(((AppContext)this.getApplication()).getPlateNumber());
			((TextView)this.findViewById(R.id.car)).setText("");
			((TextView)this.findViewById(R.id.count)).setText("0");
			mNoIllegalText.setVisibility(View.VISIBLE);
			mNoIllegalText.setText("网络连接错误，暂未查到您的违章记录\n请稍后重试");
		}else{
			details = sum.violationList;
			((TextView)this.findViewById(R.id.plate)).setText(sum.getPlateNumber());
			((TextView)this.findViewById(R.id.car)).setText("");
			((TextView)this.findViewById(R.id.count)).setText(sum.violationCount);
			this.setContent();
		}
		// The submit view in the title bar's custom layout is reused as the agent button and made
		// visible.
		TextView agent = (TextView)mActionBar.getCustomView().findViewById(R.id.submit);
		agent.setText("一键代办");
		agent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IllegalResultActivity.this,AgentHallActivity.class));
			}});
		agent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mFooterView and mAdapter are created only when setContent built the list.
		if(mAdapter != null){
			if(((AppContext)this.getApplication()).getVipState()){
				mFooterView.setVisibility(View.GONE);
			}else{
				mFooterView.setVisibility(View.VISIBLE);
			}
			// getCount reads the VIP state on each call, so this refresh applies a change made in
			// RegistActivity.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setContent(){
		// Adapter, footer and item clicks are set up only for a non-empty list; otherwise the
		// noIllegal text is shown with the text from its layout.
		if(details != null && details.size() != 0){
			mAdapter = new InfoAdapter(this);
			// The footer has its own click listener and is added before setAdapter, so its taps
			// open RegistActivity instead of a detail screen.
			mFooterView = (TextView)LayoutInflater.from(this).inflate(R.layout.list_footer_more, mIllegalListView, false);
			mFooterView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(IllegalResultActivity.this,RegistActivity.class));
				}
			});
			mIllegalListView.addFooterView(mFooterView);
			mIllegalListView.setAdapter(mAdapter);
			mIllegalListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(IllegalResultActivity.this,IllegalDetailActivity.class);
					// The row position is the index into details, as the list has no header: the
					// first row passes 0.
					intent.putExtra(IllegalDetailActivity.ILLEGAL_INDEX, position);
					IllegalResultActivity.this.startActivity(intent);
				}});
		}else if(details == null || details.size() == 0){
			mNoIllegalText.setVisibility(View.VISIBLE);
		}
	}
	
	class InfoAdapter extends BaseAdapter {
		
        LayoutInflater inflater;

        public InfoAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
        	// Non-VIP gets a fixed 1, which stays in range because this adapter exists only when
        	// details is non-empty; VIP with 4 violations gets 4 rows.
        	return ((AppContext)IllegalResultActivity.this.getApplication()).getVipState() ?  details.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	InfoHolder holder;
            // New rows cache their three child views in an InfoHolder tag; recycled rows reuse it
            // and are rebound below.
            if(convertView == null){
            	convertView = inflater.inflate(R.layout.list_item_illegal, parent, false);
            	holder = new InfoHolder();
            	holder.date = (TextView)convertView.findViewById(R.id.date);
            	holder.pointAndFine = (TextView)convertView.findViewById(R.id.pointAndFine);
            	holder.image = (ImageView)convertView.findViewById(R.id.image);
            	convertView.setTag(holder);
            }else{
            	holder = (InfoHolder)convertView.getTag();
            }
            IllegalDetail detail = details.get(position);
            holder.date.setText(detail.violationDate);
            // Points and fine share one line, joined by two spaces.
            holder.pointAndFine.setText(detail.getPoint()+"  "+detail.getFine());
            // Thumbnails load asynchronously, with default_image_medium for an empty URI or a
            // failed load.
            ImageLoader.getInstance().displayImage(detail.getPic(0), holder.image, options);
            return convertView;
        }
        class InfoHolder{
        	TextView date;
        	TextView pointAndFine;
        	ImageView image;
        }
    }
}
