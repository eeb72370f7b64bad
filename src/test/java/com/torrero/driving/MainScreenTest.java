/*
 * Builds MainActivity against the local backend and checks its four tabs, the action bar, how
 * location fixes turn into a city, the city chooser, the home page and the crash handler. setUp
 * starts the backend, grants the location permissions and registers a local receiver that records
 * each location-changed broadcast, so tests can count how often a city change was announced. The
 * helpers reach the action bar's custom view, and they reach the pager's fragments through the tag
 * "android:switcher:<pager id>:<index>" that a FragmentPagerAdapter gives them. Backend.waitFor
 * awaits the asynchronous weather, violation and hot-spot answers.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrero.driving.entity.IllegalLoc;
import com.torrero.driving.frags.HomeFragment;
import com.torrero.driving.ui.ChooseCityActivity;
import com.torrero.driving.ui.IllegalResultActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.ui.SellerListActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.ToastUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cyapp.server.CyappServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's tabs, location and city, choose city, home, crash exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Indexed like TABS: position i is the title that tab i shows.
	 */
	private static final String[] TITLES = {"车行指南", "违章高发", "会员服务", "个人中心"};
	private static final int[] TABS = {R.id.rb_home, R.id.rb_route, R.id.rb_member, R.id.rb_personal};

	/**
	 * Actions of the received location broadcasts, in arrival order; each test starts with an
	 * empty list.
	 */
	private final List<String> broadcasts = new ArrayList<String>();
	/**
	 * Kept so tests can drive MainActivity through pause, stop, resume and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private CyappServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Granted before any test starts MainActivity.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The receiver listens only for this action, so the list's size is the number of
		// location-changed broadcasts.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter("com.example.driving.bc_location_changed"));
	}

	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private View bar(int id) {
		return main.getSupportActionBar().getCustomView().findViewById(id);
	}

	private View page(int index) {
		// getView fails with a NullPointerException if the pager has not yet created the fragment
		// for that index.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":" + index)
				.getView();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of a home line (HomeImgText). */
	private String home(int id) {
		// Each home line is a compound view whose label is the child with id text.
		return text(page(0).findViewById(id).findViewById(R.id.text));
	}

	private void fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix carries the current time, like a fresh reading.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The shadow manager delivers the fix to the registered listeners; idle then runs the
		// main-thread work those listeners posted.
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long timers() {
		// java.util.Timer names its thread "Timer-N" by default, so this count falls when a timer
		// is cancelled.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private void waitForWeather(final String city) {
		// "?" is the temperature placeholder, so the wait also needs the temperature to arrive for
		// that city.
		Backend.waitFor(() -> text(page(0).findViewById(R.id.weatherLoc)).equals(city)
				&& !text(page(0).findViewById(R.id.weatherDeg)).equals("?"));
	}

	private List<String> hotAreas() {
		List<String> names = new ArrayList<String>();
		// Callers wait until getIllegalLoc is non-null first; a null list would throw here.
		for (IllegalLoc loc : app().getIllegalLoc())
			names.add(loc.areaName);
		return names;
	}

	@Test
	public void tabsShowTheirPageTitleAndButtonsAndBackTwiceExits() throws Exception {
		Backend.asGuest();
		start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.content);
		// The order ends on tab 0, so home is also checked after being left; only home shows the
		// city, and no tab shows back.
		for (int i : new int[] {1, 2, 3, 0}) {
			main.findViewById(TABS[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(TITLES[i], text(bar(R.id.title)));
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, bar(R.id.city).getVisibility());
			assertEquals(View.GONE, bar(R.id.back).getVisibility());
		}
		// A guest is shown as "用户" followed by its id.
		assertEquals("用户80001", text(page(3).findViewById(R.id.userName)));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back only toasts. After 2100 ms the window has passed, so the second back
		// toasts again; the third, inside the window, finishes.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());

		// Closed: a late hot-spot answer changes nothing, and the oil timer stops.
		Handler route = HotSpotsTest.routeHandler(main);
		// Counted before destroy; the wait below passes once one timer thread has ended.
		long timers = timers();
		controller.pause().stop().destroy();
		List<IllegalLoc> shown = app().getIllegalLoc();
		HotSpotsTest.answer(route, "{\"areaList\":[{\"areaName\":\"芙蓉区\",\"areaCount\":\"1\"}]}");
		// Compared by identity: the late answer did not replace the list object.
		assertTrue(app().getIllegalLoc() == shown);
		Backend.waitFor(() -> timers() < timers);

		// Reopened in the same process: the next location change reaches only the new tabs.
		start();
		fix(LocationManager.GPS_PROVIDER, 27.90, 113.10);
		waitForWeather("株洲市");
		// Waits half a second past the hot-spot answer for the new tabs to settle; the test fails
		// only if something throws meanwhile.
		final long settled = System.currentTimeMillis() + 500;
		Backend.waitFor(() -> app().getIllegalLoc() != null && System.currentTimeMillis() > settled);
	}

	@Test
	public void fixNearZhuzhouSetsCityAndReloadsHomeAndHotSpots() {
		Backend.asGuest();
		start();
		// A GPS fix at these coordinates is named 株洲市 at once, in the action bar.
		fix(LocationManager.GPS_PROVIDER, 27.90, 113.10);
		assertEquals("株洲市", text(bar(R.id.city)));
		// One fix gives exactly one broadcast.
		assertEquals(1, broadcasts.size());
		waitForWeather("株洲市");
		assertEquals("16°", text(page(0).findViewById(R.id.weatherDeg)));
		Backend.waitFor(() -> app().getIllegalLoc() != null);
		// The hot spots are those of the new city: 芦淞区 is listed and 岳麓区 is not.
		assertTrue(hotAreas().contains("芦淞区"));
		assertFalse(hotAreas().contains("岳麓区"));
	}

	@Test
	public void noUsableFixFallsBackOrClearsTheCity() {
		AppContext app = Backend.asGuest();
		// Saved before start, so the screen has a city to fall back to.
		app.setCity("岳阳市");
		start();
		// A fix at latitude 0 counts as none.
		fix(LocationManager.NETWORK_PROVIDER, 0, 113.1);
		// The label is empty at once; after 12 s of looper time the saved city returns, with a
		// single broadcast.
		assertEquals("", text(bar(R.id.city)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("岳阳市", text(bar(R.id.city)));
		assertEquals(1, broadcasts.size());
		// Back from another screen without a position: a new request; a fix far from every city.
		controller.pause().resume();
		fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4);
		// A fix near no known city empties the label, leaves the app's city as 长沙市 and still
		// broadcasts once more.
		assertEquals("", text(bar(R.id.city)));
		assertEquals("长沙市", app.getCity());
		assertEquals(2, broadcasts.size());
	}

	@Test
	public void chosenCitySetsLabelAndReloads() {
		Backend.asGuest();
		start();
		bar(R.id.city).performClick();
		// The chooser's request intent both builds ChooseCityActivity and is used to hand its
		// result back to main.
		Intent request = shadowOf(main).getNextStartedActivity();
		Activity choose = Robolectric.buildActivity(ChooseCityActivity.class, request).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.lvCity);
		assertEquals(14, list.getAdapter().getCount());
		// A cancelled choice sends no broadcast.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(0, broadcasts.size());

		// Item 2 of the list is 湘潭市.
		shadowOf(list).performItemClick(2);
		assertTrue(choose.isFinishing());
		// Hands the chooser's result code and data back to main as the answer to its request.
		shadowOf(main).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("湘潭市", text(bar(R.id.city)));
		// The broadcast is counted only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, broadcasts.size());
		waitForWeather("湘潭市");
		assertEquals("20°", text(page(0).findViewById(R.id.weatherDeg)));
		Backend.waitFor(() -> app().getIllegalLoc() != null && hotAreas().contains("雨湖区"));
	}

	@Test
	public void homeShowsWeatherOilAndViolationsAndLinks() {
		Backend.asMember();
		start();
		// The violation line contains "条" only once the summary has arrived.
		Backend.waitFor(() -> home(R.id.illegal).contains("条"));
		assertEquals("车牌: 湘A12345", home(R.id.plate));
		// The backend's summary for this member: 5 violations, 850 yuan in fines, 17 points.
		assertEquals("违章: 5条 罚款: 850元 扣分: 17分", home(R.id.illegal));
		assertEquals("13900001111", text(page(3).findViewById(R.id.userName)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		waitForWeather("长沙市");
		assertEquals("18°", text(page(0).findViewById(R.id.weatherDeg)));
		ViewPager oil = (ViewPager) page(0).findViewById(R.id.oilPager);
		Backend.waitFor(() -> oil.getAdapter() != null);
		// Four oil pages.
		assertEquals(4, oil.getAdapter().getCount());
		// The timer's tick turns the pager one page on and wraps after the fourth.
		HomeFragment fragment = (HomeFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.content + ":0");
		// Message 10000 is the timer's tick: from page 2 it goes to 3, and from 3 it wraps to 0.
		oil.setCurrentItem(2, false);
		fragment.handleMessage(Message.obtain(null, 10000));
		assertEquals(3, oil.getCurrentItem());
		fragment.handleMessage(Message.obtain(null, 10000));
		assertEquals(0, oil.getCurrentItem());

		page(0).findViewById(R.id.illegal).performClick();
		assertEquals(IllegalResultActivity.class.getName(),
				Backend.started(main));
		page(0).findViewById(R.id.member).performClick();
		assertEquals(SellerListActivity.class.getName(),
				Backend.started(main));
		ViewPager pager = (ViewPager) main.findViewById(R.id.content);
		// The route link switches to tab 1, and the member-activity link switches to tab 2,
		// instead of opening screens.
		page(0).findViewById(R.id.route).performClick();
		assertEquals(TITLES[1], text(bar(R.id.title)));
		main.findViewById(R.id.rb_home).performClick();
		page(0).findViewById(R.id.memberActivity).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(TITLES[2], text(bar(R.id.title)));

		// Set before returning to home: the violation line is cleared to "违章：", the flag is reset
		// and the summary is loaded again.
		HomeFragment.refreshIllegal = true;
		main.findViewById(R.id.rb_home).performClick();
		assertEquals("违章：", home(R.id.illegal));
		assertFalse(HomeFragment.refreshIllegal);
		Backend.waitFor(() -> home(R.id.illegal).contains("条"));
	}

	@Test
	public void memberWithoutVehicleGetsNoViolationSummary() throws Exception {
		Backend.asMember();
		// With the plate removed on the server, the summary request fails with 2101, the line
		// keeps its empty label and no sum is stored.
		server.store().member("90001").plateNumber = "";
		start();
		Backend.waitFor(() -> "错误代码:2101(号牌号码不存在)".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("违章:", home(R.id.illegal));
		assertNull(app().getIllegalSum());
	}

	@Test
	public void crashToastsAndFinishesEveryActivity() throws Exception {
		AppContext app = Backend.asGuest();
		start();
		// A second screen proves the crash handler finishes every open activity, not just main.
		Activity other = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		app.uncaughtException(Thread.currentThread(), new IllegalStateException("test"));
		assertEquals("很抱歉，程序遭遇异常，即将退出", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());

		// A crash on a thread without a Looper, before any toast was made: the exit still runs.
		start();
		// Clears the shadow's toast record and ToastUtil's static mToast by reflection, so no
		// toast exists before the crash.
		ShadowToast.reset();
		Field toast = ToastUtil.class.getDeclaredField("mToast");
		toast.setAccessible(true);
		toast.set(null, null);
		// The worker thread has no Looper, so the handler cannot make its toast on that thread.
		Thread worker = new Thread(() -> app.uncaughtException(Thread.currentThread(), new IllegalStateException("test")));
		worker.start();
		worker.join();
		// The finishing happens before join returns; the toast appears only after the main looper
		// runs.
		assertTrue(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("很抱歉，程序遭遇异常，即将退出", ShadowToast.getTextOfLatestToast());
	}
}
