/*
 * Drives the seller screens against the CyappServer returned by Backend.start. These are the list
 * with its area picker (city list, county list, an all button) and sort choice, the intro with its
 * service gallery, banner and call/map/detail buttons, the detail screen with its score wheel and
 * comment form, and the location map. SellerListActivity holds its loaded sellers and its chosen
 * sort, city and county in static fields, so setUp resets them for every test. reload waits for a
 * new adapter object on the list. Rendering checks draw a view onto a Robolectric canvas and read
 * back the recorded text, arcs and circles.
 */
package com.torrero.driving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.meldelia.levelup.views.gallery.Gallery;
import com.torrero.driving.entity.Seller;
import com.torrero.driving.ui.SellerDetailActivity;
import com.torrero.driving.ui.SellerIntroActivity;
import com.torrero.driving.ui.SellerListActivity;
import com.torrero.driving.ui.SellerLocationActivity;
import com.torrero.driving.util.AppContext;

import cyapp.server.CyappServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellersTest {
	/**
	 * Kept so a test can read what the server stored, as the comment-length check does.
	 */
	private CyappServer server;

	/** SellerListActivity keeps its list, sort and area in statics; they are reset by reflection. */
	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		SellerListActivity.sellers = null;
		// names and values are parallel: sortType 0, cityPos 0 and countyPos -1 are set in that
		// order.
		String[] names = { "sortType", "cityPos", "countyPos" };
		int[] values = { 0, 0, -1 };
		for (int i = 0; i < 3; i++) {
			Field f = SellerListActivity.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			// The target is null because the fields are static.
			f.setInt(null, values[i]);
		}
		// The guest login follows the reset, so the list screen opened later starts from the
		// cleared statics.
		Backend.asGuest();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Does the action and waits for the new list; answers its vendor ids. */
	private static String reload(Activity list, Runnable action) {
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		// The adapter is captured before the action runs, so the wait only ends once the activity
		// installs a different adapter; refilling the same adapter would not satisfy it.
		final ListAdapter old = rows.getAdapter();
		action.run();
		Backend.waitFor(() -> rows.getAdapter() != old);
		return ids(list);
	}

	private static String ids(Activity list) {
		ListView rows = (ListView) list.findViewById(R.id.listView);
		String ids = "";
		// Each id is followed by a space and the last one is trimmed off. An empty list gives "",
		// as one test expects.
		for (int i = 0; i < rows.getCount(); i++)
			ids += ((Seller) rows.getItemAtPosition(i)).vendorId + " ";
		return ids.trim();
	}

	private static Runnable click(Activity a, int id) {
		// click and pick return Runnables so reload can run them after capturing the old adapter.
		return () -> a.findViewById(id).performClick();
	}

	private static Runnable pick(Activity a, int listId, int pos) {
		return () -> shadowOf((ListView) a.findViewById(listId)).performItemClick(pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static SellerListActivity list() {
		final SellerListActivity list = open(SellerListActivity.class, null);
		// The first load is awaited by watching for any adapter, since the list has none until the
		// data arrives.
		Backend.waitFor(() -> ((ListView) list.findViewById(R.id.listView)).getAdapter() != null);
		return list;
	}

	private static Activity intro(SellerListActivity list, int row) {
		shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(row);
		// Robolectric records the intent without starting the next screen, so the intro is built
		// from that intent here.
		return open(SellerIntroActivity.class, shadowOf(list).getNextStartedActivity());
	}

	private static SellerDetailActivity detail(String id) {
		final SellerDetailActivity d = open(SellerDetailActivity.class,
				new Intent().putExtra(Constants.INTENT_SELLER_ID, id));
		Backend.waitFor(() -> ((ListView) d.findViewById(R.id.commentContent)).getAdapter() != null);
		return d;
	}

	private static ShadowCanvas draw(View v, int w, int h) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		// The view is not attached to a window, so layout gives it the w by h size before drawing.
		v.layout(0, 0, w, h);
		v.draw(canvas);
		return shadowOf(canvas);
	}

	/** Text and degrees of the score wheel. */
	private static String wheel(Activity d) {
		ShadowCanvas c = draw(d.findViewById(R.id.rateCircle), 100, 100);
		// The score is the first text drawn and the sweep is the second arc drawn. Worked values:
		// 4.5 gives 324.0, 3.0 gives 216.0 and 5.0 gives 360.0, each the score's share of five
		// times 360 degrees.
		return c.getDrawnTextEvent(0).text + " " + c.getDrawnArc(1).sweepAngle;
	}

	@Test
	public void sellersFilteredByAreaAndSortedByDistance() {
		SellerListActivity list = list();
		assertEquals("V01 V02 V03", ids(list));
		assertEquals("全部", text(list, R.id.area));
		list.findViewById(R.id.area).performClick();
		// Picking a city is not wrapped in reload; the list is expected to reload only on a county
		// pick or the all button.
		pick(list, R.id.cityList, 1).run();
		// City 1, county 3 keeps only V01, and the area label then shows that county's name.
		assertEquals("V01", reload(list, pick(list, R.id.countyList, 3)));
		assertEquals("岳麓区", text(list, R.id.area));
		assertEquals("V01 V02 V03 V04 V05 V06", reload(list, click(list, R.id.all)));
		assertEquals("全省", text(list, R.id.area));
		((AppContext) list.getApplication()).setMyPosition(new LatLonPoint(27.83, 113.1));
		assertEquals("V04 V05 V03 V02 V01 V06", reload(list, click(list, R.id.rb2)));
		assertEquals("距离排序", text(list, R.id.sort));
	}

	@Test
	public void areaAllAndSortWithoutPosition() {
		SellerListActivity list = list();
		pick(list, R.id.cityList, 2).run();
		// County 0 stands for the whole city: city 2, county 0 leaves V04 and labels the area 全部.
		assertEquals("V04", reload(list, pick(list, R.id.countyList, 0)));
		assertEquals("全部", text(list, R.id.area));
		pick(list, R.id.cityList, 0).run();
		// City 0 is the whole province: all six sellers, labelled 全省.
		assertEquals("V01 V02 V03 V04 V05 V06", reload(list, pick(list, R.id.countyList, 0)));
		assertEquals("全省", text(list, R.id.area));
		assertEquals("V01 V02 V03 V04 V05 V06", reload(list, click(list, R.id.rb2)));
		// A new screen keeps the area and sort chosen.
		SellerListActivity again = open(SellerListActivity.class, null);
		// The count of 6 is read straight after setup without waiting, because the new screen is
		// expected to reuse the static list.
		assertEquals("全省 距离排序 6", text(again, R.id.area) + " " + text(again, R.id.sort)
				+ " " + ((ListView) again.findViewById(R.id.listView)).getCount());
	}

	/** A city outside the list starts on the province; a city picked after another's county filters the whole city. */
	@Test
	public void cityOutsideTheListAndCityAfterAnotherCitysCounty() {
		((AppContext) RuntimeEnvironment.getApplication()).setCity("广州市");
		SellerListActivity list = list();
		// With a city that is not in the list, the screen opens on the whole province.
		assertEquals("全省 V01 V02 V03 V04 V05 V06", text(list, R.id.area) + " " + ids(list));
		pick(list, R.id.cityList, 1).run();
		// County 9 of city 1 matches no seller, so ids gives "".
		assertEquals("", reload(list, pick(list, R.id.countyList, 9)));
		pick(list, R.id.cityList, 3).run();
		assertEquals("V05", reload(list, click(list, R.id.rb2)));
	}

	@Test
	public void introShowsServicesAndOpensCallMapAndDetails() {
		SellerListActivity list = list();
		Activity intro = intro(list, 2);
		Gallery services = (Gallery) intro.findViewById(R.id.serviceType);
		int[] icons = new int[4];
		for (int i = 0; i < 4; i++)
			icons[i] = shadowOf(((android.widget.ImageView) services.getChildAt(i)).getDrawable()).getCreatedFromResId();
		// Filled services come first in colour (icons 1 and 4 here) and blank ones come after in
		// grey.
		assertArrayEquals(new int[] { R.drawable.services_ico1, R.drawable.services_ico4,
				R.drawable.services_gray_ico3, R.drawable.services_gray_ico2 }, icons);
		assertEquals("精洗60元", text(intro, R.id.intro));
		String seen = "";
		for (int id : new int[] { R.id.toRight, R.id.toRight, R.id.toRight, R.id.toRight, R.id.toLeft, R.id.toLeft,
				R.id.toLeft, R.id.toLeft }) {
			intro.findViewById(id).performClick();
			seen += services.getSelectedItemPosition();
		}
		// Worked selection: four right taps from 0 give 1, 2, 3, 3, stopping at the last index 3.
		// Four left taps then give 2, 1, 0, 0.
		assertEquals("12332100", seen);
		assertEquals("精洗60元", text(intro, R.id.intro));
		assertEquals(3, ((android.support.v4.view.ViewPager) intro.findViewById(R.id.viewPager)).getAdapter().getCount());

		intro.findViewById(R.id.imgBtn1).performClick();
		Intent call = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:0731-88001203", call.getAction() + " " + call.getData());
		intro.findViewById(R.id.imgBtn3).performClick();
		// Row 2 of the list is V03, so the details button passes that id.
		assertEquals("V03", shadowOf(intro).getNextStartedActivity().getStringExtra(Constants.INTENT_SELLER_ID));
	}

	/** Each visit's banner turns, with two pictures too; a seller without pictures shows the placeholder. */
	@Test
	public void introBannerTurnsOnEveryVisit() {
		SellerListActivity list = list();
		list.findViewById(R.id.area).performClick();
		assertEquals("V01 V02 V03 V04 V05 V06", reload(list, click(list, R.id.all)));
		shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(2);
		// The first intro goes through pause, stop and destroy before the next visit; the later
		// banner must still turn.
		Robolectric.buildActivity(SellerIntroActivity.class, shadowOf(list).getNextStartedActivity()).setup()
				.pause().stop().destroy();
		ViewPager twoPictures = (ViewPager) intro(list, 0).findViewById(R.id.viewPager);
		// The banner of the seller in row 0 must move to page 1 without any input.
		Backend.waitFor(() -> twoPictures.getCurrentItem() == 1);

		ViewPager none = (ViewPager) intro(list, 4).findViewById(R.id.viewPager);
		assertEquals(1, none.getChildCount());
		assertEquals(R.drawable.default_image_large,
				shadowOf(((ImageView) none.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void servicesKeepTheirOrderWithBlanksLast() {
		// Gson's fromJson reads leniently, so unquoted keys and single-quoted values parse.
		Seller s = new Gson().fromJson("{washAct:'',repairAct:'r',maintAct:'',beautyAct:'b'}", Seller.class);
		s.initActs();
		// Icon numbers follow wash 1, repair 2, maint 3, beauty 4. Filled services keep that
		// order; blank ones follow in reverse, maint (gray3) before wash (gray1).
		assertArrayEquals(new int[] { R.drawable.services_ico2, R.drawable.services_ico4,
				R.drawable.services_gray_ico3, R.drawable.services_gray_ico1 }, s.actResIds);
		assertArrayEquals(new String[] { "r", "b", "", "" }, s.actContents);
		s.washAct = "w";
		s.maintAct = "m";
		s.initActs();
		assertArrayEquals(new String[] { "w", "r", "m", "b" }, s.actContents);
		s.washAct = s.repairAct = s.maintAct = s.beautyAct = "";
		s.initActs();
		// With every service blank, the grey icons run in full reverse order from 4 down to 1.
		assertArrayEquals(new int[] { R.drawable.services_gray_ico4, R.drawable.services_gray_ico3,
				R.drawable.services_gray_ico2, R.drawable.services_gray_ico1 }, s.actResIds);
		s = new Gson().fromJson("{repairAct:'r'}", Seller.class);
		s.initActs();
		// Fields missing from the JSON stay null; null contents keep their null, but the filled
		// one still comes first.
		assertArrayEquals(new String[] { "r", null, null, null }, s.actContents);
	}

	@Test
	public void detailsCommentSubmittedAndShownAfterReload() {
		// This test logs in as a member and expects the submitted comment to show under the
		// member's name 张三.
		Backend.asMember();
		final SellerDetailActivity d = detail("V01");
		assertEquals("车之家汽车服务(岳麓店) 2 人评论", text(d, R.id.name) + " " + text(d, R.id.commentCnt));
		assertEquals("0731-88001201", text(d.findViewById(R.id.phone), R.id.textView));
		assertEquals("长沙市岳麓区桐梓坡路88号", text(d.findViewById(R.id.address), R.id.textView));
		assertEquals("一站式汽车服务门店，洗车、维修、保养均可预约。", text(d, R.id.detailContent));
		assertEquals("4.5 324.0", wheel(d));

		((RatingBar) d.findViewById(R.id.myRatingBar)).setRating(2);
		((EditText) d.findViewById(R.id.myComment)).setText("排队太久了");
		// The comment is 5 characters, so 500 - 5 = 495 remain.
		assertEquals("还可提交495字", text(d, R.id.remainTextCnt));
		reloadComments(d);
		assertEquals("评论提交成功！", ShadowToast.getTextOfLatestToast());
		// Submitting raises the count from 2 to 3 and moves the score and wheel to 3.7 and 266.0.
		assertEquals("3 人评论 3.7 266.0", text(d, R.id.commentCnt) + " " + wheel(d));
		ListView comments = (ListView) d.findViewById(R.id.commentContent);
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("张三 排队太久了", text(first, R.id.userName) + " " + text(first, R.id.userComment));
	}

	private static void reloadComments(final SellerDetailActivity d) {
		final ListView comments = (ListView) d.findViewById(R.id.commentContent);
		final ListAdapter old = comments.getAdapter();
		d.findViewById(R.id.submitComment).performClick();
		// As in reload, the comments are awaited by a change of adapter object.
		Backend.waitFor(() -> comments.getAdapter() != old);
	}

	@Test
	public void commentCutAt500AndUnratedSellerScoresFive() {
		SellerDetailActivity d = detail("V02");
		// With no comments, the seller is expected to score 5.0 and draw a full 360-degree arc.
		assertEquals("0 人评论 5.0 360.0", text(d, R.id.commentCnt) + " " + wheel(d));
		EditText comment = (EditText) d.findViewById(R.id.myComment);
		// This builds 499 copies of one character by filling a char array and replacing its zero
		// chars.
		comment.setText(new String(new char[499]).replace('\0', '好'));
		comment.append("很好");
		// 499 + 2 typed characters leave 500 in the field, so the text is capped at 500 and a
		// toast warns.
		assertEquals(500, comment.length());
		assertEquals("还可提交0字", text(d, R.id.remainTextCnt));
		assertEquals("您输入的字数已经超过限制", ShadowToast.getTextOfLatestToast());
		((RatingBar) d.findViewById(R.id.myRatingBar)).setRating(3);
		reloadComments(d);
		assertEquals("1 人评论 3.0 216.0", text(d, R.id.commentCnt) + " " + wheel(d));
		// The server is expected to store the full 500 characters.
		assertEquals(500, server.store().vendor("V02").comments.get(0).evalContent.length());
	}

	@Test
	public void locationShowsTheSellerOnTheMapOrTellsItIsUnknown() {
		SellerListActivity list = list();
		Activity intro = intro(list, 1);
		intro.findViewById(R.id.imgBtn2).performClick();
		Activity map = open(SellerLocationActivity.class, shadowOf(intro).getNextStartedActivity());
		assertEquals("湘骏汽修 长沙市芙蓉区五一大道168号", text(map, R.id.name) + " " + text(map, R.id.address));
		ShadowCanvas c = draw(map.findViewById(R.id.mapView), 200, 100);
		// Two circles are drawn on the 200 by 100 map. The second is centred at 100, 50, the
		// middle of the view.
		assertEquals(2, c.getCirclePaintHistoryCount());
		assertEquals("100.0 50.0", c.getDrawnCircle(1).centerX + " " + c.getDrawnCircle(1).centerY);

		// The intro is expected to read the seller from the static list at click time, so blanking
		// coordX there changes the outcome to a toast with no new screen.
		SellerListActivity.sellers.get(1).coordX = "";
		intro.findViewById(R.id.imgBtn2).performClick();
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertEquals("对不起，该商户暂无地理位置信息", ShadowToast.getTextOfLatestToast());
	}
}
