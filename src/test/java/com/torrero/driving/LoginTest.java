/*
 * Drives LoginActivity against the local backend, which is started again before each test together
 * with a new login screen. The submit helper types both fields, taps sign-in and returns the two
 * fields' error texts joined by a comma. The mode switcher flips the form between member login
 * (mobile and password) and fast guest login (plate and engine number). Each test then checks the
 * screen that was started, the saved preferences, the toasts or the server's store, and waits with
 * Backend.waitFor for answers that arrive asynchronously.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.driving.ui.LoginActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.PreferenceUtil;

import cyapp.server.CyappServer;
import cyapp.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Kept so tests can inspect the backend's store, for example the guests it created.
	 */
	private CyappServer server;
	/**
	 * Rebuilt in setUp; modeSwitcherAndEntries replaces it with a screen built from its own
	 * intent.
	 */
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private EditText field(int n) {
		// 1 selects the first field; any other number selects the second.
		return (EditText) login.findViewById(n == 1 ? R.id.editFrameContent1 : R.id.editFrameContent2);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	/** Types both fields and taps the sign-in button; answers the fields' errors. */
	private String submit(String first, String second) {
		field(1).setText(first);
		field(2).setText(second);
		click(R.id.sign_in_button);
		// getError is null for a field without an error, so the concatenation reads "null,null"
		// when both checks pass.
		return field(1).getError() + "," + field(2).getError();
	}

	private String started() {
		// Class name of the next screen the login screen started, as Backend.nextStarted reports
		// it.
		return Backend.nextStarted(login).getComponent().getClassName();
	}

	@Test
	public void guestFastLogin() {
		// A member is logged in first, so the test can show that the guest login replaces it.
		AppContext app = Backend.asMember();
		click(R.id.modeSwitcher);
		// The lower-case plate letter is accepted, because neither field shows an error.
		assertEquals("null,null", submit("湘a12345", "07318"));
		assertEquals(MainActivity.class.getName(), started());
		// The guest that the server created is saved with the id 80001.
		assertEquals("80001", PreferenceUtil.loadGuest(login).userId);
		// The guest replaces a member logged in before.
		assertNull(app.getMember());
		assertNull(PreferenceUtil.loadUser(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void memberLoginBindsPlate() {
		Store.Member member = Backend.addMember();
		// The member has no plate, so a successful login asks for one instead of opening the main
		// screen.
		member.plateNumber = "";
		submit("13900001111", "secret1");
		TextView sign = (TextView) login.findViewById(R.id.sign_in_button);
		// The sign-in button's label changes once the screen is in plate-binding mode.
		Backend.waitFor(() -> sign.getText().toString().startsWith("绑"));
		assertEquals("请绑定您的车牌", ShadowToast.getTextOfLatestToast());
		// The same two fields now take the plate and the engine number to bind.
		assertEquals("null,null", submit("湘A6B789", "20456"));
		assertEquals(MainActivity.class.getName(), started());
		// The binding reached the server's member record as well as the saved user.
		assertEquals("湘A6B789", member.plateNumber);
		assertEquals("湘A6B789", PreferenceUtil.loadUser(login).getPlate());
		assertTrue(((AppContext) RuntimeEnvironment.getApplication()).getVipState());
	}

	@Test
	public void engineHintShowsPicture() {
		click(R.id.modeSwitcher);
		click(R.id.editFrameHint2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView image = dialog.findViewById(R.id.imageView);
		// A width above zero proves that a real bitmap was loaded into the dialog.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
		image.performClick();
		assertFalse(dialog.isShowing());
	}

	/** Fast mode: plate of 7, engine of 5; member mode: mobile of 11 digits, a password. */
	@Test
	public void fieldChecksOfEachMode() {
		// Ten digits fail the mobile check, and an empty password fails the password check.
		assertEquals("请输入正确的手机号,请输入用户密码", submit("1390000111", ""));
		// Eleven characters with a letter still fail; any non-empty password passes.
		assertEquals("请输入正确的手机号,null", submit("1390000111a", "x"));
		click(R.id.modeSwitcher);
		// A plate of 6 characters and an engine number of 4 digits both fail.
		assertEquals("请输入正确的车牌,请输入正确的发动机号(后5位)", submit("湘A1234", "0731"));
		// Eight characters are cut to seven, so the plate field caps its length.
		field(1).setText("湘A123456");
		assertEquals("湘A12345", field(1).getText().toString());
		// The condition is already true here; after it, the test checks that the refused submits
		// started no screen and created no guest.
		Backend.waitFor(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(server.store().guests.isEmpty());
	}

	/** The server's refusals are shown with their code's text and the screen stays. */
	@Test
	public void refusalsShowTheirText() {
		// No member exists yet, so the server answers with code 1100.
		submit("13900001111", "secret1");
		Backend.waitFor(() -> "错误代码:1100(账号不存在)".equals(ShadowToast.getTextOfLatestToast()));
		Backend.addMember();
		// The added member's password differs from secret2, so the answer is code 1103.
		submit("13900001111", "secret2");
		Backend.waitFor(() -> "错误代码:1103(密码错误)".equals(ShadowToast.getTextOfLatestToast()));
		click(R.id.modeSwitcher);
		// In fast mode an unknown plate gives 2101, and a known plate with the wrong engine number
		// gives 2102.
		submit("湘Z99999", "07318");
		Backend.waitFor(() -> "错误代码:2101(号牌号码不存在)".equals(ShadowToast.getTextOfLatestToast()));
		submit("湘A12345", "07319");
		Backend.waitFor(() -> "错误代码:2102(车架号不存在)".equals(ShadowToast.getTextOfLatestToast()));
		// No refusal started a screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** The switcher flips member/fast mode, and is hidden when the subscription opens login. */
	@Test
	public void modeSwitcherAndEntries() {
		View hint = login.findViewById(R.id.editFrameHint2);
		click(R.id.modeSwitcher);
		// The engine hint is visible only in fast mode.
		assertEquals(View.VISIBLE, hint.getVisibility());
		click(R.id.modeSwitcher);
		assertEquals(View.GONE, hint.getVisibility());
		// Back in member mode, a plate fails the mobile check.
		assertEquals("请输入正确的手机号,null", submit("湘A12345", "07318"));
		click(R.id.regist_button);
		assertEquals(RegistActivity.class.getName(), started());
		// With this extra set, the switcher is hidden and the form stays in member mode, so a
		// plate again fails as a mobile number.
		Intent intent = new Intent(login, LoginActivity.class).putExtra("com.example.driving.login_for_guest", true);
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.modeSwitcher).getVisibility());
		assertEquals("请输入正确的手机号,null", submit("湘A12345", "07318"));
	}
}
