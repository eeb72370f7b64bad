/*
 * Shows member events for the user's current city as an auto-advancing image banner above a
 * scrolling list, and opens a detail screen for a tapped banner page or list row. The event list
 * lives in static fields together with the city it was fetched for, so a new instance reuses it
 * unless it is empty or the city has changed. A fetch goes out through HttpTools, and its start,
 * finish and success messages return to handleMessage, which parses the reply and rebuilds both
 * the list adapter and the banner. A static scheduled executor, started in onStart and shut down
 * in onStop, posts a message every five seconds that advances the banner and its dot indicator.
 */
package com.torrero.driving.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.MemberEvent;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.ListViewForScrollView;
import com.torrero.driving.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MemberEventListActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MemberEventListActivity";
	/**
	 * Message code posted by ViewPagerTask, which handleMessage handles by moving the banner
	 * forward one page.
	 */
	private static final int MSG_BANNER = 1002;

	/**
	 * Static, so it outlives this activity. It is null after a failed parse, and both the banner
	 * and the list adapter index into it.
	 */
	public static List<MemberEvent> memberEvents;
	/** The city that memberEvents were loaded for. */
	private static String mEventsCity;

	private ViewPager mViewPager;
	/**
	 * Number of banner pages: the event count, or 1 when there are no events and a single
	 * placeholder image is shown.
	 */
	private int mSize;
	private List<ImageView> imageViews;
	private LinearLayout mPagerDotsLayout;
	/**
	 * Index of the page whose dot is highlighted. Both the page-change listener and the timer
	 * message keep it in step with the pager.
	 */
	private int mPagerPos;
	private MyProgressDialog mProgressDialog;
	private ListViewForScrollView mEventListView;

	private DisplayImageOptions options;

	/**
	 * Static and shared by all instances. onStart creates it only when it is null, and onStop
	 * shuts it down and nulls it, so each start/stop cycle gets one fresh timer.
	 */
	private static ScheduledExecutorService mScheduledService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_event_list);
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
		mProgressDialog = new MyProgressDialog(this);
		initView();
		// Fetches when nothing is cached or when the city from AppContext differs from
		// mEventsCity, which loadData records. Otherwise the cached list is shown at once.
		if (memberEvents == null || memberEvents.size() == 0
				|| !((AppContext) getApplication()).getCity().equals(mEventsCity))
			loadData();
		else {
			initViewPager();
			mEventListView.setAdapter(new EventAdapter(this));
		}

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.default_image_small)
				.showImageOnFail(R.drawable.default_image_small).build();
		setCustomTitle(R.string.title_activity_member_event);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (mScheduledService == null) {
			mScheduledService = Executors.newSingleThreadScheduledExecutor();
			// The first tick comes after 5 s, then 5 s after each run ends. The task only posts a
			// message, so the pager is changed on the handler's thread.
			mScheduledService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5,
					TimeUnit.SECONDS);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mScheduledService.shutdown();
		mScheduledService = null;
	}

	private void initView() {
		imageViews = new ArrayList<ImageView>();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		initEventList();
	}

	/**
	 * Builds one full-size ImageView per event in list order, so a banner page index equals an
	 * index into memberEvents.
	 */
	private void initViewPager() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		imageViews.clear();
		// With no events, a single placeholder page with no click listener is shown, and no dots
		// or page listener are set up.
		if (memberEvents == null || memberEvents.size() == 0) {
			mSize = 1;
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(R.drawable.default_image_large);
			iv.setLayoutParams(lp);
			imageViews.add(iv);
			mViewPager.setAdapter(new BannerAdapter());
			return;
		}
		
		mSize = memberEvents.size();
		for (int i = 0; i < mSize; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = memberEvents.get(i).logopicOrigurl;
			ImageLoader.getInstance().displayImage(url, iv);
			iv.setLayoutParams(lp);
			// Every banner image gets id 1000 so that onClick can route it. The event opened comes
			// from the pager's current item, not from the tapped view.
			iv.setId(1000);
			iv.setOnClickListener(this);
			imageViews.add(iv);
		}
		mViewPager.setAdapter(new BannerAdapter());
		mViewPager.setCurrentItem(0);

		// Dots are drawn only for two or more pages, and the first is highlighted to match
		// setCurrentItem(0).
		if (mSize > 1) {
			mPagerDotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < mSize; i++) {
				ImageView iv = new ImageView(this);
				lp.setMargins(5, 5, 5, 5);
				iv.setImageResource(R.drawable.pager_dot);
				iv.setLayoutParams(lp);
				mPagerDotsLayout.addView(iv);
			}

			((ImageView) mPagerDotsLayout.getChildAt(0))
					.setImageResource(R.drawable.pager_dot_cur);

			// On a swipe, the dot at mPagerPos is reset first, then mPagerPos moves to the new
			// page and that page's dot is highlighted.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					((ImageView) mPagerDotsLayout.getChildAt(mPagerPos))
							.setImageResource(R.drawable.pager_dot);
					mPagerPos = position;
					((ImageView) mPagerDotsLayout.getChildAt(mPagerPos))
							.setImageResource(R.drawable.pager_dot_cur);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	/**
	 * Serves the prebuilt views in imageViews by position instead of creating pages, with getCount
	 * following mSize.
	 */
	class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity test is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, and addView throws if the view is still attached,
			// so a page the pager still holds is detached before it is added again.
			if (imageViews.get(position).getParent() != null) {
				((ViewPager) imageViews.get(position).getParent())
						.removeView(imageViews.get(position));
			}
			((ViewPager) container).addView(imageViews.get(position), 0);
			return imageViews.get(position);
		}
	}

	/**
	 * Tapping a row opens the detail screen with the row position as the index, which matches the
	 * event's position in memberEvents because the adapter reads the list in order. The method
	 * then scrolls the outer ScrollView back to the top.
	 */
	private void initEventList() {
		mEventListView = (ListViewForScrollView) findViewById(R.id.events);
		mEventListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(
								MemberEventListActivity.this,
								MemberEventDetailActivity.class);
						intent.putExtra(
								MemberEventDetailActivity.EVENT_DETAIL_INDEX,
								position);
						startActivity(intent);
					}
				});
		((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.add("userId", ((AppContext) getApplication()).getCurrentUserId());
		// The province is fixed and the county is left empty, so only the city varies between
		// requests.
		params.add("province", "湖南省");
		// Recorded before the request goes out, so onCreate compares against the city last
		// requested.
		mEventsCity = ((AppContext) getApplication()).getCity();
		params.add("city", mEventsCity);
		params.add("county", "");
		HttpTools.get(
				Constants.HTTP_GET_MEMBER_ACT,
				params, mAsyncHandler);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case Constants.MSG_HTTP_START:
			mProgressDialog.show();
			break;
		case Constants.MSG_HTTP_FINISH:
			mProgressDialog.dismiss();
			break;
		case Constants.MSG_HTTP_SUCCESS:
			// parse leaves memberEvents null on any failure, so the views are rebuilt only for a
			// parsed reply. An empty activityList gives an empty list, a list with no rows and the
			// placeholder banner.
			parse(msg.obj.toString());
			if (memberEvents != null) {
				mEventListView.setAdapter(new EventAdapter(this));
				initViewPager();
			}
			break;
		case MSG_BANNER:
			// Only a multi-page banner rotates. With mSize 3, for example, the position runs 0, 1,
			// 2, then wraps from 3 back to 0, and the dot highlight moves with it.
			if (mSize > 1) {
				((ImageView) mPagerDotsLayout.getChildAt(mPagerPos))
						.setImageResource(R.drawable.pager_dot);
				mPagerPos++;
				if (mPagerPos == mSize)
					mPagerPos = 0;
				((ImageView) mPagerDotsLayout.getChildAt(mPagerPos))
						.setImageResource(R.drawable.pager_dot_cur);
				mViewPager.setCurrentItem(mPagerPos);
			}
			break;
		}
	}

	/**
	 * Maps the reply's "activityList" array to MemberEvent objects with Gson. Malformed JSON or a
	 * missing key lands in the catch, which shows a toast and clears the cache so the next
	 * onCreate fetches again.
	 */
	private void parse(String result) {
		try {
			JSONObject object = new JSONObject(result);
			Gson gson = new Gson();
			Type typeToken;
			// The anonymous TypeToken subclass keeps the generic List<MemberEvent> type, which
			// Gson needs in order to build MemberEvent elements.
			typeToken = new TypeToken<List<MemberEvent>>() {
			}.getType();
			memberEvents = gson.fromJson(object.getJSONArray("activityList")
					.toString(), typeToken);
		} catch (Exception e) {
			Log.i(TAG, "parse Exception = " + e.getMessage());
			ToastUtil.show("网络数据出错，请稍后再试");
			memberEvents = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A banner page tap uses the current pager item as the event index, since the pages are
		// built in list order.
		case 1000:
			Intent intent = new Intent(this, MemberEventDetailActivity.class);
			intent.putExtra(MemberEventDetailActivity.EVENT_DETAIL_INDEX,
					mViewPager.getCurrentItem());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Reads the static memberEvents on every call, so the list must be non-null while this adapter
	 * is attached. Each row shows the event's logopicUrl image with the placeholder options, its
	 * title and its description.
	 */
	class EventAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public EventAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return memberEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return memberEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EventHolder holder;
			// A row is inflated only when no recycled view is offered. The holder stored in the
			// view's tag avoids repeating the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_event,
						parent, false);
				holder = new EventHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.brief = (TextView) convertView.findViewById(R.id.brief);
				convertView.setTag(holder);
			} else
				holder = (EventHolder) convertView.getTag();

			MemberEvent event = memberEvents.get(position);
			ImageLoader.getInstance().displayImage(event.logopicUrl,
					holder.imageView, options);
			holder.title.setText(event.activityTitle);
			holder.brief.setText(event.activityDesc);

			return convertView;
		}

		class EventHolder {
			ImageView imageView;
			TextView title;
			TextView brief;
		}
	}

	/**
	 * Runs on the executor thread and only posts MSG_BANNER, leaving all view changes to
	 * handleMessage.
	 */
	private class ViewPagerTask implements Runnable {
		public void run() {
			mHandler.sendEmptyMessage(MSG_BANNER);
		}
	}
}
