/*
 * Checks subscription by SMS in RegistActivity. Tapping the register button sends a text through
 * the shadowed SmsManager, and the test then fires that message's sent PendingIntent with a chosen
 * result code, standing in for the radio's answer. On success the screen opens LoginActivity with
 * the guest-login flag and finishes, leaving no saved guest or user. On failure it shows a toast
 * and stays open, and a later attempt can still succeed.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import com.torrero.driving.ui.LoginActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {
	private AppContext app;
	private RegistActivity regist;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app = Backend.asGuest();
		regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
	}

	/** Taps "开通会员" and reports the SMS's sent result; answers the SMS's destination and text. */
	private String subscribe(int result) throws Exception {
		regist.findViewById(R.id.regist).performClick();
		// getLastSentTextMessageParams answers the newest message, so a retry reads the retry's
		// SMS and not the first one.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// send(result) delivers the result code to whatever the activity registered for the sent
		// intent.
		sms.getSentIntent().send(result);
		Backend.waitFor(() -> true);
		// The answer is destination and text joined by one space, compared whole in the first
		// test.
		return sms.getDestinationAddress() + " " + sms.getText();
	}

	@Test
	public void sentSubscriptionOpensMemberLogin() throws Exception {
		assertEquals("10650000000 ktcx", subscribe(Activity.RESULT_OK));
		Intent next = shadowOf(regist).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("com.example.driving.login_for_guest", false));
		// After a successful send, both the saved guest and the saved user are expected to be
		// gone.
		assertNull(PreferenceUtil.loadGuest(app));
		assertNull(PreferenceUtil.loadUser(app));
		assertTrue(regist.isFinishing());
	}

	@Test
	public void failedSendingShowsToastAndStays() throws Exception {
		// RESULT_ERROR_NO_SERVICE is one failure code; the toast and the missing next activity
		// show the failure branch.
		subscribe(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("注册信息发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(regist.isFinishing());
		assertNull(shadowOf(regist).getNextStartedActivity());
		// A second tap after the failure sends again and, with RESULT_OK, finishes the screen.
		subscribe(Activity.RESULT_OK);
		assertTrue(regist.isFinishing());
	}
}
