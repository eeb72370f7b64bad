/*
 * Hosts the app's four main tabs and finds the user's city for the rest of the app. A radio group
 * drives a swipe-locked pager: each tab change pauses the page being left, resumes the new one,
 * and swaps the action-bar title and buttons. Location comes from two providers, stopped after the
 * first usable fix or a 12-second timeout, or replaced by a city the user picks. Each of these
 * paths stores the city in the shared AppContext, shows it in the action bar and sends a
 * BC_LOCATION_CHANGED local broadcast. A handler message also drives the two-press back-to-exit.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.City;
import com.torrero.driving.entity.Province;
import com.torrero.driving.frags.HomeFragment;
import com.torrero.driving.frags.MemberFragment;
import com.torrero.driving.frags.PersonalFragment;
import com.torrero.driving.frags.RouteFragment;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.ExitAppUtils;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.UntouchableViewPager;
import com.umeng.update.UmengUpdateAgent;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends BaseActivity implements AMapLocationListener {

	private static final String TAG = "MainActivity";

	/**
	 * Application-wide state holding position, city and the user and guest records saved on exit.
	 */
	private AppContext mAppContext;

	private UntouchableViewPager mContentLayout;
	private RadioGroup mRadioGroup;

	/**
	 * Non-null only while location updates are requested; removeLocationListener resets it, and
	 * onResume reads null as "not listening".
	 */
	private LocationManagerProxy locationManager;

	private List<Fragment> fragmentList;
	/**
	 * Pager index 0–3 of the selected tab, as chosen in the radio group listener.
	 */
	private int mCurrentItem;

	/**
	 * Back releases counted since the last reset; the MSG_GLOBAL_EXIT_COUNT message sets it back
	 * to 0.
	 */
	private int mBackKeyCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mAppContext = (AppContext) getApplication();

		fragmentList = new ArrayList<Fragment>();

		// The handler has to exist before initLocation, which queues the GPS timeout on it.
		mHandler = new MyHandler(this);

		mActionBar.getCustomView().findViewById(R.id.back)
				.setVisibility(View.GONE);
		mActionBar.getCustomView().findViewById(R.id.city)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						chooseCity();
					}
				});

		// initView comes first because it checks the home tab, which sets the action-bar title and
		// buttons.
		initView();
		initLocation();

		UmengUpdateAgent.update(this);

	}

	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		mContentLayout = (UntouchableViewPager) findViewById(R.id.content);

		// Pager position equals list index, so this order must match getIndex and setCurrentItem
		// below.
		fragmentList.add(0, new HomeFragment());
		fragmentList.add(1, new RouteFragment());
		fragmentList.add(2, new MemberFragment());
		fragmentList.add(3, new PersonalFragment());

		FragmentManager fragmentManager = getSupportFragmentManager();
		mContentLayout.setAdapter(new MainPageAdapter(fragmentManager));
		// A limit of 3 with four pages keeps every fragment alive, so switching tabs never
		// rebuilds one.
		mContentLayout.setOffscreenPageLimit(3);

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				int curItem = mContentLayout.getCurrentItem();
				// Pager pages are not paused or resumed on a swap, so the fragments' own onPause
				// and onResume are called here to mark which tab is visible. On the first check
				// both indexes are 0.
				fragmentList.get(curItem).onPause();
				mCurrentItem = getIndex(id);
				mContentLayout.setCurrentItem(mCurrentItem, true);
				fragmentList.get(mCurrentItem).onResume();

				setFragTitle(id);
			}

			private int getIndex(int id) {
				switch (id) {
				case R.id.rb_route:
					return 1;
				case R.id.rb_member:
					return 2;
				case R.id.rb_personal:
					return 3;
				case R.id.rb_home:
				default:
					return 0;
				}
			}
		});

		// Checking the button fires the listener above, so the home page gets its resume call and
		// title through the same path as a tap.
		mRadioGroup.check(R.id.rb_home);
	}

	private void initLocation() {
		locationManager = LocationManagerProxy.getInstance(MainActivity.this);
		// Asks both providers for updates at most every 2000 ms or 10 m of movement; whichever
		// gives a usable fix first ends listening.
		locationManager.requestLocationData("gps",
				2000, 10, this);
		locationManager.requestLocationData("lbs",
				2000, 10, this);
		// After 12 seconds, MSG_GPS_TIME_OUT stops listening even if no fix arrived and falls back to
		// the stored city.
		Message msg = new Message();
		msg.what = Constants.MSG_GPS_TIME_OUT;
		mHandler.sendMessageDelayed(msg, 12000);
	}

	/**
	 * Lets fragments switch tabs by position; it checks the matching button, so the radio listener
	 * does the page swap. Unknown positions fall back to home.
	 */
	public void setCurrentItem(int position) {
		int id;
		switch (position) {
		case 1:
			id = R.id.rb_route;
			break;
		case 2:
			id = R.id.rb_member;
			break;
		case 3:
			id = R.id.rb_personal;
			break;
		case 0:
		default:
			id = R.id.rb_home;
		}
		mRadioGroup.check(id);
	}

	// 切换title
	private void setFragTitle(int index) {
		switch (index) {
		case R.id.rb_route:
		case 1:
			setCustomTitle("违章高发");
			showActionButton(1);
			break;
		case R.id.rb_member:
		case 2:
			setCustomTitle("会员服务");
			showActionButton(2);
			break;
		case R.id.rb_personal:
		case 3:
			setCustomTitle("个人中心");
			showActionButton(3);
			break;
		case R.id.rb_home:
		case 0:
			setCustomTitle("车行指南");
			showActionButton(0);
			break;
		default:
			break;
		}
	}

	// 0:首页1：违章高发2：会员服务3：个人中心
	private void showActionButton(int index) {
		// Only the home tab (0) shows the city picker and logo; the route and submit buttons stay
		// hidden on every tab.
		View view = mActionBar.getCustomView();
		switch (index) {
		case 0:
			view.findViewById(R.id.city).setVisibility(View.VISIBLE);
			view.findViewById(R.id.route).setVisibility(View.GONE);
			view.findViewById(R.id.submit).setVisibility(View.GONE);
			view.findViewById(R.id.he_logo).setVisibility(View.VISIBLE);
			break;
		case 1:
			view.findViewById(R.id.city).setVisibility(View.GONE);
			view.findViewById(R.id.route).setVisibility(View.GONE);
			view.findViewById(R.id.submit).setVisibility(View.GONE);
			view.findViewById(R.id.he_logo).setVisibility(View.GONE);
			break;
		case 2:
			view.findViewById(R.id.city).setVisibility(View.GONE);
			view.findViewById(R.id.route).setVisibility(View.GONE);
			view.findViewById(R.id.submit).setVisibility(View.GONE);
			view.findViewById(R.id.he_logo).setVisibility(View.GONE);
			break;
		case 3:
			view.findViewById(R.id.city).setVisibility(View.GONE);
			view.findViewById(R.id.route).setVisibility(View.GONE);
			view.findViewById(R.id.submit).setVisibility(View.GONE);
			view.findViewById(R.id.he_logo).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * Serves pages straight from fragmentList, so the count is always the four tabs added in
	 * initView.
	 */
	class MainPageAdapter extends FragmentPagerAdapter {

		public MainPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * Picks the listener-removal call by platform level, because the method name changed at API 16
	 * and the older one is deprecated after that.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (Build.VERSION.SDK_INT < 16) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Counting happens on key release. The first press shows a hint and queues MSG_GLOBAL_EXIT_COUNT,
		// which resets the count after 2 seconds. A second press inside that window saves user and
		// guest state and exits. The default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_DOWN) {
			mBackKeyCount++;
			if (mBackKeyCount == 1) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				Message msg = new Message();
				msg.what = Constants.MSG_GLOBAL_EXIT_COUNT;
				mHandler.sendMessageDelayed(msg, 2000);
			} else {
				mAppContext.saveUser();
				mAppContext.saveGuest();
				ExitAppUtils.getInstance().exit();
			}
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Base handling runs first; only the exit-count reset and the GPS timeout are handled
		// here.
		super.handleMessage(msg);
		switch (msg.what) {
		case Constants.MSG_GLOBAL_EXIT_COUNT:
			mBackKeyCount = 0;
			break;
		case Constants.MSG_GPS_TIME_OUT: {
			// Stops listening whether or not a fix came. The timeout is never cancelled, so after
			// a successful fix it still runs and sends the broadcast again.
			removeLocationListener();
			if (!mAppContext.isLocationCatched()) {
				TextView textView = (TextView) mActionBar.getCustomView()
						.findViewById(R.id.city);
				textView.setText(mAppContext.getCity());
			}
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent(Constants.BC_LOCATION_CHANGED));
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Listening stops whenever the screen leaves the foreground; onResume starts it again if
		// no position was stored.
		removeLocationListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts location only when no fix was ever stored and nothing is listening, which also
		// queues a fresh 12-second timeout.
		if (mAppContext.getMyPosition() == null && locationManager == null) {
			initLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeLocationListener();
	}

	/**
	 * Callbacks required by the listener interface; only the AMapLocation variant below does any
	 * work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix without coordinates, or one reporting exactly 0, is ignored and listening goes on
		// until a real fix or the timeout.
		if (location == null || location.getLatitude() == 0
				|| location.getLongitude() == 0) {
			return;
		}
		Double geoLat = location.getLatitude();
		Double geoLng = location.getLongitude();

		mAppContext.setMyPosition(new LatLonPoint(geoLat, geoLng));

		// Uses the provider's city name when given; otherwise the nearest city from the bundled
		// list is looked up by coordinates.
		if (location.getCity() != null && location.getCity().length() != 0) {
			mAppContext.setCity(location.getCity());
			TextView textView = (TextView) mActionBar.getCustomView()
					.findViewById(R.id.city);
			textView.setText(location.getCity());
		} else {
			parseLocation(geoLat, geoLng);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Constants.BC_LOCATION_CHANGED));

		// One usable fix is enough; later movement is not tracked.
		removeLocationListener();
	}

	private void removeLocationListener() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		// Cleared even if it was already null, so callers can run this any number of times.
		locationManager = null;
	}

	/**
	 * Finds the configured city closest to the given point and stores and shows its name. The
	 * asset holds a JSON array of provinces, each with child cities that have coordinates. Any
	 * read or parse error is logged and a failure toast is shown, leaving the city unchanged.
	 */
	private void parseLocation(double lat, double lng) {
		try {
			InputStream inStream = this.getAssets().open("cfg_city.json");
			byte[] buffer = new byte[inStream.available()];
			inStream.read(buffer);
			inStream.close();
			Gson gson = new Gson();
			Type type = new TypeToken<List<Province>>() {
			}.getType();// 城市

			List<Province> districts = gson.fromJson(
					EncodingUtils.getString(buffer, "UTF-8"), type);

			String cityName = "";
			// Start threshold in metres: a city is chosen only if it is under 100 km away. With
			// cities at 35 km and 80 km, the 35 km one wins; if every city is 100 km or more away,
			// cityName stays empty.
			int dis = 100000;
			int pNum = districts.size();
			for (int i = 0; i < pNum; i++) {
				Province p = districts.get(i);
				int cNum = p.children.size();
				for (int j = 0; j < cNum; j++) {
					City c = p.children.get(j);

					// Straight-line distance in metres, cut to a whole number before comparing.
					int distance = (int) AMapUtils.calculateLineDistance(
							new LatLng(lat, lng), new LatLng(c.latitude,
									c.longitude));
					if (distance < dis) {
						dis = distance;
						cityName = c.name;
					}
				}
			}

			// No city was close enough: the stored city is cleared and the label emptied.
			if (cityName.equals("")) {
				mAppContext.setCity(null);
				TextView textView = (TextView) mActionBar.getCustomView()
						.findViewById(R.id.city);
				textView.setText("");
				return;
			} else {
				mAppContext.setCity(cityName);
				TextView textView = (TextView) mActionBar.getCustomView()
						.findViewById(R.id.city);
				textView.setText(mAppContext.getCity());
			}

		} catch (Exception e) {
			Log.i(TAG, "parseLocation Exception = " + e.getMessage());
			ToastUtil.show("定位失败");
		}
	}

	private void chooseCity() {
		Intent intent = new Intent(this, ChooseCityActivity.class);
		// The request code is not checked in onActivityResult, which handles any result.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing; on success the result intent must carry the "cityName"
		// extra, which becomes the stored and shown city.
		if (resultCode == RESULT_OK) {
			String cityName = data.getStringExtra("cityName");
			mAppContext.setCity(cityName);
			TextView textView = (TextView) mActionBar.getCustomView()
					.findViewById(R.id.city);
			textView.setText(mAppContext.getCity());
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent(Constants.BC_LOCATION_CHANGED));
		}
	}
}
