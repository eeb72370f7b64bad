/*
 * Shows one seller picked by index from SellerListActivity.sellers: a picture banner in a
 * ViewPager with page dots, a Gallery of activity icons whose selection sets the intro text, and
 * buttons to call, open a map or open details. In onStart a scheduler posts MSG_BANNER every 5
 * seconds through mHandler, and handleMessage turns the banner page and its dot. onStop shuts the
 * scheduler down. onCreate runs initView before initServiceType, because the adapter and the
 * Gallery listener read the seller and the picker that initView sets. The page listener and the
 * auto-advance both move mPagerPos and the highlighted dot, so they stay in step.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.Seller;
import com.torrero.driving.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldelia.levelup.views.gallery.AdapterView;
import com.meldelia.levelup.views.gallery.Gallery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The Class SellerIntroActivity.
 */
public class SellerIntroActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the position of the seller in SellerListActivity.sellers; initView
     * reads it.
     */
    public static final String SELLER_INDEX = "com.example.driving.seller_index";
    /**
     * Static, so one scheduler is shared by every instance of this screen in the process. onStart
     * creates it while it is null and onStop shuts it down, so it posts to the screen showing.
     */
    private static ScheduledExecutorService mScheduledService = null;
    /**
     * Message code that ViewPagerTask sends and handleMessage acts on to advance the banner.
     */
    private final static int MSG_BANNER = 1002;
    private ViewPager mViewPager;
    private LinearLayout mPagerDotsLayout;
    private List<ImageView> mImageViews;
    /**
     * Number of banner pages, which is also the number of dots and the wrap point of the
     * auto-advance.
     */
    private int mSize;
    /**
     * Index of the page whose dot is highlighted; starts at 0 and is moved both by swipes in
     * onPageSelected and by handleMessage.
     */
    private int mPagerPos;
    private TextView mActIntro;
    private Gallery mServiceTypePicker;
    private View mLeftArrow;
    private View mRightArrow;
    private Seller seller;

    /*
     * (non-Javadoc)
     *
     * @see com.torrero.driving.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_intro);
        // The handler is set up before anything else, since ViewPagerTask sends its banner
        // messages through mHandler.
        mHandler = new MyHandler(this);
        // After the process was restarted the list is gone: back to the list screen, which loads it.
        if (SellerListActivity.sellers == null) {
            finish();
            return;
        }

        initView();

        initServiceType();

        // 设置标题
        setCustomTitle(R.string.title_activity_seller_detail);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 如果mScheduledService为空说明调度线程还没被创建过，这里创建它
        if (mScheduledService == null) {
            // 每5秒钟执行一次
            mScheduledService = Executors.newSingleThreadScheduledExecutor();
            // The first run comes 5000 ms after start, then 5000 ms after each run ends. The task
            // runs on the scheduler thread, so it only sends a message and leaves every view
            // change to handleMessage.
            mScheduledService.scheduleWithFixedDelay(new ViewPagerTask(), 5000, 5000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A shut-down executor accepts no new tasks, so the field is cleared and the next onStart
        // builds a fresh one.
        mScheduledService.shutdown();
        mScheduledService = null;
    }

    private void initView() {
        // 根据传入的 SELLER_INDEX 获取 Seller
        int index = getIntent().getIntExtra(SELLER_INDEX, 0);
        // A missing extra falls back to index 0. The index must exist in
        // SellerListActivity.sellers, which onCreate checks is filled.
        seller = SellerListActivity.sellers.get(index);
        // Called here, before initServiceType and the Gallery listener read seller.actResIds and
        // seller.actContents.
        seller.initActs();

        initViewPager(index);
        mLeftArrow = findViewById(R.id.toLeft);
        mRightArrow = findViewById(R.id.toRight);
        mActIntro = (TextView) findViewById(R.id.intro);
        mServiceTypePicker = (Gallery) findViewById(R.id.serviceType);

        //初始化拨号，导航，显示详细信息按钮
        findViewById(R.id.imgBtn1).setOnClickListener(this);
        findViewById(R.id.imgBtn2).setOnClickListener(this);
        findViewById(R.id.imgBtn3).setOnClickListener(this);

        //箭头点击事件处理
        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);

        ScrollView sv = (ScrollView) findViewById(R.id.rootView);
        // Puts the root ScrollView back at its top-left corner, so the screen opens at the top.
        sv.smoothScrollTo(0, 0);
    }

    private void initServiceType() {
        ServiceTypeAdapter adapter = new ServiceTypeAdapter(this);
        mServiceTypePicker.setAdapter(adapter);
        // Gap of 40 pixels between the activity icons in the Gallery.
        mServiceTypePicker.setSpacing(40);
        mServiceTypePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes actContents here and actResIds in ServiceTypeAdapter,
                // so the text shown matches the selected icon.
                mActIntro.setText(seller.actContents[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Inits the view pager.
     *
     * @param pos the pos
     */
    private void initViewPager(int pos) {
        mImageViews = new ArrayList<>();
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // One full-size layout object shared by every banner image.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // With no pictures, mSize is 1, for the placeholder page. The dots, the page listener and
        // the auto-advance below are then all skipped.
        if (seller.vendorpicList == null || seller.vendorpicList.size() == 0) {
            mSize = 1;
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置居中对齐
            iv.setImageResource(R.drawable.default_image_large);// 设置显示的图片
            iv.setLayoutParams(lp); // 应用布局参数
            mImageViews.add(iv);
        } else {
            mSize = seller.vendorpicList.size();
            for (int i = 0; i < mSize; i++) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置居中对齐
                iv.setLayoutParams(lp); // 应用布局参数

                String url = seller.vendorpicList.get(i).picUrl;
                // An empty URL gets the bundled default image rather than a load through
                // ImageLoader.
                if (url.length() == 0) {
                    iv.setImageResource(R.drawable.default_image_large);// 设置显示的图片
                } else {
                    ImageLoader.getInstance().displayImage(url, iv);
                }
                // Id 1000 tags picture pages for onClick. The placeholder page gets no id or
                // listener, so tapping it does nothing.
                iv.setId(1000);
                iv.setOnClickListener(this);
                mImageViews.add(iv);
            }
        }
        mViewPager.setAdapter(new BannerAdapter());
        if (mSize > 1) {
            // Starts on page 0, matching mPagerPos's start value and the first dot highlighted
            // below.
            mViewPager.setCurrentItem(0);

            mPagerDotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < mSize; i++) {
                ImageView iv = new ImageView(this);
                // All dots share this one layout object with a 5 px margin on each side.
                lp.setMargins(5, 5, 5, 5);
                iv.setImageResource(R.drawable.pager_dot);
                iv.setLayoutParams(lp);
                mPagerDotsLayout.addView(iv);
            }

            // 设置首个点为current
            ((ImageView) mPagerDotsLayout.getChildAt(0)).setImageResource(R.drawable.pager_dot_cur);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                // Clears the old dot and highlights the new one, keeping mPagerPos on the page the
                // user swiped to so the auto-advance carries on from there.
                @Override
                public void onPageSelected(int position) {

                    ((ImageView) mPagerDotsLayout.getChildAt(mPagerPos)).setImageResource(R.drawable.pager_dot);
                    // 为当前位置赋值
                    mPagerPos = position;
                    ((ImageView) mPagerDotsLayout.getChildAt(mPagerPos)).setImageResource(R.drawable.pager_dot_cur);
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1000: {
                // Collects every picture URL, empty ones included, and passes the current page so
                // the viewer opens at the picture that was tapped.
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < mSize; i++) {
                    paths.add(seller.vendorpicList.get(i).picUrl);
                }
                Intent imageIntent = new Intent(this, ShowImageActivity.class);
                imageIntent.putStringArrayListExtra(Constants.INTENT_IMAGE_PATHS, paths);
                imageIntent.putExtra(Constants.INTENT_IMAGE_POS, mViewPager.getCurrentItem());
                this.startActivity(imageIntent);
                break;
            }

            case R.id.imgBtn1: {
                //拨打电话
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // ACTION_CALL places the call directly instead of only opening the dialer, which
                // on Android needs the CALL_PHONE permission.
                intent.setData(Uri.parse("tel:" + seller.vendorTele));
                startActivity(intent);
                break;
            }

            case R.id.imgBtn2: {
                // The map screen needs a coordinate. Without one, a toast says the seller has no
                // location yet.
                if (seller.getVendorCoord() != null) {
                    // 显示导航地图
                    Intent mapIntent = new Intent(this, SellerLocationActivity.class);
                    mapIntent.putExtra(Constants.INTENT_LOC_POINT, seller.getVendorCoord());
                    mapIntent.putExtra(Constants.INTENT_LOC_NAME, seller.vendorName);
                    mapIntent.putExtra(Constants.INTENT_LOC_ADDR, seller.vendorAddr);
                    this.startActivity(mapIntent);
                } else {
                    ToastUtil.show("对不起，该商户暂无地理位置信息");
                }
                break;
            }

            case R.id.imgBtn3: {
                //显示商家信息
                Intent detailIntent = new Intent(this, SellerDetailActivity.class);
                // The detail screen gets only the seller's vendorId.
                detailIntent.putExtra(Constants.INTENT_SELLER_ID, seller.vendorId);
                this.startActivity(detailIntent);
                break;
            }

            case R.id.toLeft:
                // 获得当前的position
                int currentPos = mServiceTypePicker.getSelectedItemPosition();
                // The left arrow moves back only while the selection is above 0.
                if (currentPos > 0) {
                    // 设置为前一个
                    mServiceTypePicker.setSelection(currentPos - 1);
                }
                break;

            case R.id.toRight:
                // 获得当前的position
                currentPos = mServiceTypePicker.getSelectedItemPosition();
                // The right arrow moves on only while the selection is below 3, so it can reach
                // index 3 at most. For example, from 2 it selects 3, and from 3 it does nothing.
                if (currentPos < 3) {
                    // 设置为后一个
                    mServiceTypePicker.setSelection(currentPos + 1);
                }
                break;

            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.torrero.driving.BaseActivity#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_BANNER:
                // Auto-advance runs only with two or more pictures. For example, with mSize 3
                // the pages go 0, 1, 2 and then wrap back to 0.
                if (mSize > 1) {
                    ((ImageView) mPagerDotsLayout.getChildAt(mPagerPos % mImageViews.size())).setImageResource(R.drawable.pager_dot);
                    // 为当前位置赋值
                    mPagerPos++;
                    // Wraps after the last page. For example, with mSize 3 and mPagerPos 2, the
                    // increment gives 3, which equals mSize, so mPagerPos becomes 0.
                    if (mPagerPos == mSize) {
                        mPagerPos = 0;
                    }
                    ((ImageView) mPagerDotsLayout.getChildAt(mPagerPos % mImageViews.size())).setImageResource(R.drawable.pager_dot_cur);
                    // setCurrentItem fires onPageSelected while mPagerPos already holds the new
                    // page. That listener then resets and re-highlights the same dot, which stays
                    // highlighted.
                    mViewPager.setCurrentItem(mPagerPos);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The Class BannerAdapter.
     */
    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is mSize, so it is 1 (the placeholder) when the seller has no pictures.
            return mSize;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews.get(position));
        }

        /*
         * (non-Javadoc)
         *
         * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the ImageView itself, as instantiateItem returns it.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view still attached to a parent is detached first, since adding a view that has a
            // parent throws IllegalStateException. Position is always below mImageViews.size(), so
            // the modulo leaves it unchanged.
            if (mImageViews.get(position).getParent() != null) {
                ((ViewPager) mImageViews.get(position % mImageViews.size()).getParent()).removeView(mImageViews.get(position));
            }
            ((ViewPager) container).addView(mImageViews.get(position), 0);
            return mImageViews.get(position);
        }
    }

    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            // Runs on the scheduler thread and only queues MSG_BANNER, so the views change on the
            // handler's side.
            mHandler.sendEmptyMessage(MSG_BANNER);
        }
    }

    /**
     * The Class ServiceTypeAdapter.
     */
    class ServiceTypeAdapter extends BaseAdapter {
        private int[] mTypeResIds;

        /**
         * Instantiates a new service type adapter.
         *
         * @param context the context
         */
        public ServiceTypeAdapter(Context context) {
            // The icon list is the seller's actResIds array, and its length sets the Gallery's
            // item count.
            mTypeResIds = seller.actResIds;
            listSize = mTypeResIds.length;
        }

        private int listSize;

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return listSize;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view;
            // A recycled view is reused as is. A new one gets a transparent background and the
            // act_button_width by act_button_height size.
            if (convertView == null) {

                view = new ImageView(parent.getContext());
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                int width = getResources().getDimensionPixelSize(R.dimen.act_button_width);
                int height = getResources().getDimensionPixelSize(R.dimen.act_button_height);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                view.setLayoutParams(layoutParams);
            } else {
                view = (ImageView) convertView;
            }
            // The icon is set on every call, recycled views included, so a reused view never keeps
            // another position's image.
            view.setImageResource(mTypeResIds[position]);

            return view;
        }
    }

}
