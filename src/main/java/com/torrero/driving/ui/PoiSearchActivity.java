/*
 * Lets the user type a keyword in the action bar, searches places in the app's current city with
 * the AMap PoiSearch service, and returns the tapped place to the calling activity. search()
 * starts a fresh query at page 0. Pulling the end of the list asks for the next page through the
 * same query and PoiSearch objects. onPoiSearched appends each page to mPoiItems, which PoiAdapter
 * renders. A tap puts the chosen item in the result intent with RESULT_OK, while the back button
 * returns RESULT_CANCELED.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

	/**
	 * Key under which the tapped PoiItem is placed in the result intent before the activity
	 * finishes.
	 */
	public static final String POI_RESULT = "com.example.driving.poi_item";
	public static final String POI_START = "com.example.driving.start_poi_name";
	public static final String POI_END = "com.example.driving.end_poi_name";
	public static final int REQ_POI_START = 100;
	public static final int REQ_POI_END = 101;

	private EditText mSearch;
	private MyProgressDialog mProgressDialog;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private String keyWord;
	private PoiResult poiResult;
	/**
	 * Zero-based index of the last page requested. search() resets it, each successful pull raises
	 * it, and onPoiSearched lowers it again when that page fails.
	 */
	private int currentPage = 0;
	private PullToRefreshListView mPoiResultListView;
	/**
	 * Holds every page of the current query. PoiAdapter reads this list directly, so each change
	 * must be followed by notifyDataSetChanged.
	 */
	private List<PoiItem> mPoiItems;
	private PoiAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_search);
		mPoiItems = new ArrayList<PoiItem>();
		mProgressDialog = new MyProgressDialog(this);
		initView();
		initMap();
		setCustomTitle(R.string.title_activity_poisearch);
	}

	private void initView() {

		View view = mActionBar.getCustomView();
		view.findViewById(R.id.back).setOnClickListener(this);

		ImageView searchBtn = (ImageView) view.findViewById(R.id.map);
		searchBtn.setImageResource(R.drawable.search);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(this);
		mSearch = (EditText) view.findViewById(R.id.search);
		mSearch.setVisibility(View.VISIBLE);

		mPoiResultListView = (PullToRefreshListView) findViewById(R.id.listView);
		mAdapter = new PoiAdapter(this);
		mPoiResultListView.setAdapter(mAdapter);
		// Only pulling past the last row triggers onRefresh, which here means load the next page.
		mPoiResultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPoiResultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// No search has succeeded yet, so there is no page count to page against.
				if (query == null || poiSearch == null || poiResult == null) {
					return;
				}

				// With 3 pages and currentPage 1, 2 > 1 fetches page 2. At page 2, 2 > 2 fails and
				// a no-more-results toast is shown instead. The query and PoiSearch are reused, so
				// the reply is appended rather than replacing the list.
				if ((poiResult.getPageCount() - 1) > currentPage) {
					currentPage++;
					query.setPageNum(currentPage);
					poiSearch.searchPOIAsyn();
				} else {
					ToastUtil.show("无更多结果");
				}
			}

		});
		mPoiResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// this is header view
				Intent data = new Intent();
				// The pull-to-refresh list counts its header as position 0, so tap position 1 is
				// mPoiItems index 0.
				PoiItem poiItem = mPoiItems.get(pos - 1);
				data.putExtra(POI_RESULT, poiItem);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void initMap() {

	}

	private void search() {
		mProgressDialog.show();
		// The old results and page are cleared before the new query, so pages of two keywords
		// never mix.
		currentPage = 0;
		mPoiItems.clear();
		mAdapter.notifyDataSetChanged();
		// The empty category and the city kept by AppContext restrict the search to that city.
		query = new PoiSearch.Query(keyWord, "", ((AppContext) getApplication()).getCity());
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.map:
			// The map-button id carries the search icon set in initView, so this case is the
			// search action.
			keyWord = mSearch.getText().toString();
			if (keyWord == null || keyWord.length() == 0) {
				ToastUtil.show("请输入搜索关键字");
				return;
			}
			search();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int code) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// This runs for both the first page and later pages, so the dialog and the pull indicator
		// are both closed here.
		mProgressDialog.dismiss();
		mPoiResultListView.onRefreshComplete();
		// A failed next page is asked for again on the next pull.
		if (rCode != 0 && currentPage > 0)
			currentPage--;
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A reply to an older query, arriving after search() replaced query, is dropped
				// with no toast.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					if (poiItems != null && poiItems.size() > 0) {
						int size = poiItems.size();
						for (int i = 0; i < size; i++) {
							// Items are appended, so each page follows the one before it in the
							// list.
							mPoiItems.add(poiItems.get(i));
						}
						mAdapter.notifyDataSetChanged();
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						ToastUtil.show("无搜索结果");
					} else {
						ToastUtil.show("无搜索结果");
					}
				}
			} else {
				ToastUtil.show("无搜索结果");
			}
		} else if (rCode == 27) {
			// Codes 27 and 32 get their own messages. Any other nonzero code is shown as a number.
			ToastUtil.show("网络异常");
		} else if (rCode == 32) {
			ToastUtil.show("app key验证失败");
		} else {
			ToastUtil.show("错误: " + rCode);
		}
	}

	/**
	 * Builds one row per entry of mPoiItems, with the title as the name and the snippet as the
	 * address. It reuses convertView when the list recycles a row.
	 */
	class PoiAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PoiAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPoiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mPoiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_poi, parent, false);
			}
			PoiItem poiItem = mPoiItems.get(position);
			((TextView) (convertView.findViewById(R.id.name))).setText(poiItem.getTitle());
			((TextView) (convertView.findViewById(R.id.address))).setText(poiItem.getSnippet());
			return convertView;
		}

	}
}
