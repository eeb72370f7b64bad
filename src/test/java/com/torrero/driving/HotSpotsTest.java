/*
 * Robolectric tests of the hot-spot features against the local backend: the route tab's rows,
 * charts and map markers; the area, type, time and checkpoint screens; sharing; map capture; chart
 * axis rounding and map bounds. Each test starts MainActivity through
 * ViolationResultTest.startMain, with true for the member view and false for the guest view, then
 * inspects the views. draw records drawing calls on a recording canvas, so charts and maps are
 * checked as lists of strings, not as pixels. routeHandler and answer hand raw answers straight to
 * the route fragment's handler, without the network.
 */
package com.torrero.driving;

import static com.torrero.driving.ViolationResultTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.torrero.driving.charts.AreaChart01View;
import com.torrero.driving.charts.BarChart02View;
import com.torrero.driving.entity.IllegalAdd;
import com.torrero.driving.entity.IllegalInfo;
import com.torrero.driving.entity.IllegalLoc;
import com.torrero.driving.entity.IllegalTime;
import com.torrero.driving.frags.BaseFragment;
import com.torrero.driving.frags.RouteFragment;
import com.torrero.driving.ui.IllegalAddActivity;
import com.torrero.driving.ui.IllegalLocActivity;
import com.torrero.driving.ui.IllegalTimeActivity;
import com.torrero.driving.ui.IllegalTypeActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.MapCaptureUtil;
import com.torrero.driving.util.ShareUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hot spots, their charts, map and share, and the map capture. */
@RunWith(RobolectricTestRunner.class)
public class HotSpotsTest {

	/** What the view draws: "bar", "dot x y", "slice sweep", "text label". */
	static List<String> draw(View view) {
		List<String> ops = new ArrayList<String>();
		// The 4x4 bitmap only backs the canvas. The overridden methods record calls instead of
		// painting, and any call that is not overridden still draws normally onto it.
		view.draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) {
			// RectF rectangles are neither recorded nor drawn, so only the float-coordinate form
			// counts as a bar.
			public void drawRect(RectF r, Paint p) {
			}

			public void drawRect(float l, float t, float r, float b, Paint p) {
				ops.add("bar");
			}

			// Dots are kept once per rounded position, so repeated circles drawn at one point
			// count as one dot.
			public void drawCircle(float x, float y, float r, Paint p) {
				if (!ops.contains("dot " + Math.round(x) + " " + Math.round(y)))
					ops.add("dot " + Math.round(x) + " " + Math.round(y));
			}

			public void drawArc(RectF o, float start, float sweep, boolean c, Paint p) {
				// The sweep is rounded to one decimal: a sweep of 133.24 gives Math.round(1332.4)
				// = 1332, then 133.2.
				ops.add("slice " + Math.round(sweep * 10) / 10f);
			}

			public void drawText(String s, float x, float y, Paint p) {
				ops.add("text " + s);
			}
		});
		return ops;
	}

	static long count(List<String> ops, String kind) {
		return ops.stream().filter(o -> o.startsWith(kind)).count();
	}

	static View chart(Activity a) {
		// The chart is the first child that the screen adds to its chartGraph container.
		return ((ViewGroup) a.findViewById(R.id.chartGraph)).getChildAt(0);
	}

	static int children(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	/** The hot-spot tab's handler, which its response handler gives each answer to. */
	static Handler routeHandler(MainActivity main) throws Exception {
		// mHandler is a protected field of BaseFragment, so reflection reads it from the
		// RouteFragment among the main activity's fragments; the result is null if no
		// RouteFragment is present.
		Field handler = BaseFragment.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof RouteFragment)
				return (Handler) handler.get(f);
		return null;
	}

	static void answer(Handler handler, String answer) {
		// Calls handleMessage directly on the test thread, with code 204 and the answer string as
		// obj. The fragment therefore processes the answer at once, without a looper pass.
		handler.handleMessage(Message.obtain(null, 204, answer));
	}

	@Test
	public void routeShowsHotSpotsOpensScreensAndReloadKeepsOneCopy() throws Exception {
		MainActivity main = startMain(true);
		AppContext app = (AppContext) main.getApplication();
		// Two passes: load 0 checks the first answer and load 1 the reload after the location
		// timeout. Equal counts on both passes show that the reload replaces the rows instead of
		// adding a second set.
		for (int load = 0;; load++) {
			// The member view expects five area blocks of two children each, five types, seven
			// days of two children each, one pie chart, one area chart and seven map dots.
			assertEquals(5 * 2, children(main, R.id.illegalLocations));
			assertEquals(5, children(main, R.id.illegalTypes));
			assertEquals(7 * 2, children(main, R.id.illegalTimes));
			assertEquals(1, children(main, R.id.pieChart));
			assertEquals(1, children(main, R.id.areaChart));
			assertEquals(7, count(draw(main.findViewById(R.id.mapView)), "dot"));
			if (load == 1)
				break;
			// The 12 s location timeout broadcasts bc_location_changed: the hot spots load again.
			IllegalInfo first = app.getIllegalInfo();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
			// An identity check: the reload stores a new IllegalInfo object, and that change is
			// the sign that the second answer has been handled.
			Backend.waitFor(() -> app.getIllegalInfo() != first);
		}
		assertEquals("闯红灯", ((TextView) main.findViewById(R.id.typeName)).getText().toString());
		// Both the checkpoint block and the map open IllegalAddActivity, so the screens array
		// lists it twice.
		int[] blocks = { R.id.locationInfo, R.id.typeInfo, R.id.timeInfo, R.id.addInfo, R.id.mapView };
		Class<?>[] screens = { IllegalLocActivity.class, IllegalTypeActivity.class, IllegalTimeActivity.class,
				IllegalAddActivity.class, IllegalAddActivity.class };
		for (int i = 0; i < blocks.length; i++) {
			main.findViewById(blocks[i]).performClick();
			assertEquals(screens[i].getName(), Backend.started(main));
		}
	}

	@Test
	public void areasScreenShowsBarsAndOneRowForGuest() throws Exception {
		startMain(false);
		// Built after startMain has loaded the hot spots, so the screen shows them without an
		// answer of its own.
		IllegalLocActivity loc = Robolectric.buildActivity(IllegalLocActivity.class).setup().get();
		List<String> ops = draw(chart(loc));
		assertEquals(5, count(ops, "bar"));
		assertTrue(ops.containsAll(Arrays.asList("text 1", "text 5")));
		ListView list = (ListView) loc.findViewById(R.id.chartList);
		// For a guest the list holds two children, and clicking the second one sends the guest to
		// registration.
		assertEquals(2, list.getChildCount());
		assertEquals("岳麓区", ((TextView) list.getChildAt(0).findViewById(R.id.detail)).getText().toString());
		list.getChildAt(1).performClick();
		assertEquals(RegistActivity.class.getName(), Backend.started(loc));
	}

	@Test
	public void timesScreenShowsAreaChartAndDates() throws Exception {
		startMain(true);
		IllegalTimeActivity time = Robolectric.buildActivity(IllegalTimeActivity.class).setup().get();
		List<String> ops = draw(chart(time));
		assertEquals(7, count(ops, "dot"));
		// Time-axis labels are month.day with no leading zeros, for example 12.8 and 12.14.
		assertTrue(ops.containsAll(Arrays.asList("text 12.8", "text 12.14")));
		ListView list = (ListView) time.findViewById(R.id.chartList);
		assertEquals(7 + 1, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("2026年12月13日 周日 违章1280次", ((TextView) row.findViewById(R.id.date)).getText() + " "
				+ ((TextView) row.findViewById(R.id.weekday)).getText() + " " + ((TextView) row.findViewById(R.id.count)).getText());
		assertEquals(View.GONE, list.getChildAt(7).getVisibility());
	}

	@Test
	public void typesScreenShowsPieAndColouredTypes() throws Exception {
		startMain(true);
		IllegalTypeActivity type = Robolectric.buildActivity(IllegalTypeActivity.class).setup().get();
		// The sweeps add up to 360 (133.2 + 90 + 82.8 + 39.6 + 14.4), so each slice is its type's
		// share of the total; 133.2 degrees is 37 percent.
		assertEquals(Arrays.asList("slice 133.2", "slice 90.0", "slice 82.8", "slice 39.6", "slice 14.4"), draw(chart(type)));
		ListView list = (ListView) type.findViewById(R.id.chartGrid);
		assertEquals(5 + 1, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("违停 违章2837次", ((TextView) row.findViewById(R.id.typeName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.typeCount)).getText());
		assertNotNull(row.findViewById(R.id.typeColor).getBackground());
	}

	@Test
	public void guestSeesOneRowOfEachBlockAndType() throws Exception {
		MainActivity main = startMain(false);
		assertEquals(2, children(main, R.id.illegalLocations));
		assertEquals(1, children(main, R.id.illegalTypes));
		assertEquals(2, children(main, R.id.illegalTimes));
		IllegalTypeActivity type = Robolectric.buildActivity(IllegalTypeActivity.class).setup().get();
		ListView list = (ListView) type.findViewById(R.id.chartGrid);
		assertEquals(2, list.getChildCount());
		assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
	}

	/** Empty lists, or an empty answer, show a guest no rows, there or in the screens. */
	@Test
	public void emptyAnswersShowGuestNoRows() throws Exception {
		MainActivity main = startMain(false);
		// Empty arrays for all three lists must clear the guest's blocks, leaving no rows from an
		// earlier answer.
		answer(routeHandler(main), "{\"areaList\":[],\"behaviorList\":[],\"timeList\":[]}");
		for (int id : new int[] { R.id.illegalLocations, R.id.illegalTypes, R.id.illegalTimes })
			assertEquals(0, children(main, id));
		for (Class<? extends Activity> screen : Arrays.asList(IllegalLocActivity.class, IllegalTimeActivity.class)) {
			ListView rows = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.chartList);
			// getCount equals the footer count, so each screen's list holds no data rows and no
			// header views.
			assertEquals(rows.getFooterViewsCount(), rows.getCount());
		}
		// An answer with no content must leave isIllegalInfoCatched false.
		answer(routeHandler(main), "");
		assertFalse(((AppContext) main.getApplication()).isIllegalInfoCatched());
	}

	/** After a city with hot spots, one without shows none of its rows, charts or markers. */
	@Test
	public void cityWithoutHotSpotsShowsNothingOfTheLastAndOpensNoScreen() throws Exception {
		MainActivity main = startMain(true);
		AppContext app = (AppContext) main.getApplication();
		// The reload after the broadcast asks for this city, which the assertions below expect to
		// have no hot spots.
		app.setCity("衡阳市");
		IllegalInfo last = app.getIllegalInfo();
		// The same broadcast that the location timeout sends, which starts a reload of the hot
		// spots.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.example.driving.bc_location_changed"));
		Backend.waitFor(() -> app.getIllegalInfo() != last);
		for (int id : new int[] { R.id.illegalLocations, R.id.illegalTypes, R.id.pieChart, R.id.illegalTimes, R.id.areaChart })
			assertEquals(0, children(main, id));
		assertEquals(0, count(draw(main.findViewById(R.id.mapView)), "dot"));
		// With no data, none of the five blocks may start a screen; a null from
		// getNextStartedActivity proves that no click started one.
		for (int id : new int[] { R.id.locationInfo, R.id.typeInfo, R.id.timeInfo, R.id.addInfo, R.id.mapView }) {
			main.findViewById(id).performClick();
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void checkpointsMapFitsMarkersAndSharesMap() throws Exception {
		startMain(false);
		IllegalAddActivity add = Robolectric.buildActivity(IllegalAddActivity.class).setup().get();
		MapView map = (MapView) add.findViewById(R.id.mapView);
		List<String> dots = draw(map);
		assertEquals(7, dots.size());
		// After the map loaded the camera is fitted to the checkpoints with 50 px around them.
		float minX = 1e9f, maxX = 0, minY = 1e9f, maxY = 0;
		for (String d : dots) {
			String[] xy = d.split(" ");
			minX = Math.min(minX, Float.parseFloat(xy[1]));
			maxX = Math.max(maxX, Float.parseFloat(xy[1]));
			minY = Math.min(minY, Float.parseFloat(xy[2]));
			maxY = Math.max(maxY, Float.parseFloat(xy[2]));
		}
		// Fitting the camera with 50 px of padding puts the outermost markers exactly 50 px from
		// each edge, for example at x = 50 and x = 250 on a map 300 px wide.
		assertEquals(Arrays.asList(50f, map.getWidth() - 50f, 50f, map.getHeight() - 50f), Arrays.asList(minX, maxX, minY, maxY));

		// Clicking he_logo in the custom action bar starts the share of the map.
		add.getSupportActionBar().getCustomView().findViewById(R.id.he_logo).performClick();
		// The map share finishes on the main looper, so the looper is idled before mapImage is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShareUtil.mapImage);
		assertTrue(sharedFile(add).length() > 0);
	}

	/** The image file of the share chooser the activity opened. */
	static File sharedFile(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void shareWritesScreenshotWithQrAndOpensChooser() throws Exception {
		startMain(false);
		ActionBarActivity type = Robolectric.buildActivity(IllegalTypeActivity.class).setup().get();
		type.getSupportActionBar().getCustomView().findViewById(R.id.he_logo).performClick();
		File file = sharedFile(type);
		Bitmap shot = BitmapFactory.decodeFile(file.getPath());
		View decor = type.getWindow().getDecorView();
		// The screenshot covers the whole decor view, at exactly its width and height.
		assertEquals(decor.getWidth() + "x" + decor.getHeight(), shot.getWidth() + "x" + shot.getHeight());
		// R.drawable.down_ewm (dark) at the bottom left, the light page above it.
		assertTrue(Color.red(shot.getPixel(10, shot.getHeight() - 10)) < 0x60);
		assertTrue(Color.red(shot.getPixel(10, shot.getHeight() - 80)) > 0xC0);
	}

	@Test
	public void mapCaptureDeliversShotAfterLoad() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(host);
		List<Bitmap> shots = new ArrayList<Bitmap>();
		// The capture is requested before the map is attached; the callback collects each bitmap
		// it delivers.
		MapCaptureUtil.captureMap(map, new LatLng(28.2, 112.9), 300, 200, shots::add);
		host.setContentView(map, new FrameLayout.LayoutParams(300, 200));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		// At 1400 ms no shot has come yet, but the marker is drawn at the centre of the 300x200
		// view, (150, 100). 200 ms more delivers exactly one shot and hides the map.
		assertTrue(shots.isEmpty());
		assertEquals(Arrays.asList("dot 150 100"), draw(map));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, shots.size());
		assertEquals(View.GONE, map.getVisibility());
	}

	@Test
	public void chartAxesRoundUpAndBoundsCoverCheckpoints() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		IllegalLoc loc = new IllegalLoc();
		loc.areaCount = "1234";
		View bar = new BarChart02View(a, Arrays.asList(loc));
		IllegalTime time = new IllegalTime();
		time.violationDate = "20240101";
		time.violationCount = "12345";
		View area = new AreaChart01View(a, Arrays.asList(time));
		// Laid out by hand at 300x300, since neither chart sits in a window and would otherwise
		// draw at zero size.
		bar.layout(0, 0, 300, 300);
		area.layout(0, 0, 300, 300);
		// Axes round the maximum up to a whole step: 1234 gives ticks 0 to 1500 in steps of 500
		// with no 2000, and 12345 gives 0 to 15000 in steps of 5000.
		assertTrue(draw(bar).containsAll(Arrays.asList("text 0", "text 500", "text 1000", "text 1500")));
		assertTrue(!draw(bar).contains("text 2000"));
		assertTrue(draw(area).containsAll(Arrays.asList("text 0", "text 5000", "text 10000", "text 15000")));

		// No checkpoints give null bounds, not an empty box.
		assertNull(IllegalAddActivity.getMapBounds(new ArrayList<IllegalAdd>()));
		List<IllegalAdd> adds = new ArrayList<IllegalAdd>();
		// coordX is read as longitude and coordY as latitude, so the bounds run from southwest
		// 28.1, 112.9 to northeast 28.3, 113.0.
		for (String xy : new String[] { "112.9,28.3", "113.0,28.1", "112.95,28.2" }) {
			adds.add(new IllegalAdd());
			adds.get(adds.size() - 1).coordX = xy.split(",")[0];
			adds.get(adds.size() - 1).coordY = xy.split(",")[1];
		}
		LatLngBounds b = IllegalAddActivity.getMapBounds(adds);
		assertEquals("28.1 112.9 28.3 113.0", b.southwest.latitude + " " + b.southwest.longitude + " "
				+ b.northeast.latitude + " " + b.northeast.longitude);
	}
}
