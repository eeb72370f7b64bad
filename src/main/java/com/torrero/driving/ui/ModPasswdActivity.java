/*
 * Lets the user change their password. The old entry is checked locally against the password
 * stored in preferences, and the two new entries must match before the request is sent. Both
 * passwords go to the server hashed; on success the new plain password replaces the stored one and
 * the screen closes.
 */
package com.torrero.driving.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MD5;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.PreferenceUtil;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

public class ModPasswdActivity extends BaseActivity {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mReinputPassword;
	private MyProgressDialog mProgressDialog;

	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_passwd);
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
		mProgressDialog = new MyProgressDialog(this);
		mAppContext = (AppContext) getApplication();
		initView();
		setCustomTitle(R.string.title_activity_mod_passwd);
	}

	private void initView() {
		mOldPassword = (EditText) findViewById(R.id.oldPassword);
		mNewPassword = (EditText) findViewById(R.id.newPassword);
		mReinputPassword = (EditText) findViewById(R.id.reinputPassword);
		findViewById(R.id.save_changes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkValidity())
							submit();
					}
				});
	}

	/**
	 * Any mismatch shows a toast and clears all three fields. The new password is accepted
	 * whenever both new fields match, even if both are empty.
	 */
	private boolean checkValidity() {
		boolean valid = false;
		String passwd = PreferenceUtil.getPassword(this);
		String oldPassword = mOldPassword.getText().toString();
		String newPassword = mNewPassword.getText().toString();
		String reinputPassword = mReinputPassword.getText().toString();
		// Compares against the plain value kept in preferences, so the stored copy must stay
		// current, which the success branch in handleMessage ensures.
		if (passwd.equals(oldPassword)) {
			if (newPassword.equals(reinputPassword))
				valid = true;
			else {
				ToastUtil.show("两次输入密码不一致，请重新输入");
				clearInput();
			}
		} else {
			ToastUtil.show("原密码输入有误，请重新输入");
			clearInput();
		}
		return valid;
	}

	private void clearInput() {
		mOldPassword.setText("");
		mNewPassword.setText("");
		mReinputPassword.setText("");
	}

	private void submit() {
		String oldPassword = mOldPassword.getText().toString();
		String newPassword = mNewPassword.getText().toString();
		// Each password passes through MD5.md5s twice before it is sent, while the user id is sent
		// as it is.
		oldPassword = MD5.md5s(MD5.md5s(oldPassword));
		newPassword = MD5.md5s(MD5.md5s(newPassword));
		RequestParams params = new RequestParams();
		params.add("userId", mAppContext.getCurrentUserId());
		params.add("oldPasswd", oldPassword);
		params.add("newPasswd", newPassword);
		HttpTools.get(
				Constants.HTTP_MODI_PASSWD,
				params, mAsyncHandler);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case Constants.MSG_HTTP_START:
			mProgressDialog.show();
			break;
		case Constants.MSG_HTTP_FINISH:
			mProgressDialog.dismiss();
			break;
		case Constants.MSG_HTTP_SUCCESS:
			ToastUtil.show("修改密码成功！");
			// Stores the plain new password still in the field, so the next checkValidity compares
			// against it.
			PreferenceUtil.savePassword(this, mNewPassword.getText().toString());
			finish();
			break;
		}
	}
}
