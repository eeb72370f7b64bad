/*
 * Shows the first-run guide with the action bar hidden. The enter button opens LoginActivity and
 * finishes the guide, so Back does not return to it.
 */
package com.torrero.driving.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;

/**
 * 首次打开的引导页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mActionBar.hide();
		findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
