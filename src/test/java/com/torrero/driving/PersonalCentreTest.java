/*
 * Covers the personal tab of MainActivity and the screens it opens: personal info, password
 * change, feedback and about. open builds a fresh MainActivity into main, selects the personal
 * tab, taps an entry and returns the intent that tap started; tests pass that intent to
 * Robolectric.buildActivity to open the screen. tab finds PersonalFragment's view among main's
 * fragments, so it works only after open has set main. Changes are checked in the application
 * state, the saved preferences and the backend's store.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.torrero.driving.frags.HomeFragment;
import com.torrero.driving.frags.PersonalFragment;
import com.torrero.driving.ui.AboutActivity;
import com.torrero.driving.ui.FeedbackActivity;
import com.torrero.driving.ui.LoadingActivity;
import com.torrero.driving.ui.MainActivity;
import com.torrero.driving.ui.ModPasswdActivity;
import com.torrero.driving.ui.PersonalActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.PreferenceUtil;

import cyapp.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The personal tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
	/**
	 * The store of the backend started in setUp, used to read members and feedback.
	 */
	private Store store;
	/**
	 * Set by open; tab and Backend.started read it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		store = Backend.start().store();
	}

	@Test
	public void personalTabShowsGuestAndSendsMemberEntriesToSubscription() {
		Backend.asGuest();
		// A guest's personal-info entry leads to RegistActivity; this call also sets main for the
		// lines below.
		assertEquals(RegistActivity.class.getName(), open(R.id.personalInfo).getComponent().getClassName());
		assertEquals("个人中心", text(main, R.id.title));
		assertEquals("用户80001", text(tab(), R.id.userName));
		assertEquals("湘A12345", text(tab(), R.id.plate));
		// Paired arrays: entry i must open screen i. A guest's password entry leads to
		// RegistActivity.
		int[] entries = { R.id.modPasswd, R.id.feedbackEntry, R.id.about };
		Class<?>[] screens = { RegistActivity.class, FeedbackActivity.class, AboutActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tab().findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), Backend.started(main));
		}
	}

	@Test
	public void memberEditsPersonalInfo() {
		AppContext app = Backend.asMember();
		PersonalActivity info = Robolectric.buildActivity(PersonalActivity.class, open(R.id.personalInfo)).setup().get();
		// The plate field shows the plate without its leading "湘".
		assertEquals("A12345", text(info, R.id.plate));
		// Cleared first, so the later true value can only have come from the save.
		HomeFragment.refreshIllegal = false;
		type(info, R.id.userName, "李四");
		info.findViewById(R.id.sexFemale).performClick();
		// The lower-case input is saved upper-cased with "湘" in front, as "湘A6B789".
		type(info, R.id.plate, "a6b789");
		type(info, R.id.frame, "20456");
		info.findViewById(R.id.save_changes).performClick();
		Backend.waitFor(info::isFinishing);
		assertEquals("修改用户信息成功！", ShadowToast.getTextOfLatestToast());
		// Choosing female stores 0 as userSex.
		assertEquals("李四 0 湘A6B789 20456", user(app));
		assertEquals("湘A6B789", PreferenceUtil.loadUser(app).getPlate());
		assertEquals("湘A6B789", store.member("90001").plateNumber);
		assertEquals(true, HomeFragment.refreshIllegal);
		// The tab of the same main screen shows the new plate.
		assertEquals("湘A6B789", text(tab(), R.id.plate));
	}

	@Test
	public void memberChangesPassword() {
		AppContext app = Backend.asMember();
		ModPasswdActivity mod = Robolectric.buildActivity(ModPasswdActivity.class, open(R.id.modPasswd)).setup().get();
		// secret1 is the member's password on the backend.
		passwords(mod, "secret1", "newpass2", "newpass2");
		Backend.waitFor(mod::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass2", PreferenceUtil.getPassword(app));
		// The next start logs in again with the saved password.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Backend.waitFor(loading::isFinishing);
		assertEquals(MainActivity.class.getName(), Backend.started(loading));
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		Backend.asGuest();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Empty text gives a toast and no request; the valid submit gives the second of exactly
		// two toasts and one stored feedback.
		feedback.findViewById(R.id.submitFeedback).performClick();
		assertEquals("请输入您的意见与建议", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback, "路口标志不清");
		feedback.findViewById(R.id.submitFeedback).performClick();
		Backend.waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(1, store.feedback.size());
		assertEquals("80001 路口标志不清", store.feedback.get(0).userId + " " + store.feedback.get(0).feedback);
	}

	@Test
	public void aboutShowsManifestVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Two spaces sit between the app name and the version.
		assertEquals("车行指南  v1.0", text(about, R.id.version));
	}

	@Test
	public void personalInfoRefusesEmptyFieldsAndUnknownVehicle() {
		AppContext app = Backend.asMember();
		PersonalActivity info = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// An empty plate or an empty engine number is refused locally with the same toast.
		type(info, R.id.plate, "");
		info.findViewById(R.id.save_changes).performClick();
		assertEquals("请填写正确的车牌与发动机号", ShadowToast.getTextOfLatestToast());
		type(info, R.id.plate, "A12345");
		type(info, R.id.frame, "");
		info.findViewById(R.id.save_changes).performClick();
		assertEquals("请填写正确的车牌与发动机号", ShadowToast.getTextOfLatestToast());
		// An unknown plate reaches the server, which answers 2101. The screen stays open, and the
		// plate is unchanged in both the app and the store.
		type(info, R.id.plate, "Z99999");
		type(info, R.id.frame, "07318");
		info.findViewById(R.id.save_changes).performClick();
		Backend.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("错误代码:2101(号牌号码不存在)", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		assertEquals("湘A12345", app.getPlateNumber());
		assertEquals("湘A12345", store.member("90001").plateNumber);
	}

	@Test
	public void editAnswerFetchesUserBeforeClosing() throws Exception {
		AppContext app = Backend.asMember();
		PersonalActivity info = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// 204 of request EDIT_USER (1): the user is read again from getCustom.do (UPDATE_USER).
		info.handleMessage(Message.obtain(null, 204, 0, 1, new JSONObject()));
		// The screen does not close on the answer itself, only after the user has been read again.
		assertFalse(info.isFinishing());
		Backend.waitFor(info::isFinishing);
		// These values come from the server's member record rather than from the screen's fields.
		assertEquals("小型轿车", app.getMember().vehicleType);
		assertEquals("张三 1 湘A12345 07318", user(app));
	}

	@Test
	public void passwordChangeRefusesMismatchesAndServerRefusal() {
		AppContext app = Backend.asMember();
		ModPasswdActivity mod = Robolectric.buildActivity(ModPasswdActivity.class).setup().get();
		// The old password is checked against the saved one before any request; a mismatch clears
		// all three fields.
		passwords(mod, "secret2", "newpass2", "newpass2");
		assertEquals("原密码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(mod, R.id.oldPassword) + text(mod, R.id.newPassword) + text(mod, R.id.reinputPassword));
		// New passwords that differ also clear all three fields.
		passwords(mod, "secret1", "newpass2", "newpass3");
		assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(mod, R.id.oldPassword) + text(mod, R.id.newPassword) + text(mod, R.id.reinputPassword));
		// A saved password the server no longer holds: the server refuses the change.
		PreferenceUtil.savePassword(app, "stale1");
		passwords(mod, "stale1", "newpass2", "newpass2");
		// The third toast is the server's refusal, code 1103.
		Backend.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("错误代码:1103(密码错误)", ShadowToast.getTextOfLatestToast());
		assertFalse(mod.isFinishing());
		// The refusal leaves the saved password unchanged.
		assertEquals("stale1", PreferenceUtil.getPassword(app));
	}

	private Intent open(int entry) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_personal).performClick();
		tab().findViewById(entry).performClick();
		// Null if the tapped entry started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private View tab() {
		// Returns null if main holds no PersonalFragment.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof PersonalFragment)
				return f.getView();
		return null;
	}

	private static String user(AppContext app) {
		// Name, sex, plate and engine number, separated by spaces, for one-line comparison.
		return app.getMember().userName + " " + app.getMember().userSex + " " + app.getPlateNumber() + " "
				+ app.getMember().engineIdent;
	}

	private static void passwords(Activity a, String old, String first, String second) {
		type(a, R.id.oldPassword, old);
		type(a, R.id.newPassword, first);
		type(a, R.id.reinputPassword, second);
		a.findViewById(R.id.save_changes).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Object parent, int id) {
		// The parent may be an activity or a view, such as the tab's root view.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
