/*
 * Runs LoadingActivity, the launch screen, in each saved-login state and checks which screen it
 * starts next. It goes to GuideActivity on first open after a delay, to MainActivity once a saved
 * guest or member logs in again against the server, and to LoginActivity when the saved password
 * is refused or the saved member lacks a plate. The guide's enter button also leads to login and
 * finishes the guide.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrero.driving.entity.User;
import com.torrero.driving.ui.GuideActivity;
import com.torrero.driving.ui.LoadingActivity;
import com.torrero.driving.ui.LoginActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.PreferenceUtil;

import cyapp.server.CyappServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private CyappServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	private static String next(LoadingActivity loading) {
		return Backend.nextStarted(loading).getComponent().getClassName();
	}

	@Test
	public void firstOpenLeadsToGuide() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// idleFor moves the main looper clock forward 3 seconds, so the delayed start can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(GuideActivity.class.getName(),
				Backend.started(loading));
	}

	@Test
	public void savedGuestLogsInAgain() {
		AppContext app = Backend.asGuest();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(loading));
		// The login is expected to register the guest on the server with id 80001 and to fill the
		// app guest's ident with 07318.
		assertEquals("80001", server.store().guests.get(0).userId);
		assertEquals("07318", app.getGuest().vehicleIdent);
	}

	/** Saved member: logged in again; refused: login; plate empty: user set, no login sent. */
	@Test
	public void savedMemberBranches() {
		AppContext app = Backend.asMember();
		assertEquals(MainActivity.class.getName(),
				next(Robolectric.buildActivity(LoadingActivity.class).setup().get()));
		// The vehicle type is filled into the member from the server's answer.
		assertEquals("小型轿车", app.getMember().vehicleType);

		// A changed saved password is refused by the server, so loading goes to login and shows
		// the error code as a toast.
		PreferenceUtil.savePassword(app, "secret2");
		assertEquals(LoginActivity.class.getName(),
				next(Robolectric.buildActivity(LoadingActivity.class).setup().get()));
		assertEquals("错误代码:1103(密码错误)", ShadowToast.getTextOfLatestToast());

		User user = new User();
		user.userId = "90001";
		// The user is cleared in memory and saved only to preferences, so LoadingActivity has to
		// load it from there.
		app.setUser(null);
		PreferenceUtil.saveUser(app, user);
		// This call marks the app as already opened, so loading does not branch to the guide.
		PreferenceUtil.isFirstOpen(app);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals("90001", app.getMember().userId);
		// The login screen is only reached after the delay, here 2 seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), next(loading));
	}

	@Test
	public void guideLeadsToLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.enter).performClick();
		assertEquals(LoginActivity.class.getName(),
				Backend.started(guide));
		assertTrue(guide.isFinishing());
	}
}
