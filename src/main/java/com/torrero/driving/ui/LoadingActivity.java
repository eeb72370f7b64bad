/*
 * Startup screen that tries to log in again with stored credentials and then routes to the next
 * screen. loadUser sends a registered-user login when a saved user has a plate, or else a guest
 * login when a saved guest exists, and records which one in mLoginMode. Replies come through
 * handleMessage. On success parseResult stores version info and the user or guest on the
 * application context, then opens MainActivity; on failure LoginActivity opens. When no request is
 * sent, message 0, posted two seconds later, opens GuideActivity on first launch and LoginActivity
 * otherwise.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.Guest;
import com.torrero.driving.entity.User;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.DeviceInfo;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MD5;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.PreferenceUtil;
import com.torrero.driving.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	
	private static final String TAG = "LoadingActivity";
	// Guest login
	private static final int FAST_MODE = 1;
	// Registered user login
	private static final int NORM_MODE = 2;
	private int mLoginMode;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mActionBar.hide();
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
		if (!loadUser()) {
			// With no request pending, the two-second delay keeps this screen visible before
			// message 0 routes onward.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	/**
	 * Returns true only when a login request has been sent, so that the reply drives navigation
	 * instead of the delayed message.
	 */
	private boolean loadUser() {
		mLoginMode = FAST_MODE;
		User user = PreferenceUtil.loadUser(this);
		Guest guest = PreferenceUtil.loadGuest(this);
		RequestParams params = new RequestParams();
		if (user != null) {
			// A saved user with an empty plate is set on the application context, but no request
			// is sent, so the delayed route to the guide or login screen follows.
			if (user.getPlate().length() == 0) {
				((AppContext) getApplication()).setUser(user);
				return false;
			}
			mLoginMode = NORM_MODE;
			params.add("systemType", "android");
			params.add("systemVersion", DeviceInfo.getSDKInt() + "");
			params.add("clientVersion", DeviceInfo.getClientVersionCode(this) + "");
			params.add("terminalType", DeviceInfo.getPhoneModel());
			params.add("imei", DeviceInfo.getIMEI(this));
			params.add("userMobile", user.userMobile);
			// The stored password goes through MD5.md5s twice before it is sent.
			params.add("userPasswd", MD5.md5s(MD5.md5s(PreferenceUtil.getPassword(this))));
			HttpTools.get(Constants.HTTP_CUSTOM_LOGIN, params, mAsyncHandler);
		}  else if (guest != null) {
			params.add("systemType", "android");
			params.add("systemVersion", DeviceInfo.getSDKInt() + "");
			params.add("clientVersion", DeviceInfo.getClientVersionCode(this) + "");
			params.add("terminalType", DeviceInfo.getPhoneModel());
			params.add("imei", DeviceInfo.getIMEI(this));
			// Guest requests carry the device phone number, the saved plate and vehicleIdent in
			// place of a password.
			params.add("userMobile", DeviceInfo.getPhoneNumber(this));
			params.add("plateNumber", guest.getPlate());
			params.add("vehicleIdent", guest.vehicleIdent);
			HttpTools.get(Constants.HTTP_GUEST_LOGIN, params, mAsyncHandler);
			mLoginMode = FAST_MODE;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// Message 0 comes only from the delayed send in onCreate.
			if (PreferenceUtil.isFirstOpen(this)) {
				startActivity(new Intent(this, GuideActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			finish();
			break;
		case Constants.MSG_HTTP_FAILURE:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case Constants.MSG_HTTP_SUCCESS:
			parseResult(msg.obj.toString());
			break;
		default:
			break;
		}
	}
	
	private void parseResult(String result) {
		try {
			JSONObject object = new JSONObject(result);
			AppContext app = (AppContext) getApplication();
			// Version fields are optional: each one is copied only when present and not JSON null,
			// and any earlier value is kept otherwise.
			if (!object.isNull("latestVersion")) {
				app.latestVersion = object.getString("latestVersion");
			}
			if (!object.isNull("versionUrl")) {
				app.versionUrl = object.getString("versionUrl");
			}
			if (!object.isNull("versionDesc")) {
				app.versionDesc = object.getString("versionDesc");
			}
			Gson gson = new Gson();
			// mLoginMode decides whether userInfo is read as a Guest or a User, so it must match
			// the request loadUser sent. A missing userInfo throws and ends in the catch below.
			if (mLoginMode == FAST_MODE) {
				Guest guest = gson.fromJson(object.getJSONObject("userInfo").toString(), Guest.class);
				app.setGuest(guest);
			} else {
				User user = gson.fromJson(object.getJSONObject("userInfo").toString(), User.class);
				app.setUser(user);
			}
			startActivity(new Intent(this, MainActivity.class));
		} catch (Exception e) {
			Log.i(TAG, "parseResult Exception = " + e.getMessage());
			ToastUtil.show("用户数据有误，请重新登录");
			startActivity(new Intent(this, LoginActivity.class));
		} finally {
			// finish runs on both paths, so this screen leaves the back stack whichever screen
			// opens next.
			finish();
		}
	}
}
