/*
 * Base activity that the app's screens can extend. On creation it swaps the action bar content for
 * an inflated custom layout whose back button finishes the activity. It also registers the
 * activity with ExitAppUtils, removing it again in onDestroy, and locks the screen to portrait.
 * Subclasses set the title and an optional share button through that custom view, so those calls
 * need onCreate to have run first. MyHandler passes messages on to the overridable handleMessage
 * hook through a weak reference.
 */
package com.torrero.driving;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.driving.util.ExitAppUtils;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.ShareUtil;

import java.lang.ref.WeakReference;

public class BaseActivity extends ActionBarActivity {

	protected ActionBar mActionBar;

	// 异步通信公共Handler
	protected MyAsyncHttpResponseHandler mAsyncHandler;

	protected MyHandler mHandler; // 公共Handler

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Runs before registration; getSupportActionBar returns null when the theme has no action
		// bar, so the theme must provide one or initActionBar fails.
		initActionBar();
		ExitAppUtils.getInstance().addActivity(this);

		// 设置固定竖向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate, so the registry does not keep activities that
		// have been destroyed.
		ExitAppUtils.getInstance().delActivity(this);
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false); // 隐藏Logo
		mActionBar.setDisplayShowTitleEnabled(false); // 隐藏原始ActionBar标题
		View customView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar, null);
		// 返回按钮点击事件
		customView.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// MATCH_PARENT in both directions lets the custom layout fill the whole bar in place of
		// the hidden logo and title.
		mActionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	protected void setCustomTitle(int strRes) {
		// Looks up the title view inside the custom bar on each call; this works only after
		// onCreate has installed the custom view.
		TextView titleView = (TextView) mActionBar.getCustomView()
				.findViewById(R.id.title);
		titleView.setText(strRes);
	}
	
	protected void setCustomTitle(String title) {
		TextView titleView = (TextView) mActionBar.getCustomView()
				.findViewById(R.id.title);
		titleView.setText(title);
	}

	public static class MyHandler extends Handler {
		/**
		 * A weak reference, so a message still queued after the activity is destroyed does not
		 * keep it from being collected; such messages are then dropped.
		 */
		WeakReference<BaseActivity> mReference;

		public MyHandler(BaseActivity activity) {
			mReference = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseActivity activity = mReference.get();
			// Activity可能已被回收
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * @MethodName : handleMessage
	 * @Description :主线程异步处理Message
	 */
	public void handleMessage(Message msg) {

	}

	/**
	 * @MethodName : setShareButton
	 * @param isScreenShot
	 * @param view
	 * @Description : 设置分享按钮
	 */
	protected void setShareButton(final boolean isScreenShot, final View view) {
		// Reuses the he_logo view of the custom bar as the share button, swapping its image and
		// making it visible.
		ImageView shareView = (ImageView) mActionBar.getCustomView()
				.findViewById(R.id.he_logo);
		shareView.setImageResource(R.drawable.newshare);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String path = null;
				// Without a screenshot the share dialog receives a null path.
				if (isScreenShot) {
					path = ShareUtil.getScreenShot(BaseActivity.this, view);
				}
				ShareUtil.showShareDialog(BaseActivity.this, path);
			}
		});
		shareView.setVisibility(View.VISIBLE);
		// 清空地图截图
		ShareUtil.setMapImage(null);
	}
}
