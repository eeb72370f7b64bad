/*
 * Shows the current user's traffic-violation analysis for the current city: a numbered list of
 * locations, a type legend with a pie chart, a date list with an area chart, and map markers for
 * violation-prone points. onCreate registers a local broadcast receiver and builds the async HTTP
 * handler. onCreateView inflates the layout once, wires the views and the map, then calls
 * loadIllegalInfos. On HTTP success, handleMessage stores the parsed JSON in mAppContext and
 * rebuilds every section from it, and a location-change broadcast triggers the same reload. The
 * map view needs each fragment lifecycle call, which the overrides forward to it.
 */
package com.torrero.driving.frags;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.charts.AreaChart01View;
import com.torrero.driving.charts.PieChart01View;
import com.torrero.driving.entity.IllegalAdd;
import com.torrero.driving.entity.IllegalInfo;
import com.torrero.driving.entity.IllegalLoc;
import com.torrero.driving.entity.IllegalTime;
import com.torrero.driving.entity.IllegalType;
import com.torrero.driving.ui.IllegalAddActivity;
import com.torrero.driving.ui.IllegalLocActivity;
import com.torrero.driving.ui.IllegalTimeActivity;
import com.torrero.driving.ui.IllegalTypeActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.widget.ListenableScrollView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的路线
 */
public class RouteFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RouteFragment";
    /**
     * These containers are emptied and refilled on each showIllegalInfos call; the two
     * FrameLayouts hold only the chart view built for the latest data.
     */
    private FrameLayout mPieChartView, mAreaChartView;
    private LinearLayout mLocsLayout,mTypeLayout, mTimesLayout;
    /**
     * Application object shared with the detail activities; it holds the parsed violation info,
     * user id, city and VIP state that the sections read.
     */
    private AppContext mAppContext;
    private MapView mapView;
    /**
     * Inflated once and kept, so a later onCreateView returns the same views without inflating or
     * requesting again.
     */
    private View mFragmentView;
    /**
     * Saved state kept from onCreate so showIllegalInfos can pass it to getLayoutInflater when
     * inflating list rows.
     */
    private Bundle mSavedInstance;

    private ListenableScrollView mScrollView;

    /*
     * 监听位置变化事件
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Registered in onCreate for BC_LOCATION_CHANGED and unregistered in onDestroy, so it only
        // reacts between those two calls.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 位置变化后重新加载违章信息
            if (intent.getAction().equals(Constants.BC_LOCATION_CHANGED)) {
                loadIllegalInfos();
            }
        }
    };

    /**
     * Stores both strings as fragment arguments, which onCreate reads back into mParam1 and
     * mParam2, including after the system recreates the fragment.
     */
    public static RouteFragment newInstance(String param1, String param2) {
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstance = savedInstanceState;
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
        // The cast requires the application class to be AppContext.
        mAppContext = (AppContext) getActivity().getApplication();
        // mAsyncHandler wraps mHandler; both must exist before onCreateView calls loadIllegalInfos
        // for the first time.
        mHandler = new MyHandler(this);
        mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
        // 注册接收位置信息更新通知
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(Constants.BC_LOCATION_CHANGED));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires views and requests data; later calls return the
        // cached view, so the request is not repeated.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_route, container, false);
            initView(mFragmentView, savedInstanceState);
            loadIllegalInfos();
        }
        return mFragmentView;
    }

    @SuppressLint("NewApi")
    private void initView(View v, Bundle savedInstanceState) {
        mScrollView = (ListenableScrollView)v.findViewById(R.id.scroll_view);
        mLocsLayout = (LinearLayout)v.findViewById(R.id.illegalLocations);
        mTypeLayout = (LinearLayout)v.findViewById(R.id.illegalTypes);
        mTimesLayout = (LinearLayout)v.findViewById(R.id.illegalTimes);
        mPieChartView = (FrameLayout)v.findViewById(R.id.pieChart);
        mAreaChartView = (FrameLayout)v.findViewById(R.id.areaChart);
        // setLayerType exists only from API 11, hence the version check; the two dashed-line lists
        // are then drawn in software.
        if (Build.VERSION.SDK_INT > 10) {
            mLocsLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mTimesLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Each section has two clickable views, and onClick sends both to the same detail screen.
        v.findViewById(R.id.illegalLoc).setOnClickListener(this);
        v.findViewById(R.id.illegalTime).setOnClickListener(this);
        v.findViewById(R.id.illegalType).setOnClickListener(this);
        v.findViewById(R.id.illegalAdd).setOnClickListener(this);
        v.findViewById(R.id.locationInfo).setOnClickListener(this);
        v.findViewById(R.id.typeInfo).setOnClickListener(this);
        v.findViewById(R.id.timeInfo).setOnClickListener(this);
        v.findViewById(R.id.addInfo).setOnClickListener(this);

        mapView = (MapView) v.findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before getMap is used; the matching
        // onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy calls are forwarded
        // further down.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Opens the address detail screen only when marker data exists, the same check
                // onClick makes for that screen.
                if (mAppContext.getIllegalAdd() != null)
                    getActivity().startActivity(new Intent(getActivity(), IllegalAddActivity.class));
            }
        });

    }

    /**
     * Sends the user id and city as query parameters; the reply comes back later through
     * mAsyncHandler, so this returns before anything is shown.
     */
    private void loadIllegalInfos() {
        RequestParams params = new RequestParams();
        params.add("userId", mAppContext.getCurrentUserId());
        params.add("cityName", mAppContext.getCity());
        HttpTools.get(Constants.HTTP_GET_ILLEGAL_INFOS, params, mAsyncHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Only success is acted on; any other message leaves the data already on screen unchanged.
        switch (msg.what) {
            case Constants.MSG_HTTP_SUCCESS:
                parseIllegalInfo(msg.obj.toString());
                showIllegalInfos();
                break;
            default:
                break;
        }
    }

    private void parseIllegalInfo(String result) {
        try {
            Gson gson = new Gson();
            // If parsing throws, an empty IllegalInfo is stored instead, so showIllegalInfos works
            // from that empty object rather than from the previous info.
            IllegalInfo info = gson.fromJson(result, IllegalInfo.class);
            mAppContext.setIllegalInfo(info);
        } catch (Exception e) {
            Log.i(TAG, "parseIllegalInfo Exception = " + e.getMessage());
            mAppContext.setIllegalInfo(new IllegalInfo());
        }
    }

    private void showIllegalInfos() {
        int size;
        // 违章地点分析
        List<IllegalLoc> locs = mAppContext.getIllegalLoc();
        // Clearing first keeps repeated reloads from stacking rows.
        if (mLocsLayout.getChildCount() != 0) {
            mLocsLayout.removeAllViews();
        }
        if (locs != null) {
            // VIP users see every location; others see at most one row. For example, 4 locations
            // give 4 rows for VIP and 1 otherwise, and an empty list gives none.
            size = mAppContext.getVipState() ? locs.size() : Math.min(1, locs.size());
            for (int i = 0; i < size; i++) {
                View view = getLayoutInflater(mSavedInstance).inflate(R.layout.list_item_illegal_loc, mLocsLayout, false);
                ((TextView)view.findViewById(R.id.num)).setText("" + (i + 1));
                ((TextView)view.findViewById(R.id.detail)).setText(locs.get(i).areaName);
                // A dashed-line image follows each row as a separator, so the layout holds two
                // children per row.
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.line_dash_white);
                mLocsLayout.addView(view);
                mLocsLayout.addView(imageView);
            }
        }
        mLocsLayout.invalidate();

        // 违章类型分析
        List<IllegalType> types = mAppContext.getIllegalType();
        if (mPieChartView.getChildCount() != 0) {
            mPieChartView.removeAllViews();
        }
        mTypeLayout.removeAllViews();
        if (types != null) {
            if (mAppContext.getVipState()) {
                // The VIP legend is capped at five entries and the non-VIP legend at one; for
                // example, 8 types give 5 rows for VIP. IllegalTypeActivity.COLORS must have an
                // entry for every index shown.
                size = types.size() > 5 ? 5 : types.size();
            } else {
                size = Math.min(1, types.size());
            }
            for (int i = 0; i < size; i++) {
                View view = getLayoutInflater(mSavedInstance).inflate(R.layout.grid_item_illegal_type, mTypeLayout, false);
                ((ImageView)view.findViewById(R.id.typeColor)).setBackgroundColor(
                        getResources().getColor(IllegalTypeActivity.COLORS[i]));
                ((TextView)view.findViewById(R.id.typeName)).setText(types.get(i).behaviorType);
                mTypeLayout.addView(view);
            }
            // The pie chart always gets the full type list, not only the legend rows.
            PieChart01View view = new PieChart01View(getActivity(), types);
            mPieChartView.addView(view);
        }

        // 违章时间分析
        List<IllegalTime> times = mAppContext.getIllegalTime();
        if (mTimesLayout.getChildCount() != 0) {
            mTimesLayout.removeAllViews();
        }
        mAreaChartView.removeAllViews();
        if (times != null) {
            // Same VIP rule as the locations: all dates for VIP, at most one otherwise.
            size = mAppContext.getVipState() ? times.size() : Math.min(1, times.size());
            for (int i = 0; i < size; i++) {
                IllegalTime illegalTime = times.get(i);
                View view = getLayoutInflater(mSavedInstance).inflate(R.layout.list_item_illegal_time, mTimesLayout, false);
                ((TextView)view.findViewById(R.id.num)).setText(""+(i + 1));
                ((TextView)view.findViewById(R.id.date)).setText(illegalTime.getDate());
                ((TextView)view.findViewById(R.id.count)).setText(illegalTime.getCount());
                ((TextView)view.findViewById(R.id.weekday)).setText(illegalTime.getWeekDay());

                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.line_dash_white);
                mTimesLayout.addView(view);
                mTimesLayout.addView(imageView);
            }
            // Like the pie chart, the area chart receives every time entry, with Color.WHITE as
            // its colour argument.
            AreaChart01View view = new AreaChart01View(getActivity(), Color.WHITE, times);
            mAreaChartView.addView(view);
        }

        // 违章易发地点分析
        mapView.getMap().clear();
        // Markers are cleared before this check, so a reload without address data leaves the map
        // empty; otherwise one marker per point, built from its position and name, is added in a
        // single batch.
        if (mAppContext.getIllegalAdd() != null) {
            AMap aMap = mapView.getMap();
            List<IllegalAdd> addPoints = mAppContext.getIllegalAdd();
            size = addPoints.size();
            ArrayList<MarkerOptions> points = new ArrayList<MarkerOptions>();
            for (int i = 0; i < size; i++) {
                IllegalAdd add = addPoints.get(i);
                MarkerOptions mo = new MarkerOptions().position(add.getPoint()).title(add.pointName);
                points.add(mo);
            }
            aMap.addMarkers(points, true);
        }

        // 停在顶部时平滑滚动到顶部
        if (mScrollView.getScrollY()==0)
            mScrollView.smoothScrollTo(0,0);
    }

    /**
     * Unregisters the receiver from onCreate, pairing the two calls, then destroys the map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        if(mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Besides resuming the map, invalidate asks for a redraw when the fragment comes back.
        if (mapView != null) {
            mapView.onResume();
            mapView.invalidate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Each section's detail activity opens only when its list in mAppContext is non-null, so taps
     * before data has loaded do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.illegalLoc:
            case R.id.locationInfo:
                if (mAppContext.getIllegalLoc() != null)
                    getActivity().startActivity(new Intent(getActivity(), IllegalLocActivity.class));
                break;
            case R.id.illegalTime:
            case R.id.timeInfo:
                if (mAppContext.getIllegalTime() != null)
                    getActivity().startActivity(new Intent(getActivity(), IllegalTimeActivity.class));
                break;
            case R.id.illegalType:
            case R.id.typeInfo:
                if (mAppContext.getIllegalType() != null)
                    getActivity().startActivity(new Intent(getActivity(), IllegalTypeActivity.class));
                break;
            case R.id.illegalAdd:
            case R.id.addInfo:
                if (mAppContext.getIllegalAdd() != null)
                    getActivity().startActivity(new Intent(getActivity(), IllegalAddActivity.class));
                break;
        }
    }
}
