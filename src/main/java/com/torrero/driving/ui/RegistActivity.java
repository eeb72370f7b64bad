/*
 * Sends a fixed text message when the register button is tapped, then reacts to the radio's send
 * report. sendSMS registers receiver for a private action and passes a PendingIntent that
 * broadcasts that action as the sent callback. The receiver removes itself when the report
 * arrives. On success it opens LoginActivity as a guest, clears the stored user and guest, and
 * finishes. On a failure code it only shows a toast and stays open.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.util.PreferenceUtil;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.MyProgressDialog;

public class RegistActivity extends BaseActivity {

	/**
	 * The same action string is used by both the sent PendingIntent and the receiver's filter, so
	 * the report reaches receiver.
	 */
	private static final String SENT_SMS_ACTION = "COM_TORRERO_DRIVING_SMS_SENT_ACTION";
	private MyProgressDialog mProgressDialog;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog shown by sendSMS is closed for every result code, including ones the
			// switch ignores.
			mProgressDialog.dismiss();
			// The registration made in sendSMS is undone once its send report arrives.
			unregisterReceiver(receiver);
			// getResultCode carries the send status that the SMS system attached to the sent
			// broadcast.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// 发送短信成功
				Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
				loginIntent.putExtra(Constants.INTENT_LOGIN_FOR_GUEST, true);
				startActivity(loginIntent);
				PreferenceUtil.saveUser(RegistActivity.this, null);
				PreferenceUtil.saveGuest(RegistActivity.this, null);
				finish();
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				ToastUtil.show("注册信息发送失败");
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		setCustomTitle("开通会员");

		mProgressDialog = new MyProgressDialog(this);

		findViewById(R.id.regist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSMS();
			}
		});
	}

	private void sendSMS() {

		SmsManager smsManager = SmsManager.getDefault();
		Intent intent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		// The receiver is registered before sending, so the sent report cannot arrive while
		// nothing listens.
		registerReceiver(receiver, new IntentFilter(SENT_SMS_ACTION));

		String phoneNumber = "10650000000";
		String message = "ktcx";
		smsManager.sendTextMessage(phoneNumber, null, message, sentIntent, null);
		mProgressDialog.show();
		ToastUtil.show("发送注册信息");
	}
}
