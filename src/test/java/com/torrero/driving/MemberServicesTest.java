/*
 * Covers the member tab of MainActivity and the screens it leads to: the event list and its
 * details, the agent hall and the one-key agent request. setUp starts the backend and replaces
 * MemberEventListActivity's static event list with an empty one, so no test sees events that
 * another test loaded. detailScreensWithoutTheirListClose instead sets that list and the other
 * screens' static lists to null, as after a process restart. Card faces are checked through the
 * drawable resource an image was created from, and loaded lists are awaited with Backend.waitFor.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrero.driving.entity.MemberEvent;
import com.torrero.driving.ui.AgentDetailActivity;
import com.torrero.driving.ui.AgentHallActivity;
import com.torrero.driving.ui.IllegalDetailActivity;
import com.torrero.driving.ui.IllegalResultActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.ui.MemberEventDetailActivity;
import com.torrero.driving.ui.MemberEventListActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.ui.SellerIntroActivity;
import com.torrero.driving.ui.SellerListActivity;
import com.torrero.driving.ui.ShowImageActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.Rotate3dAnimation;

import cyapp.server.CyappServer;
import cyapp.server.Store;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberServicesTest {
	/**
	 * Kept so the agent-request test can read what the backend received.
	 */
	private CyappServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// A fresh list per test.
		MemberEventListActivity.memberEvents = new ArrayList<MemberEvent>();
	}

	/** The face of this month's card shown by the member tab. */
	private static void assertFace(String side, ImageView card) {
		Time now = new Time();
		now.setToNow();
		// Time.month counts from 0, so in March the expected resource is member_card_f_3 or
		// member_card_b_3.
		int id = card.getResources().getIdentifier("member_card_" + side + "_" + (now.month + 1), "drawable",
				card.getContext().getPackageName());
		assertEquals(id, shadowOf(card.getDrawable()).getCreatedFromResId());
	}

	private static MainActivity memberTab() {
		// A new MainActivity on each call, so it reflects the guest or member state set just
		// before.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_member).performClick();
		return main;
	}

	@Test
	public void memberCardFlipsForMemberAndLeadsGuestToSubscription() {
		Backend.asGuest();
		MainActivity main = memberTab();
		ImageView card = (ImageView) main.findViewById(R.id.ivMemberCardBg);
		// A guest sees the back face, and tapping it leads to RegistActivity.
		assertFace("b", card);
		card.performClick();
		assertEquals(RegistActivity.class.getName(), Backend.started(main));

		Backend.asMember();
		main = memberTab();
		card = (ImageView) main.findViewById(R.id.ivMemberCardBg);
		TextView plate = (TextView) main.findViewById(R.id.tvMemberPlate);
		assertFace("f", card);
		assertEquals("湘A12345", plate.getText().toString());
		card.performClick();
		// The tap starts a Rotate3dAnimation on the card's frame. The front stays until the looper
		// runs, then the back shows and the plate is hidden.
		assertTrue(main.findViewById(R.id.flMemberCardImg).getAnimation() instanceof Rotate3dAnimation);
		assertFace("f", card);
		shadowOf(Looper.getMainLooper()).idle();
		assertFace("b", card);
		assertEquals(View.GONE, plate.getVisibility());

		// Each of the three layouts opens its own screen.
		main.findViewById(R.id.layout1).performClick();
		assertEquals(MemberEventListActivity.class.getName(), Backend.started(main));
		main.findViewById(R.id.layout2).performClick();
		assertEquals(AgentHallActivity.class.getName(), Backend.started(main));
		main.findViewById(R.id.layout3).performClick();
		assertEquals(SellerListActivity.class.getName(), Backend.started(main));
	}

	@Test
	public void eventsOfTheCityOpenWithTheirPicture() {
		AppContext app = Backend.asGuest();
		ActivityController<MemberEventListActivity> first = Robolectric.buildActivity(MemberEventListActivity.class).setup();
		MemberEventListActivity list = first.get();
		ListView events = events(list);
		// The default city has two events, and the banner has one page per event.
		assertEquals(2, events.getAdapter().getCount());
		assertEquals(2, ((ViewPager) list.findViewById(R.id.viewPager)).getAdapter().getCount());
		// Builds row 1 through the adapter, to read its brief text.
		View row = events.getAdapter().getView(1, null, events);
		assertEquals("通过一键代办办理年检，立减30元。", ((TextView) row.findViewById(R.id.brief)).getText().toString());

		shadowOf(events).performItemClick(1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		MemberEventDetailActivity detail = Robolectric.buildActivity(MemberEventDetailActivity.class, intent).setup().get();
		assertEquals("年检代办立减30元", ((TextView) detail.findViewById(R.id.eventTitle)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.detail)).getText().toString().startsWith("会员通过“年检代办”"));
		// Tapping the picture opens ShowImageActivity with a list of exactly one URL on
		// Constants.SERVER.
		detail.findViewById(R.id.imageView).performClick();
		Intent show = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(Arrays.asList("http://" + Constants.SERVER + "/cyapp/upload/event/cs_check.png"),
				show.getStringArrayListExtra(Constants.INTENT_IMAGE_PATHS));

		// After a city change the list is the new city's; back in 长沙市 the new screen's banner turns.
		first.pause().stop().destroy();
		app.setCity("株洲市");
		ActivityController<MemberEventListActivity> zhuzhou = Robolectric.buildActivity(MemberEventListActivity.class).setup();
		events = events(zhuzhou.get());
		// 株洲市 has a single event.
		assertEquals(1, events.getAdapter().getCount());
		assertEquals("保养套餐八折", ((MemberEvent) events.getAdapter().getItem(0)).activityTitle);
		zhuzhou.pause().stop().destroy();
		app.setCity("长沙市");
		list = Robolectric.buildActivity(MemberEventListActivity.class).setup().get();
		assertEquals(2, events(list).getAdapter().getCount());
		ViewPager banner = (ViewPager) list.findViewById(R.id.viewPager);
		// Passes once the new screen's banner reaches page 1.
		Backend.waitFor(() -> banner.getCurrentItem() == 1);
	}

	/** Detail screens recreated after a process restart, without their list, close for the list screen. */
	@Test
	public void detailScreensWithoutTheirListClose() {
		// All three statics are null, so each detail screen finishes from create alone.
		MemberEventListActivity.memberEvents = null;
		SellerListActivity.sellers = null;
		IllegalResultActivity.details = null;
		for (Class<? extends Activity> detail : Arrays.asList(MemberEventDetailActivity.class, SellerIntroActivity.class,
				IllegalDetailActivity.class))
			assertTrue(Robolectric.buildActivity(detail).create().get().isFinishing());
	}

	/** The screen's event list, once loaded. */
	private static ListView events(MemberEventListActivity list) {
		final ListView events = (ListView) list.findViewById(R.id.events);
		// The adapter is set only once the events have loaded.
		Backend.waitFor(() -> events.getAdapter() != null);
		return events;
	}

	@Test
	public void oneKeyAgentSendsTheTypeAndCloses() {
		Backend.asGuest();
		AgentHallActivity hall = Robolectric.buildActivity(AgentHallActivity.class).setup().get();
		hall.findViewById(R.id.year).performClick();
		Intent intent = shadowOf(hall).getNextStartedActivity();
		final AgentDetailActivity detail = Robolectric.buildActivity(AgentDetailActivity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// The web page gets the guest's userId 80001.
		assertEquals("http://" + Constants.SERVER + "/cyapp/cyagent/njdb.jsp?userId=80001",
				shadowOf(web).getLastLoadedUrl());

		// The submit button lives in the action bar's custom view. The request's answer closes the
		// screen with a toast, and the store keeps userId 80001 with agent type 2.
		detail.getSupportActionBar().getCustomView().findViewById(R.id.submit).performClick();
		Backend.waitFor(detail::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的耐心等待"));
		Store.AgentRequest sent = server.store().agentRequests.get(0);
		assertEquals("80001 2", sent.userId + " " + sent.agentType);
	}
}
