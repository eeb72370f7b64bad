/*
 * Shows one violation taken from IllegalResultActivity.details at the index passed in the intent:
 * its picture, address, description, points and fine. Tapping the picture opens ShowImageActivity
 * with the full list of picture URLs, starting at the first.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.IllegalDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IllegalDetailActivity extends BaseActivity {
	
	/**
	 * Intent extra key under which IllegalResultActivity passes the tapped list position.
	 */
	public static final String ILLEGAL_INDEX = "com.example.driving.illegal_index";
	
	private IllegalDetail mDetail;
	private DisplayImageOptions options;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_illegal_detail);
		// After the process was restarted the list is gone: back to the result screen.
		if (IllegalResultActivity.details == null) {
			finish();
			return;
		}
		// Images are cached in memory and on disc; an empty URI or a failed load falls back to
		// default_image_large.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.cacheOnDisc(true).cacheInMemory(true)
	    .showImageForEmptyUri(R.drawable.default_image_large)
	    .showImageOnFail(R.drawable.default_image_large)
	    .build();
		this.initView();
		this.setCustomTitle(R.string.title_activity_illegal_detail);
		this.setShareButton(true, this.getWindow().getDecorView());
	}
	
	private void initView(){
		// Index defaults to 0. The static list, filled by IllegalResultActivity and checked in
		// onCreate, must hold the index.
		int index = this.getIntent().getIntExtra(ILLEGAL_INDEX, 0);
		mDetail = IllegalResultActivity.details.get(index);
		ImageView image = (ImageView)this.findViewById(R.id.image);
		// getPic(0) supplies the URL, and ImageLoader loads it asynchronously into the view with
		// the options built in onCreate.
		ImageLoader.getInstance().displayImage(mDetail.getPic(0), image, options);
		((TextView)this.findViewById(R.id.location)).setText(mDetail.violationAddr);
		((TextView)this.findViewById(R.id.reason)).setText(mDetail.violationDesc);
		((TextView)this.findViewById(R.id.point)).setText(mDetail.getPoint());
		((TextView)this.findViewById(R.id.fine)).setText(mDetail.getFine());
		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no picture URLs the tap does nothing.
				if(mDetail.picurlList != null && mDetail.picurlList.size() > 0){
					Intent intent = new Intent(IllegalDetailActivity.this,ShowImageActivity.class);
					intent.putStringArrayListExtra(Constants.INTENT_IMAGE_PATHS, mDetail.picurlList);
					// Position 0 opens the viewer on the first URL of picurlList.
					intent.putExtra(Constants.INTENT_IMAGE_POS, 0);
					IllegalDetailActivity.this.startActivity(intent);
				}
			}
		});
	}
}
