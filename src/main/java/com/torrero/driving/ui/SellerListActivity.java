/*
 * Shows sellers fetched from the server, filtered by a city and county picked from a two-level
 * list read from the area.json asset and ordered by a chosen sort mode. onCreate wires the views,
 * loads the area list and requests sellers unless the static list already holds some. Each filter
 * or sort change calls loadSellers, and a successful response reaches handleMessage, whose parse
 * step replaces the static sellers list and attaches a fresh SellerAdapter. The chosen city,
 * county and sort mode live in static fields, so they carry over to later instances of this
 * screen. Index 0 in either list means no filter at that level.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.Area;
import com.torrero.driving.entity.Seller;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SellerListActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SellerListActivity";

	private ListView mSellerListView;
	private LinearLayout mFilterLayout;
	private LinearLayout mSortLayout;
	private RadioGroup mSortGroup;
	private TextView mAll, mArea, mSort;
	/**
	 * Parsed from area.json and indexed by cityPos; each entry's children array is indexed by
	 * countyPos.
	 */
	private List<Area> mCities;
	private ListView mCountyListView;
	private CityAdapter mCityAdapter;
	private CountyAdapter mCountyAdapter;

	/**
	 * Shared by every instance; SellerAdapter reads it on each call, so it must be non-null before
	 * a SellerAdapter is attached.
	 */
	public static List<Seller> sellers;

	private DisplayImageOptions options;
	private MyProgressDialog mProgressDialog;
	private static int sortType; // 排序方式，0：默认排序，1：距离排序

	private static int cityPos; //登录用户的所在城市的列表索引
	/**
	 * -1 means the user's area has not been located yet in this process; initCurLocation replaces
	 * it once, and being static it then persists.
	 */
	private static int countyPos = -1; //登录用户的所在区县的列表索引

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_list);
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
		mProgressDialog = new MyProgressDialog(this);
		initView();

		// Must run before loadSellers, because getCity and getCounty index mCities with the
		// positions it restores or locates.
		loadAreaInfo();

		// A non-empty list left by an earlier visit is shown without a new request; it was fetched
		// with the same static filter and sort values.
		if(sellers == null || sellers.size() == 0){
			loadSellers();
		}else{
			mSellerListView.setAdapter(new SellerAdapter(this));
		}

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.default_image_small).showImageOnFail(R.drawable.default_image_small).build();

		setCustomTitle(R.string.title_activity_seller_list);
	}

	private void initView(){

		mSellerListView = (ListView) findViewById(R.id.listView);
		mFilterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		mSortLayout = (LinearLayout) findViewById(R.id.sortLayout);
		mSortGroup = (RadioGroup) findViewById(R.id.sortGroup);

		mAll = (TextView) findViewById(R.id.all);
		mArea = (TextView) findViewById(R.id.area);
		mSort = (TextView) findViewById(R.id.sort);

		mAll.setOnClickListener(this);
		mArea.setOnClickListener(this);
		mSort.setOnClickListener(this);

		mSellerListView = (ListView) findViewById(R.id.listView);
		mSellerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is passed, which matches the seller's index in the static
				// sellers list this adapter draws from.
				Intent intent = new Intent(SellerListActivity.this, SellerIntroActivity.class);
				intent.putExtra(SellerIntroActivity.SELLER_INDEX, position);
				startActivity(intent);
			}
		});

		mCountyListView = (ListView) findViewById(R.id.countyList);
		mCountyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				countyPos = position;
				// City 0 is the province entry, so its first county is labelled as the whole
				// province; otherwise, e.g. cityPos 2 and countyPos 3, the label is the third
				// city's children[3].
				if(countyPos == 0 && cityPos == 0){
					mArea.setText("全省");
				}else{
					mArea.setText(mCities.get(cityPos).children[countyPos]);
				}
				mCountyAdapter.notifyDataSetChanged();
				loadSellers();
				// Passing VISIBLE makes the helper hide the filter panel once a county is chosen.
				setFilterLayoutVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.rb1).setOnClickListener(this);
		findViewById(R.id.rb2).setOnClickListener(this);
	}

	private void loadAreaInfo(){
		try{

			// The whole asset is read in one call into a buffer sized by available(), decoded as
			// UTF-8 and mapped by Gson onto a list of Area.
			InputStream inStream = getAssets().open("area.json");
			byte[] buffer = new byte[inStream.available()];
			inStream.read(buffer);
			inStream.close();
			Gson gson = new Gson();
			Type type = new TypeToken<List<Area>>() {}.getType();
			String cities  = EncodingUtils.getString(buffer, "UTF-8");
			mCities = gson.fromJson(cities, type);
			// Needs mCities set here and mCountyListView from initView.
			initCurLocation();

			ListView cityListView = (ListView) findViewById(R.id.cityList);
			mCityAdapter = new CityAdapter();
			cityListView.setAdapter(mCityAdapter);
			cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cityPos = position;
					// The county index belonged to the last city: back to the new city's first entry.
					countyPos = 0;
					mCityAdapter.notifyDataSetChanged();
					// Picking a city only swaps the county list; nothing reloads until a county is
					// picked.
					mCountyAdapter = new CountyAdapter(SellerListActivity.this, R.layout.list_item_county, mCities.get(position).children);
					mCountyListView.setAdapter(mCountyAdapter);
				}
			});

		}catch(Exception e){
			// Any failure is only logged, and the city list is then left without an adapter or
			// click handler.
			Log.i(TAG, "loadAreaInfo Exception = " + e.getMessage());
		}

		// Outside the try, so the sort radio and label are restored from the static sortType even
		// if the area load failed; check() does not fire the rb1 or rb2 click listeners, so no
		// request is sent.
		if(sortType == 0){
			mSortGroup.check(R.id.rb1);
			mSort.setText("默认排序");
		}else{
			mSortGroup.check(R.id.rb2);
			mSort.setText("距离排序");
		}
	}

	/**  
	 * 为所在区县定位 
	 */
	private void initCurLocation(){
		// Later instances skip the search and only rebuild the label and county list from the
		// static positions.
		if(countyPos == -1) {
			int size = mCities.size();
			// Only the first two characters are compared, so names that differ after them still
			// match.
			String curCity = ((AppContext) getApplication()).getCity().substring(0, 2);
			for(int i = 0; i < size; i++){
				String tmpCity = mCities.get(i).name.substring(0, 2);
				if(tmpCity.equals(curCity)){
					cityPos = i;
					break;
				}
			}
			// A city outside the list keeps cityPos 0, the whole province.
			countyPos = 0;
		}
		// With countyPos 0 the label is the chosen city's first child entry.
		mArea.setText(mCities.get(cityPos).children[countyPos]);
		mCountyAdapter = new CountyAdapter(SellerListActivity.this, R.layout.list_item_county, mCities.get(cityPos).children);
		mCountyListView.setAdapter(mCountyAdapter);
	}

	/**
	 * Sends the static sort mode and current area; index 0 sends an empty city or county, and an
	 * unknown position sends empty coordinates.
	 */
	private void loadSellers(){
		RequestParams params = new RequestParams();
		params.add("userId",  ((AppContext) getApplication()).getCurrentUserId());
		params.add("sortType", "" + sortType);
		params.add("province", "湖南省");
		params.add("city", getCity());
		params.add("county", getCounty());
		LatLonPoint latLonPoint = ((AppContext) getApplication()).getMyPosition();
		if(latLonPoint == null){
			params.add("coordX", "");
			params.add("coordY", "");
		}else{
			// coordX carries longitude and coordY latitude.
			params.add("coordX", latLonPoint.getLongitude() + "");
			params.add("coordY", latLonPoint.getLatitude() + "");
		}
		HttpTools.get(Constants.HTTP_GET_VENDOR, params, mAsyncHandler);
	}

	/**
	 * Returns an empty string for the whole province (0) or an unlocated user (-1), otherwise the
	 * city's name, e.g. cityPos 3 sends mCities.get(3).name.
	 */
	private String getCity(){
		if(cityPos == -1 || cityPos == 0){
			return "";
		}else{
			return mCities.get(cityPos).name;
		}
	}

	/**
	 * Reads the county from the currently selected city's children, so it relies on countyPos
	 * having been reset whenever cityPos changed.
	 */
	private String getCounty(){
		if(countyPos == -1 || countyPos == 0){
			return "";
		}else{
			return mCities.get(cityPos).children[countyPos];
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.all:
			// Resets to the whole province and replaces the county list with a single entry, so
			// countyPos 0 highlights it.
			cityPos = 0;
			countyPos = 0;
			mArea.setText("全省");
			mCityAdapter.notifyDataSetChanged();
			String[] content = {"全省"};
			mCountyAdapter = new CountyAdapter(this, R.layout.list_item_county, content);
			mCountyListView.setAdapter(mCountyAdapter);
			loadSellers();
			break;
		case R.id.area:
			// Passes the filter panel's own visibility to toggle it, and VISIBLE to the sort
			// helper so the sort panel always closes; the sort case mirrors this.
			setFilterLayoutVisibility(mFilterLayout.getVisibility());
			setSortLayoutVisibility(View.VISIBLE);
			break;
		case R.id.sort:
			setSortLayoutVisibility(mSortLayout.getVisibility());
			setFilterLayoutVisibility(View.VISIBLE);
			break;

		case R.id.rb1:
			// Sets the static sort mode, refetches with it and closes the sort panel.
			sortType = 0;
			mSort.setText("默认排序");
			loadSellers();
			setSortLayoutVisibility(View.VISIBLE);
			break;
		case R.id.rb2:
			sortType = 1;
			mSort.setText("距离排序");
			loadSellers();
			setSortLayoutVisibility(View.VISIBLE);
			break;
		}

	}

	// Takes the layout's current visibility: shows it when gone, hides it otherwise
	private void setFilterLayoutVisibility(int visibility){
		if(visibility == View.GONE){
			mFilterLayout.setVisibility(View.VISIBLE);
			mArea.setBackgroundResource(R.drawable.btn_arrow_up);
		}else{
			mFilterLayout.setVisibility(View.GONE);
			mArea.setBackgroundResource(R.drawable.btn_arrow_down);
		}
	}

	/**
	 * Same toggle rule as setFilterLayoutVisibility, applied to the sort panel and its arrow.
	 */
	private void setSortLayoutVisibility(int visibility){
		if(visibility == View.GONE){
			mSortLayout.setVisibility(View.VISIBLE);
			mSort.setBackgroundResource(R.drawable.btn_arrow_up);
		}else{
			mSortLayout.setVisibility(View.GONE);
			mSort.setBackgroundResource(R.drawable.btn_arrow_down);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// MSG_HTTP_START and MSG_HTTP_FINISH bracket the request with the progress dialog;
		// MSG_HTTP_SUCCESS carries the response body as msg.obj.
		case Constants.MSG_HTTP_START:
			mProgressDialog.show();
			break;

		case Constants.MSG_HTTP_FINISH:
			mProgressDialog.dismiss();
			break;
		case Constants.MSG_HTTP_SUCCESS:

			String result = msg.obj.toString();
			parse(result);

			break;
		default:
			break;
		}
	}

	/**
	 * Expects a JSON object holding a vendorList array; on any failure sellers and the attached
	 * adapter keep their previous contents and a toast is shown.
	 */
	private void parse(String result){
		try{
			JSONObject object = new JSONObject(result);
			Gson gson = new Gson();
			Type type = new TypeToken<List<Seller>>(){}.getType();
			sellers = gson.fromJson(object.getJSONArray("vendorList").toString(), type);
			// A new adapter is attached on each successful response rather than notifying the old
			// one.
			mSellerListView.setAdapter(new SellerAdapter(this));
		}catch(Exception e){
			Log.i(TAG, "parse Exception = " + e.getMessage());
			ToastUtil.show("网络数据出错，请稍后再试");
		}
	}

	/**
	 * Rows over mCities, highlighting the row at cityPos; it reuses the county row layout, whose
	 * root must be a TextView for the cast below.
	 */
	class CityAdapter extends BaseAdapter{

		public CityAdapter() {
		}

		@Override
		public int getCount() {
			return mCities.size();
		}

		@Override
		public Object getItem(int position) {
			return mCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView view;
			if(convertView == null){
				view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_county, parent, false);
			}else{
				view = (TextView) convertView;
			}
			// Both branches set a background because recycled rows keep the one from their last
			// position.
			if(position == cityPos){
				view.setBackgroundResource(R.color.bg_city_item);
			}else{
				view.setBackgroundResource(android.R.color.white);
			}
			Area city = mCities.get(position);
			view.setText(city.name);
			return view;
		}
	}

	/**
	 * ArrayAdapter given only a layout id needs that layout's root to be a TextView; rows at
	 * countyPos are highlighted, whichever city's counties are shown.
	 */
	class CountyAdapter extends ArrayAdapter<String>{

		public CountyAdapter(Context context, int textViewResourceId, String[] counties) {
			super(context, textViewResourceId, counties);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if(position == countyPos){
				view.setBackgroundResource(R.color.bg_county_item);
			}else{
				view.setBackgroundResource(android.R.color.white);
			}
			return view;
		}
	}

	/**
	 * Holder-pattern rows over the static sellers list, showing name, address and logo.
	 */
	class SellerAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public SellerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return sellers.size();
		}

		@Override
		public Object getItem(int position) {
			return sellers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {

			SellerHolder holder;
			if(itemView == null){
				itemView = inflater.inflate(R.layout.list_item_seller, parent, false);
				holder = new SellerHolder();
				holder.imageView = (ImageView) itemView.findViewById(R.id.imageView);
				holder.title = (TextView) itemView.findViewById(R.id.title);
				holder.location = (TextView) itemView.findViewById(R.id.location);
				itemView.setTag(holder);
			}else{
				holder = (SellerHolder) itemView.getTag();
			}

			Seller seller = sellers.get(position);
			holder.title.setText(seller.vendorName);
			holder.location.setText(seller.vendorAddr);

			// With options built in onCreate, an empty or failing logo URL shows
			// default_image_small, and loaded images are cached in memory and on disc.
			ImageLoader.getInstance().displayImage(seller.logopicUrl, holder.imageView, options);
			return itemView;
		}

		class SellerHolder{
			public ImageView imageView;
			public TextView title,location;
		}
	}

}
