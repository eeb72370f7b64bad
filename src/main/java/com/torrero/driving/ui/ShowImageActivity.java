/*
 * A full-screen pager of images. Their paths or URLs come from the INTENT_IMAGE_PATHS list extra,
 * and it opens at the INTENT_IMAGE_POS page, or 0 by default. Each page is a new ImageView that
 * Universal Image Loader fills asynchronously, caching in memory and on disc; a missing or failed
 * image shows default_image_large. ImageAdapter reads the mPaths and options fields set in
 * onCreate, so both are assigned before setAdapter.
 */
package com.torrero.driving.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;

import java.util.List;

/**
 * Shows the pictures of the image_path extra, one a page, opened at image_pos.
 */
public class ShowImageActivity extends BaseActivity {

	private List<String> mPaths;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		setCustomTitle(R.string.title_activity_show_image);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.default_image_large)
				.showImageOnFail(R.drawable.default_image_large).build();
		// Null when the extra is absent; getCount then reports 0, and no page is ever built.
		mPaths = getIntent().getStringArrayListExtra(Constants.INTENT_IMAGE_PATHS);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ImageAdapter());
		// Called after setAdapter, because the pager needs its adapter before it can move to a
		// page.
		viewPager.setCurrentItem(getIntent().getIntExtra(Constants.INTENT_IMAGE_POS, 0));
	}

	class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPaths == null ? 0 : mPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, so a plain identity check matches
			// view to page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(mPaths.get(position), iv, options);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem added, so the container holds only the
			// pages the pager keeps alive.
			container.removeView((View) object);
		}
	}
}
