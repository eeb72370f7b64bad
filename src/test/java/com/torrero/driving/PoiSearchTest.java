/*
 * Drives PoiSearchActivity under Robolectric. Each test types a keyword into the search field in
 * the action bar's custom view, clicks that view's button, and checks the places listed in the
 * pull-to-refresh list and the result returned when one is picked. Every search or page load goes
 * through await, which notes the place count, clears toasts and then waits until the count moves
 * to a new value above zero or a toast appears. A step that adds no rows must therefore end in a
 * toast. Paging calls the list's own refresh listener, read by reflection, instead of simulating a
 * gesture.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.driving.ui.PoiSearchActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
	private PoiSearchActivity search;
	private PullToRefreshListView results;

	@Before
	public void setUp() {
		search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		// results is the pull-to-refresh wrapper; counts and clicks use the plain ListView it
		// wraps, returned by list().
		results = (PullToRefreshListView) search.findViewById(R.id.listView);
	}

	private ListView list() {
		return results.getRefreshableView();
	}

	/** Places shown, without the list's header and footer. */
	private int shown() {
		// Header and footer rows count as items in getCount, so they are taken off. For example, 3
		// places with one header and one footer give 5 - 1 - 1 = 3.
		return list().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
	}

	/** Runs the action and waits for the answer: a changed count or a toast. */
	private void await(Runnable action) {
		final int before = shown();
		// Without the reset, a toast left by an earlier step would satisfy the wait at once.
		ShadowToast.reset();
		action.run();
		// && binds tighter than ||, so the condition is (count changed and above zero) or toast
		// shown. A step that empties the list only ends the wait by also showing a toast.
		Backend.waitFor(() -> shown() != before && shown() > 0 || ShadowToast.getLatestToast() != null);
	}

	private void find(final String keyword) {
		final View bar = search.getSupportActionBar().getCustomView();
		((EditText) bar.findViewById(R.id.search)).setText(keyword);
		// The click runs inside await, so the count is taken before the search starts.
		await(() -> bar.findViewById(R.id.map).performClick());
	}

	/** The pull-up: what the list's refresh listener does at the end of the list. */
	private void pullUp() throws Exception {
		// The listener is a private field of the library base class; reading it reaches whatever
		// listener the activity set.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		final PullToRefreshBase.OnRefreshListener<ListView> listener = (PullToRefreshBase.OnRefreshListener<ListView>) f.get(results);
		await(() -> listener.onRefresh(results));
	}

	@Test
	public void keywordSearchInTheCityReturnsThePickedPlace() {
		// An empty keyword is expected to give only the toast and no rows; the wait ends on the
		// toast because the count stays 0.
		find("");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown());
		find("站");
		assertEquals(3, shown());
		// Data positions start after the headers, so first + 1 is the second place.
		int first = list().getHeaderViewsCount();
		assertEquals("长沙南站", ((PoiItem) list().getItemAtPosition(first + 1)).getTitle());
		// The click is expected to finish the screen with RESULT_OK and the chosen PoiItem under
		// POI_RESULT.
		shadowOf(list()).performItemClick(first + 1);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		PoiItem picked = shadowOf(search).getResultIntent().getParcelableExtra(PoiSearchActivity.POI_RESULT);
		assertEquals("长沙南站 雨花区花侯路", picked.getTitle() + " " + picked.getSnippet());
	}

	@Test
	public void pullUpPagesUntilTheLastAndANewSearchStartsOver() throws Exception {
		find("区");
		// Worked paging: the first page holds 10 places, the first pull-up adds 1 (11), and the
		// second finds nothing more, toasts and keeps 11.
		assertEquals(10, shown());
		pullUp();
		assertEquals(11, shown());
		pullUp();
		assertEquals("无更多结果", ShadowToast.getTextOfLatestToast());
		assertEquals(11, shown());
		find("医院");
		// 2 rather than 13 shows that a new search replaces the paged list instead of appending to
		// it.
		assertEquals(2, shown());
	}
}
