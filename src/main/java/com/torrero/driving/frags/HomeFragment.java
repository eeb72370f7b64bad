/*
 * Runs the home screen: a weather block, an oil price pager that turns by itself, and the car
 * plate with a violation summary. Each of the three HTTP handlers carries a request code and
 * reports back through mHandler. handleMessage picks the parse and show step by matching that code
 * against msg.arg2. Parsed weather and oil data are written into mWeatherOilInfo, which is taken
 * from AppContext, and the show methods read from it. The violation summary is cached in
 * AppContext as well. The static refreshIllegal flag lets other screens ask for a fresh violation
 * fetch on the next onResume.
 */
package com.torrero.driving.frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.IllegalSum;
import com.torrero.driving.entity.Oil;
import com.torrero.driving.ui.IllegalResultActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.ui.SellerListActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.widget.HomeImgText;
import com.torrero.driving.widget.ListenableScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "HomeFragment";

	/**
	 * Timer tick that turns the oil price pager; it must not equal Constants.MSG_HTTP_SUCCESS, the
	 * what value handled for loaded responses.
	 */
	private static final int MSG_OIL_TEXT = 10000;

	/**
	 * Request codes given to the three response handlers; handleMessage compares them with
	 * msg.arg2 of a MSG_HTTP_SUCCESS message, so each must be distinct.
	 */
	private static final int HTTP_WEATHER_REQ = 100;
	private static final int HTTP_OIL_REQ = 101;
	private static final int HTTP_MEMBER_ILLEGAL = 3;

	/**
	 * Inflated only once; later onCreateView calls return this same view, so the timer, listeners
	 * and pager set up in initView are not built twice.
	 */
	private View mFragmentView;

	private ViewPager mOilPager;
	private Timer mTimer;
	private ImageView mLogoImage;
	private RelativeLayout mFirstPageLayout;
	private HomeImgText mPlateText;
	private HomeImgText mIllegalText;
	private ListenableScrollView mScrollView;

	private AppContext mAppContext;
	private MyAsyncHttpResponseHandler mWeatherHandler;
	private MyAsyncHttpResponseHandler mOilHandler;
	private MyAsyncHttpResponseHandler mMemberIllegalHandler;

	/**
	 * Fetched from AppContext in onCreate; parseWeather and parseOil write into it, and
	 * showWeather, showOil and OilAdapter read from it.
	 */
	private WeatherOilInfo mWeatherOilInfo;

	/**
	 * 是否需刷新首页违章结果，由其他页面改变
	 */
	public static boolean refreshIllegal = false;

	public HomeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString("param1");
			mParam2 = getArguments().getString("param2");
		}
		// The handler must exist before the three response handlers below, because each one is
		// built with it.
		mHandler = new MyHandler(this);

		mAppContext = (AppContext) getActivity().getApplication();
		mWeatherHandler = new MyAsyncHttpResponseHandler(mHandler, HTTP_WEATHER_REQ);
		mOilHandler = new MyAsyncHttpResponseHandler(mHandler, HTTP_OIL_REQ);
		mMemberIllegalHandler = new MyAsyncHttpResponseHandler(mHandler, HTTP_MEMBER_ILLEGAL);
		// Registered once per fragment instance, until onDestroy; each location-change broadcast
		// refetches weather and oil for the city held in mAppContext.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
				new IntentFilter(Constants.BC_LOCATION_CHANGED));

		mWeatherOilInfo = mAppContext.getWeatherOilInfo();
	}

	/**
	 * Any location change refetches both weather and oil; the results come back through
	 * handleMessage.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.BC_LOCATION_CHANGED)) {
				loadWeatherAndOil();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
			initView(mFragmentView, savedInstanceState);
			// The car logo is shown only when a member is held; with no member, the logo view
			// keeps its layout default.
			if (mAppContext.getMember() != null)
				ImageLoader.getInstance().displayImage(mAppContext.getMember().carlogoUrl, mLogoImage);// 显示车标
			// Uses the cached violation summary if AppContext has one, otherwise starts a request.
			setMemberInfo();

			// 创建视图时已自动加载一次违章结果，所以之前其它页面的改变不需要再次刷新
			refreshIllegal = false;
		}
		return mFragmentView;
	}

	private void initView(View v, Bundle savedInstanceState) {
		mScrollView = (ListenableScrollView) v.findViewById(R.id.scroll_view);
		mFirstPageLayout = (RelativeLayout) v.findViewById(R.id.layoutFirstPage);
		mPlateText = (HomeImgText) v.findViewById(R.id.plate);
		mIllegalText = (HomeImgText) v.findViewById(R.id.illegal);
		mOilPager = (ViewPager) v.findViewById(R.id.oilPager);

		mPlateText.setImageVisibility(View.GONE);
		mLogoImage = (ImageView) v.findViewById(R.id.logo);
		mIllegalText.setOnClickListener(this);
		v.findViewById(R.id.member).setOnClickListener(this);
		v.findViewById(R.id.route).setOnClickListener(this);
		v.findViewById(R.id.memberActivity).setOnClickListener(this);

		// Shows whatever weather and oil data are already held, so the page is filled before any
		// broadcast causes a refetch.
		showWeather();
		showOil();
		mPlateText.setText("车牌: " + mAppContext.getPlateNumber());

		// Fires every 5 s after a 5 s delay, until onDestroy; the task only posts MSG_OIL_TEXT, so
		// the pager is touched on the handler's thread, not the timer thread.
		mTimer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_OIL_TEXT);
			}
		};
		mTimer.schedule(task, 5 * 1000, 5 * 1000);
	}

	/**
	 * 获取天气,油价
	 */
	private void loadWeatherAndOil() {
		// Both requests share one params object: weather gets the city plus today's date as eight
		// digits (year, month, day), then the date is removed and an empty oilType is added before
		// the oil request.
		RequestParams params = new RequestParams();
		params.add("cityName", mAppContext.getCity());
		Time time = new Time();
		time.setToNow();
		params.add("queryDate", time.format("%Y%m%d"));

		HttpTools.get(Constants.HTTP_GET_WEATHER, params, mWeatherHandler);

		params.remove("queryDate");
		params.add("oilType", "");

		HttpTools.get(Constants.HTTP_GET_OIL, params, mOilHandler);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Only successful responses are handled here; any other what value, apart from the timer
		// tick, falls through without effect.
		switch (msg.what) {
		case Constants.MSG_HTTP_SUCCESS:
			// Each success message is routed by its request code to one parse-then-show pair, so a
			// response only refreshes its own part of the screen.
			if (msg.arg2 == HTTP_WEATHER_REQ) {
				parseWeather(msg.obj.toString());
				showWeather();
			} else if (msg.arg2 == HTTP_OIL_REQ) {
				parseOil(msg.obj.toString());
				showOil();
			} else if (msg.arg2 == HTTP_MEMBER_ILLEGAL)
				showSumInfo(msg.obj.toString());
			break;
		case MSG_OIL_TEXT:
			// Advances one page per tick and wraps after the last price: with four, index 3 becomes
			// 4, which resets to 0.
			int currentItem = mOilPager.getCurrentItem() + 1;
			currentItem = mWeatherOilInfo.oils == null || currentItem >= mWeatherOilInfo.oils.size() ? 0 : currentItem;
			mOilPager.setCurrentItem(currentItem, true);
			break;
		}
	}

	/**
	 * 解析天气
	 * 
	 * @param result
	 */
	private void parseWeather(String result) {
		// The three fields are written one after another; if a later key is missing, getString
		// throws and the fields already assigned keep their new values.
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("weatherInfo")) {
				mWeatherOilInfo.weatherId = object.getString("picSeqno");
				mWeatherOilInfo.weatherTemp = object.getString("tempC");
				mWeatherOilInfo.weatherUrl = object.getString("picUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示天气
	 */
	private void showWeather() {
		// Missing data falls back to the defaults of WeatherOilInfo, "?" for temperature and a
		// default image URL; the city label always comes from AppContext.
		TextView text = (TextView) mFirstPageLayout.findViewById(R.id.weatherDeg);
		text.setText(mWeatherOilInfo.getWeatherInfo());
		ImageView imgView = (ImageView) mFirstPageLayout.findViewById(R.id.weatherImg);
		ImageLoader.getInstance().displayImage(mWeatherOilInfo.getWeatherUrl(), imgView);
		text = (TextView) mFirstPageLayout.findViewById(R.id.weatherLoc);
		text.setText(mAppContext.getCity());
	}

	/**
	 * 解析油价
	 * 
	 * @param result
	 */
	private void parseOil(String result) {
		// A successful parse replaces the whole price list; on any exception only a log entry is
		// made and the earlier list stays.
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("oilPriceList")) {
				Gson gson = new Gson();
				Type typeToken = new TypeToken<List<Oil>>() {
				}.getType();
				mWeatherOilInfo.oils = gson.fromJson(object.getJSONArray("oilPriceList").toString(), typeToken);
			}
		} catch (Exception e) {
			Log.i(TAG, "parseOil Exception = " + e.getMessage());
		}
	}

	/**
	 * 显示油价
	 */
	private void showOil() {
		// A fresh adapter is set on every call, so pages are rebuilt from the current list; with
		// no list the pager keeps whatever adapter it had.
		if (mWeatherOilInfo.oils != null) {
			OilAdapter adapter = new OilAdapter(getActivity());
			mOilPager.setAdapter(adapter);
		}
	}

	/**
	 * 显示违章信息
	 * 
	 */
	private void setMemberInfo() {
		// A null summary means none is cached, either never loaded or cleared after a failed
		// parse.
		IllegalSum sum = mAppContext.getIllegalSum();
		if (sum != null)
			showSumInfo(sum);
		else {
			loadSumData();
		}

	}

	private void showSumInfo(IllegalSum sum) {
		mPlateText.setText("车牌: " + sum.getPlateNumber());
		mIllegalText.setText("违章: " + sum.violationCount + "条 罚款: " + sum.fineMoney + "元 扣分: " + sum.totalScore + "分");
	}

	/**
	 * 获取违章积分等信息
	 */
	private void loadSumData() {
		RequestParams params = new RequestParams();
		params.add("userId", mAppContext.getCurrentUserId());

		HttpTools.get(Constants.HTTP_GET_VIOLATION, params, mMemberIllegalHandler);
	}

	/**
	 * 显示返回的积分状态
	 * 
	 * @param result
	 */
	private void showSumInfo(String result) {
		// On success the summary is cached in AppContext and shown; on failure the cache is
		// cleared, so the next setMemberInfo fetches it again.
		try {
			Gson gson = new Gson();
			IllegalSum sum = gson.fromJson(result, IllegalSum.class);
			mAppContext.setIllegalSum(sum);
			showSumInfo(sum);
		} catch (Exception e) {
			Log.i(TAG, "showSumInfo Exception = " + e.getMessage());
			mAppContext.setIllegalSum(null);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate and the timer started in initView; without the
		// cancel, the timer would keep posting ticks to this fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		if (mTimer != null)
			mTimer.cancel();
	}

	@Override
	public void onDestroyView() {
		// onCreateView hands back the same cached view, so it is detached from its old parent
		// here; re-adding a view that still has a parent throws.
		super.onDestroyView();
		((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment HomeFragment.
	 */
	public static HomeFragment newInstance(String param1, String param2) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the text to a bare label, then refetches; the reply comes back through
		// handleMessage as an HTTP_MEMBER_ILLEGAL success.
		if (HomeFragment.refreshIllegal && mAppContext != null) {
			mPlateText.setText("车牌: " + mAppContext.getPlateNumber());
			mIllegalText.setText("违章：");
			loadSumData();
			HomeFragment.refreshIllegal = false;
		}
	}

	@Override
	public void onClick(View v) {
		// The route and member tabs cast the host to MainActivity and switch its pages 1 and 2, so
		// this fragment must be hosted there.
		switch (v.getId()) {
		case R.id.illegal:
			getActivity().startActivity(new Intent(getActivity(), IllegalResultActivity.class));
			break;
		case R.id.member:
			getActivity().startActivity(new Intent(getActivity(), SellerListActivity.class));
			break;
		case R.id.route:
			((MainActivity) getActivity()).setCurrentItem(1);
			break;
		case R.id.memberActivity:
			((MainActivity) getActivity()).setCurrentItem(2);
			break;
		}
	}

	/**
	 * One page per oil price, each showing its type and price; getCount reads the shared list, so
	 * it must not be null while this adapter is set.
	 */
	class OilAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private List<View> mPages;

		/**
		 * @param context
		 */
		public OilAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mWeatherOilInfo.oils.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the pager but stays in mPages, so the same view is added
			// again when that position comes back.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// Pages are cached by index: with three cached views, position 2 reuses mPages.get(2),
			// while position 3 inflates a new page and appends it.
			if (mPages != null && mPages.size() >= position + 1) {
				view = mPages.get(position);
				container.addView(view);
			} else {
				if (mPages == null)
					mPages = new ArrayList<View>();

				view = inflater.inflate(R.layout.group_oil_text, container, false);// 油品价格
				Oil oil = mWeatherOilInfo.oils.get(position);
				TextView textView = (TextView) view.findViewById(R.id.oilType);
				textView.setText(oil.getOilType());
				textView = (TextView) view.findViewById(R.id.oilPrice);
				textView.setText(oil.oilPrice);
				mPages.add(view);
				container.addView(view);
			}
			return view;
		}

	}

	/**
	 * Holds the last weather and oil results; each getter supplies a default when its field is
	 * unset.
	 */
	public static class WeatherOilInfo {
		String weatherId, weatherTemp, weatherUrl;
		List<Oil> oils;

		public String getWeatherInfo() {
			// A temperature of "25" is shown as "25°", and an unset one as "?".
			return weatherTemp == null ? "?" : weatherTemp + "°";
		}

		public int getWeatherId() {
			// Defaults to 1 when unset; a non-numeric id makes Integer.valueOf throw
			// NumberFormatException.
			return weatherId == null ? 1 : Integer.valueOf(weatherId);
		}

		public String getWeatherUrl() {
			// A null or empty URL falls back to a fixed image under Constants.HTTP_UPLOAD.
			return weatherUrl == null || weatherUrl.length() == 0 ? Constants.HTTP_UPLOAD + "weather/01.png"
					: weatherUrl;
		}

	}

}
