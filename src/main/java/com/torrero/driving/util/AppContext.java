/*
 * Holds process-wide state for the app as its Application subclass. onCreate stores the
 * application context for static access and installs this object as the default handler for
 * uncaught exceptions. It also initializes the image loader with default display options and seeds
 * empty violation and weather/oil objects, so their getters start non-null. Other code then reads
 * and writes shared values here: the signed-in user or guest, current position and city, screen
 * size, the last driving route result, and violation data with its summary. The user and guest
 * setters also persist through PreferenceUtil, which needs mContext, so onCreate must have run
 * first.
 */
package com.torrero.driving.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.Guest;
import com.torrero.driving.entity.IllegalAdd;
import com.torrero.driving.entity.IllegalInfo;
import com.torrero.driving.entity.IllegalLoc;
import com.torrero.driving.entity.IllegalSum;
import com.torrero.driving.entity.IllegalTime;
import com.torrero.driving.entity.IllegalType;
import com.torrero.driving.entity.User;
import com.torrero.driving.frags.HomeFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppContext extends Application implements Thread.UncaughtExceptionHandler{

	/**
	 * A non-null user counts as a member (see getVipState); when it is null, the per-user getters
	 * below fall back to guest instead.
	 */
	private User user = null;
	private Guest guest = null;
	
	/**
	 * Set only in onCreate and null before it, so getContext, saveUser and saveGuest rely on
	 * onCreate having run.
	 */
	private static Context mContext;
	private int width, height;

	private String city;
	private LatLonPoint myPosition;
	private IllegalInfo illegalInfo;//违章信息
	private IllegalSum sum;//违章汇总信息
	private HomeFragment.WeatherOilInfo weatherOilInfo = null;
	private int remainRouteCount;
	
	//版本信息
	public String latestVersion;
	public String versionDesc;
	public String versionUrl;
	
	@Override
	public void onCreate() {
		super.onCreate();

		mContext = getApplicationContext();
		// Registering this instance routes any exception not handled elsewhere, on any thread, to
		// uncaughtException below.
		Thread.setDefaultUncaughtExceptionHandler(this); 
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		DisplayImageOptions opts=new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_image_large) //加载图片出现问题，会显示该图片
			.showStubImage(R.drawable.default_image_large) //在ImageView加载过程中显示图片
			.cacheInMemory(true) //是否緩存都內存中
			.cacheOnDisc(true)  //是否緩存到sd卡上
			.build();
		
		ImageLoaderConfiguration configuration  = new ImageLoaderConfiguration.Builder(this)
			.defaultDisplayImageOptions(opts)
			.build();
		
		// Once initialized, ImageLoader.getInstance() callers elsewhere share this configuration,
		// and the options above become the default for every display call.
		imageLoader.init(configuration);
		
		// Seeded here so that isIllegalInfoCatched and the list getters can dereference
		// illegalInfo before any data arrives.
		illegalInfo = new IllegalInfo();
		
		weatherOilInfo = new HomeFragment.WeatherOilInfo();
	}

    //重置违章信息
	public void setIllegalInfo(IllegalInfo info) {
		// null (an empty answer) resets to no violation info, as onCreate starts.
		illegalInfo = info == null ? new IllegalInfo() : info;
		// Only areaList is capped; the other three lists are kept whole. subList returns a view
		// backed by the caller's list. For example, 15 areas keep indices 0 to 9.
		if(info != null && illegalInfo.areaList != null && illegalInfo.areaList.size() > 10) {
			//如果违章信息超过10条，显示前10条就可以了
			illegalInfo.areaList = info.areaList.subList(0, 10);
		}
	}
	//是否已经捕获了违章信息
	public boolean isIllegalInfoCatched() {
		// True when any of the four lists is non-null, even an empty one; sizes are not checked.
		return illegalInfo.areaList != null || illegalInfo.behaviorList != null
				|| illegalInfo.checkpointList != null || illegalInfo.timeList != null;
	}
	
	public List<IllegalLoc> getIllegalLoc() {
		return illegalInfo.areaList;
	}
	
	public List<IllegalType> getIllegalType() {
		return illegalInfo.behaviorList;
	}

	public List<IllegalTime> getIllegalTime() {
		return illegalInfo.timeList;
	}
	
	public List<IllegalAdd> getIllegalAdd() {
		return illegalInfo.checkpointList;
	}
	
	public IllegalInfo getIllegalInfo() {
		return illegalInfo;
	}
	
	public void setIllegalSum(IllegalSum sum) {
		this.sum = sum;
	}
	
	public IllegalSum getIllegalSum() {
		return sum;
	}
	
	public void setDispSize(Point size) {
		width = size.x;
		height = size.y;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	public boolean getVipState() {
		// Membership means only that a user object is set; no field of it is checked.
		return (user != null);
	}
	
	public int getRemainRouteCount() {
		return remainRouteCount;
	}
	
	public void setRemainRouteCount(int count) {
		remainRouteCount = count;
	}
	
	public void setMyPosition(LatLonPoint point) {
		myPosition = point;
	}
	
	public LatLonPoint getMyPosition() {
		return myPosition;
	}
	
	public LatLng getMyPositionLatLng() {
		// Without a caught position this falls back to the fixed coordinates in Constants, so
		// callers always get a non-null LatLng.
		if(myPosition != null)
			return new LatLng(myPosition.getLatitude(), myPosition.getLongitude());
		
		return new LatLng(Constants.cs_lat, Constants.cs_lng);
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getCity() {
		// A null or empty city falls back to 长沙市, and any name beginning with 湘西 is cut to that
		// prefix, so a longer name starting with 湘西 is returned as 湘西.
		if(city == null || city.length() == 0)
			return "长沙市";

		if(city.startsWith("湘西"))
			return "湘西";
		
		return city;
	}
	
	//把路径结果临时保存
	private DriveRouteResult routeResult;
	public void saveDriveRouteResult(DriveRouteResult result) {
		this.routeResult = result;	
	}
	
	public DriveRouteResult getDriveRouteResult() {
		return routeResult;
	}
	
	public void setUser(User user) {
		this.user = user;
		
		// Saves right after the assignment, null included, so setUser(null) also clears the stored
		// user.
		saveUser();
	}
	
	public User getMember() {
		return this.user;
	}
	
	public void setGuest(Guest guest) {
		this.guest = guest;
		
		saveGuest();
	}
	
	public Guest getGuest() {
		return this.guest;
	}
	
	public String getCurrentUserId() {
		// Prefers the member; with no user set, guest is dereferenced directly, so one of the two
		// must be set before this and the next two getters are called.
		return user != null ? user.userId : guest.userId;
	}
	
	public String getPlateNumber() {
		return user != null ? user.getPlate() : guest.getPlate();
	}
	
	public String getUserName() {
		// Members are shown by their mobile number, guests as 用户 followed by their id.
		return user != null ? user.userMobile : "用户" + guest.userId;
	}
	
	public void saveUser() {
		PreferenceUtil.saveUser(mContext, user);
	}
	
	public void saveGuest() {
		PreferenceUtil.saveGuest(mContext, guest);
	}
	
	public boolean isLocationCatched() {
		return myPosition != null;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// A toast needs a Looper: off one, the main thread shows it, and the exit below still runs.
		Runnable toast = new Runnable() {
			public void run() {
				ToastUtil.show("很抱歉，程序遭遇异常，即将退出");
			}
		};
		if (Looper.myLooper() != null)
			toast.run();
		else
			new Handler(Looper.getMainLooper()).post(toast);
		ex.printStackTrace();  
		System.out.println("uncaughtException infos = " + ex.getMessage());
		
		try {     
			// The one-second pause gives the toast time to appear before the app exits.
			Thread.sleep(1000);     
		} catch (InterruptedException e) {     
			e.printStackTrace();     
		}     
		
		ExitAppUtils.getInstance().exit();
	}
	
	/**
	 * Parses a yyyyMMdd string and maps Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday)
	 * to a label. For example, a date whose index is 1 gives WEEK[0], 周日. An unparsable string is
	 * caught and yields an empty string.
	 */
	public static String DateToWeek(String datetime) {
		final  String[] WEEK = {"周日","周一","周二","周三","周四","周五","周六"};
		final  int WEEKDAYS = 7;
		
		Calendar calendar =  Calendar.getInstance();  
		String week = "";
		try {
			SimpleDateFormat format = new  SimpleDateFormat("yyyyMMdd", Locale.US);
			Date date = format.parse(datetime);   
			calendar.setTime(date);   
			int index = calendar.get(Calendar.DAY_OF_WEEK);
			
			if  (index >= 1  && index <=  WEEKDAYS) {   
				week = WEEK[index - 1];
			}   
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return week;
	}
	
	public void setWeatherOilInfo(HomeFragment.WeatherOilInfo info) {
		weatherOilInfo = info;
	}
	
	public HomeFragment.WeatherOilInfo getWeatherOilInfo() {
		return this.weatherOilInfo;
	}
	
	//用户是否绑定了车辆
	public boolean isUserBindPlate() {
		// Returns true when no user is signed in; with a user, it is true only if the plate string
		// is non-empty.
		return user == null || user.getPlate().length() != 0;
	}
}
