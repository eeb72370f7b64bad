/*
 * Shows the title, text and picture of one member event, taken by index from the static list on
 * MemberEventListActivity. The index comes from an intent extra. Tapping the picture opens
 * ShowImageActivity with a one-item list of that picture's URL at position 0.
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
import com.torrero.driving.entity.MemberEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MemberEventDetailActivity extends BaseActivity {

	/**
	 * Intent extra key for the event's position in MemberEventListActivity.memberEvents.
	 */
	public static final String EVENT_DETAIL_INDEX = "com.example.driving.event_detail_index";

	private DisplayImageOptions options;

	private String mImgUrl;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_event_detail);
		// After the process was restarted the list is gone: back to the list screen, which loads it.
		if (MemberEventListActivity.memberEvents == null) {
			finish();
			return;
		}

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Images are cached in memory and on disc, and the default image shows when the URL is
		// empty or loading fails.
		options = builder.cacheOnDisc(true)
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.default_image_medium)
				.showImageOnFail(R.drawable.default_image_medium).build();

		initView();

		setCustomTitle(R.string.title_activity_event_detail);
	}

	private void initView() {
		// Defaults to 0. The index must be within the list, which onCreate checks is filled.
		int index = getIntent().getIntExtra(EVENT_DETAIL_INDEX, 0);
		MemberEvent event = MemberEventListActivity.memberEvents.get(index);

		TextView eventTitle = (TextView) findViewById(R.id.eventTitle);
		eventTitle.setText(event.activityTitle);

		TextView detail = (TextView) findViewById(R.id.detail);
		detail.setText(event.activityContent);

		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		ImageLoader.getInstance().displayImage(event.logopicOrigurl, imageView,
				options);
		// Kept in a field so the click listener can hand the same URL to the full-screen viewer.
		mImgUrl = event.logopicOrigurl;

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberEventDetailActivity.this,
						ShowImageActivity.class);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(mImgUrl);
				intent.putStringArrayListExtra(
						Constants.INTENT_IMAGE_PATHS, paths);
				// The path list has exactly one entry, so position 0 is the only valid start.
				intent.putExtra(Constants.INTENT_IMAGE_POS, 0);
				startActivity(intent);
			}
		});
	}
}
