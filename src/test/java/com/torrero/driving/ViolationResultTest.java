/*
 * Tests the violation result screen, its detail screen and the image viewer. Before these screens
 * open, startMain logs in a guest or member and waits until the app holds both the violation sum
 * and the hot-spot list. A guest sees one violation row plus a visible footer that leads to
 * registration. A member gets every row with the footer hidden, and a dropped sum makes the screen
 * show zero and a network error. The viewer test checks that it opens at the passed index and
 * caches that picture and its neighbour but not the first.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.torrero.driving.ui.AgentHallActivity;
import com.torrero.driving.ui.IllegalDetailActivity;
import com.torrero.driving.ui.IllegalResultActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.ui.ShowImageActivity;
import com.torrero.driving.util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Violation results and details, and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViolationResultTest {

	/** Logs in, starts MainActivity and waits for its sum (HomeFragment) and hot spots (RouteFragment). */
	static MainActivity startMain(boolean member) throws Exception {
		Backend.start();
		// The ternary picks the login kind; both paths give the AppContext that is then polled.
		AppContext app = member ? Backend.asMember() : Backend.asGuest();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> app.getIllegalSum() != null && app.getIllegalLoc() != null);
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void guestSeesFirstViolationAndOpensDetailPictureAndAgent() throws Exception {
		startMain(false);
		IllegalResultActivity result = Robolectric.buildActivity(IllegalResultActivity.class).setup().get();
		assertEquals("湘A12345", text(result, R.id.plate));
		assertEquals("5", text(result, R.id.count));
		ListView list = (ListView) result.findViewById(R.id.fullInfoView);
		// The count shows 5 violations, but a guest is laid out with only 2 children: the first
		// row and the footer.
		assertEquals(2, list.getChildCount());
		assertEquals("2024-03-12", ((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString());
		View footer = list.getChildAt(1);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		assertEquals(RegistActivity.class.getName(), Backend.started(result));
		// The action bar's submit button leads to AgentHallActivity.
		result.getSupportActionBar().getCustomView().findViewById(R.id.submit).performClick();
		assertEquals(AgentHallActivity.class.getName(), Backend.started(result));

		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(result).getNextStartedActivity();
		IllegalDetailActivity detail = Robolectric.buildActivity(IllegalDetailActivity.class, intent).setup().get();
		assertEquals("岳麓大道与桐梓坡路交叉口", text(detail, R.id.location));
		assertEquals("闯红灯", text(detail, R.id.reason));
		assertEquals("扣分: 6 分", text(detail, R.id.point));
		assertEquals("罚款: 200 元", text(detail, R.id.fine));
		detail.findViewById(R.id.image).performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList(upload("violation/a12345_1.png"), upload("violation/a12345_2.png")),
				intent.getStringArrayListExtra(Constants.INTENT_IMAGE_PATHS));
	}

	@Test
	public void memberSeesEveryRowAndNoSumShowsNetworkError() throws Exception {
		startMain(true);
		IllegalResultActivity result = Robolectric.buildActivity(IllegalResultActivity.class).setup().get();
		ListView list = (ListView) result.findViewById(R.id.fullInfoView);
		// 6 items are 5 violations plus the footer at position 5, whose view is GONE for a member.
		assertEquals(6, list.getCount());
		assertEquals(View.GONE, list.getAdapter().getView(5, null, list).getVisibility());

		// The sum is dropped (plate changed, new login) while details still hold the earlier list.
		((AppContext) result.getApplication()).setIllegalSum(null);
		result = Robolectric.buildActivity(IllegalResultActivity.class).setup().get();
		assertEquals("湘A12345", text(result, R.id.plate));
		assertEquals("0", text(result, R.id.count));
		assertEquals("网络连接错误，暂未查到您的违章记录\n请稍后重试", text(result, R.id.noIllegal));
	}

	@Test
	public void imageViewerOpensAtPassedPosition() throws Exception {
		Backend.start();
		// The cache is cleared so bitmaps cached by earlier tests cannot satisfy the checks.
		ImageLoader.getInstance().clearMemoryCache();
		ArrayList<String> paths = new ArrayList<String>();
		for (String p : new String[] { "a6b789_1", "a6b789_2", "b2c345_1" }) {
			paths.add(upload("violation/" + p + ".png"));
		}
		Intent intent = new Intent().putStringArrayListExtra(Constants.INTENT_IMAGE_PATHS, paths)
				.putExtra(Constants.INTENT_IMAGE_POS, 2);
		ActionBarActivity show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// Opening at position 2 loads that page and, with ViewPager's default of one page kept on
		// each side, page 1, but not page 0.
		Backend.waitFor(() -> cached(paths.get(2)) && cached(paths.get(1)));
		assertTrue(!cached(paths.get(0)));
	}

	private static String upload(String path) {
		return "http://" + Constants.SERVER + "/cyapp/upload/" + path;
	}

	private static boolean cached(String uri) {
		// findCachedBitmapsForImageUri matches cache entries for the URI at any size, so any
		// cached copy counts.
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}
}
