/*
 * Edits the signed-in member's name, sex, plate number and engine number, prefilled from the
 * member held by AppContext. Saving runs two requests in order: first the update, tagged
 * EDIT_USER, then, once it succeeds, a fetch of the member record, tagged UPDATE_USER, whose reply
 * replaces the member in AppContext. Only after that second success are the local copy updated, a
 * reset broadcast sent, the cached illegal sum cleared, the home screen flagged to refresh and the
 * screen closed.
 */
package com.torrero.driving.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.User;
import com.torrero.driving.frags.HomeFragment;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.json.JSONObject;

public class PersonalActivity extends BaseActivity {
	private static final String TAG = "PersonalActivity";
	/**
	 * Tags passed to the two response handlers; handleMessage tells the two replies apart through
	 * msg.arg2.
	 */
	private static final int EDIT_USER = 1;
	private static final int UPDATE_USER = 2;

	private MyProgressDialog mProgressDialog;
	private MyAsyncHttpResponseHandler mUpdateHandler;
	private User mUser;
	private EditText mUserName;
	private RadioGroup mSex;
	private EditText mPlate;
	private EditText mFrame;

	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, EDIT_USER);
		mUpdateHandler = new MyAsyncHttpResponseHandler(mHandler, UPDATE_USER);
		mProgressDialog = new MyProgressDialog(this);
		mAppContext = (AppContext) getApplication();
		mUser = mAppContext.getMember();
		initView();
		setCustomTitle(R.string.title_activity_personal);
	}

	private void initView() {
		mUserName = (EditText) findViewById(R.id.userName);
		mSex = (RadioGroup) findViewById(R.id.radio);
		mPlate = (EditText) findViewById(R.id.plate);
		mPlate.setHint("请输入车牌号");
		mFrame = (EditText) findViewById(R.id.frame);
		mFrame.setHint("请输入发动机号(后五位)");

		mSex.check(R.id.sexMale);
		mUserName.setText(mUser.userName);
		// Sex is stored as "1" for male. Any other value, null included, selects female.
		mSex.check("1".equals(mUser.userSex) ? R.id.sexMale : R.id.sexFemale);
		mPlate.setText(mUser.getPlateNumber());
		// The plate field takes up to 6 characters and the engine field up to 5. submit adds a
		// fixed one-character prefix to the plate, so a typed "A12345" is sent as seven
		// characters.
		InputFilter[] filters1 = { new InputFilter.LengthFilter(6) };
		mPlate.setFilters(filters1);
		mFrame.setText(mUser.engineIdent);
		InputFilter[] filters2 = { new InputFilter.LengthFilter(5) };
		mFrame.setFilters(filters2);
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
	 * Only empty fields are rejected, since the input filters already cap the lengths.
	 */
	private boolean checkValidity() {
		boolean valid = true;
		String plate = mPlate.getText().toString();
		String frame = mFrame.getText().toString();
		if (plate.length() == 0 || frame.length() == 0) {
			ToastUtil.show("请填写正确的车牌与发动机号");
			valid = false;
		}
		return valid;
	}

	private void submit() {
		RequestParams params = new RequestParams();
		params.add("userId", mAppContext.getCurrentUserId());
		params.add("userName", mUserName.getText().toString());
		// Fields the form does not edit are sent as empty strings, except vehicleType, which is
		// copied from the current member.
		params.add("realName", "");
		params.add("userSex", mSex.getCheckedRadioButtonId() == R.id.sexMale ? "1"
				: "0");
		params.add("identNumber", "");
		params.add("plateNumber", "湘" + mPlate.getText().toString());
		params.add("vehicleIdent", "");
		params.add("engineIdent", mFrame.getText().toString());
		params.add("vehicleType", mAppContext.getMember().vehicleType);
		params.add("numberType", "");
		HttpTools.get(
				Constants.HTTP_UPDATE_CLIENT,
				params, mAsyncHandler);
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		params.add("userId", mAppContext.getCurrentUserId());
		HttpTools.get(
				Constants.HTTP_GET_CUSTOM,
				params, mUpdateHandler);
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
			// The first success only triggers getUserInfo, and the finishing steps wait for the
			// refreshed record.
			if (msg.arg2 == EDIT_USER) {
				getUserInfo();
				break;
			}
			parse(msg.obj.toString());
			resetUserInfo();
			ToastUtil.show("修改用户信息成功！");
			HomeFragment.refreshIllegal = true;
			finish();
			break;
		}
	}

	/**
	 * Replaces the AppContext member with the reply's "userInfo" object. On any failure it shows a
	 * toast and sets the member to null.
	 */
	private void parse(String result) {
		try {
			JSONObject object = new JSONObject(result);
			Gson gson = new Gson();
			User user = gson.fromJson(object.getJSONObject("userInfo")
					.toString(), User.class);
			mAppContext.setUser(user);
		} catch (Exception e) {
			Log.i(TAG, "parse Exception = " + e.getMessage());
			ToastUtil.show("刷新用户数据错误");
			mAppContext.setUser(null);
		}
	}

	/**
	 * Writes the form values into mUser, the member object taken in onCreate, with the plate
	 * upper-cased in Locale.US, so "a12345" becomes "A12345".
	 */
	private void resetUserInfo() {
		mUser.userName = mUserName.getText().toString();
		mUser.userSex = mSex.getCheckedRadioButtonId() == R.id.sexMale ? "1"
				: "0";
		mUser.setPlate(mPlate.getText().toString().toUpperCase(Locale.US));
		mUser.engineIdent = mFrame.getText().toString();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// The local broadcast reaches only receivers registered in this app's process for
		// BC_RESET_USER_INFO.
		lbm.sendBroadcast(new Intent(Constants.BC_RESET_USER_INFO));
		mAppContext.setIllegalSum(null);
	}
}
