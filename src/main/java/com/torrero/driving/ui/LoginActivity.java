/*
 * Runs the login screen in three modes: guest login with a plate number and a five-character
 * engine suffix, member login with a phone number and password, and binding a plate to a member
 * who has none. A tap on the sign button, or Enter in the second field, calls attemptLogin. It
 * checks the fields for the current mode and sends a GET through HttpTools with mAsyncHandler,
 * which reports back as messages to mHandler. handleMessage then either stores the bound plate or
 * calls parseResult, which saves the guest or user in AppContext and then finishes via
 * loginSuccess or checkPlate. mLoginMode is read both when sending and when the reply arrives, so
 * changing it while a request is pending changes how the reply is handled.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.Guest;
import com.torrero.driving.entity.User;
import com.torrero.driving.frags.HomeFragment;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.DeviceInfo;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MD5;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.PreferenceUtil;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "LoginActivity";
	private final static int FAST_MODE = 1; // 快速登陆(车牌号码+发动机号后5位)
	private final static int NORM_MODE = 2; // 手机号码+密码
	private final static int PLATE_MODE = 3; // 绑定车牌(车牌号码+发动机号后5位)
	
	private TextView mRegButton;
	private TextView mSignButton;
	private TextView mModeSwitcher;
	private TextView mEditFrameName1;
	private TextView mEditFrameName2;
	private EditText mEditFrameContent1;
	private EditText mEditFrameContent2;
	private ImageView mEditFrameHint;
	/**
	 * Holds the field text captured when the last login was attempted; on a successful bind,
	 * handleMessage copies these values onto the member.
	 */
	private String mContent1;
	private String mContent2;
	private MyProgressDialog mProgressDialog;
	/**
	 * Starts as NORM_MODE. The mode switcher toggles it, and checkPlate moves it to PLATE_MODE
	 * when the member has no plate.
	 */
	private int mLoginMode;
	/**
	 * When true, the mode switcher is hidden, so the screen cannot leave NORM_MODE through the
	 * switcher.
	 */
	private boolean mIsFromGuest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mActionBar.hide();

		// mHandler must exist before the response handler is built, because that handler posts its
		// start, finish and success messages to it.
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
		mProgressDialog = new MyProgressDialog(this);

		// Set before initView, because setLoginInfo reads the mode to lay out the fields.
		mLoginMode = NORM_MODE;
		mIsFromGuest = getIntent().getBooleanExtra(
				Constants.INTENT_LOGIN_FOR_GUEST, false);

		initView();
		setCustomTitle(R.string.title_activity_login);
	}

	private void initView() {
		mEditFrameName1 = (TextView) findViewById(R.id.editFrameName1);
		mEditFrameName2 = (TextView) findViewById(R.id.editFrameName2);
		mEditFrameContent1 = (EditText) findViewById(R.id.editFrameContent1);
		mEditFrameContent2 = (EditText) findViewById(R.id.editFrameContent2);
		mEditFrameHint = (ImageView) findViewById(R.id.editFrameHint2);
		mEditFrameHint.setOnClickListener(this);

		// 监听Enter键盘时
		mEditFrameContent2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView textView,
									int id, KeyEvent keyEvent) {
								// Only IME_NULL, such as a hardware Enter key, starts a login;
								// other editor actions return false so the system handles them.
								if (id != EditorInfo.IME_NULL)
									return false;
								attemptLogin();
								return true;
							}
						});

		mSignButton = (TextView) findViewById(R.id.sign_in_button);
		mSignButton.setOnClickListener(this);

		mRegButton = (TextView) findViewById(R.id.regist_button);
		mRegButton.setOnClickListener(this);
		mRegButton.setText("注            册");

		mModeSwitcher = (TextView) findViewById(R.id.modeSwitcher);
		mModeSwitcher.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mModeSwitcher.setOnClickListener(this);
		if (mIsFromGuest) {
			mLoginMode = NORM_MODE;
			mModeSwitcher.setVisibility(View.GONE);
		}
		// Applies labels, hints and input limits for the initial mode.
		setLoginInfo();
	}

	@SuppressWarnings("deprecation")
	private void setLoginInfo() {
		mEditFrameContent1.setText("");
		mEditFrameContent2.setText("");
		if (mLoginMode == FAST_MODE) {
			mEditFrameName1.setText("车牌号码");
			mEditFrameName2.setText("发动机号");
			mEditFrameContent1.setHint("请输入车牌号码");
			mEditFrameContent2.setHint("请输入发动机号后五位或密码后五位");
			mEditFrameContent1.setInputType(InputType.TYPE_CLASS_TEXT);
			InputFilter[] filters1 = { new InputFilter.LengthFilter(7) };
			mEditFrameContent1.setFilters(filters1);
			mEditFrameContent2.setInputType(InputType.TYPE_CLASS_TEXT);
			InputFilter[] filters2 = { new InputFilter.LengthFilter(5) };
			mEditFrameContent2.setFilters(filters2);
			mModeSwitcher.setText("注册会员登录>>");
			mEditFrameHint.setVisibility(View.VISIBLE);
			mSignButton.setText("登            录");

		} else if(mLoginMode == NORM_MODE){
			mEditFrameName1.setText("手机号码");
			mEditFrameName2.setText("密码");
			mEditFrameContent1.setHint("请输入手机号码");
			mEditFrameContent2.setHint("请输入密码");
			mEditFrameContent1.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditFrameContent1.setFilters(new InputFilter[] {});
			mEditFrameContent2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditFrameContent2.setFilters(new InputFilter[] {});
			mModeSwitcher.setText("<<快速登录");
			mEditFrameHint.setVisibility(View.GONE);
			mSignButton.setText("登            录");
			
		} else{
			mEditFrameName1.setText("车牌号码");
			mEditFrameName2.setText("发动机号");
			mEditFrameContent1.setHint("请输入车牌号码");
			mEditFrameContent2.setHint("请输入发动机号后五位或密码后五位");
			mEditFrameContent1.setInputType(InputType.TYPE_CLASS_TEXT);
			InputFilter[] filters1 = { new InputFilter.LengthFilter(7) };
			mEditFrameContent1.setFilters(filters1);
			mEditFrameContent2.setInputType(InputType.TYPE_CLASS_TEXT);
			InputFilter[] filters2 = { new InputFilter.LengthFilter(5) };
			mEditFrameContent2.setFilters(filters2);
			mModeSwitcher.setText("<<重新登录");
			mEditFrameHint.setVisibility(View.VISIBLE);
			mSignButton.setText("绑            定");
			mRegButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the fields for the current mode and marks each bad one with an error. If both pass,
	 * it sends the request for that mode; HTTP replies then arrive in handleMessage.
	 */
	public void attemptLogin() {
		// Reset errors.
		mEditFrameContent1.setError(null);
		mEditFrameContent2.setError(null);

		// Store values at the time of the login attempt.
		mContent1 = mEditFrameContent1.getText().toString();
		mContent2 = mEditFrameContent2.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if(mLoginMode == FAST_MODE || mLoginMode == PLATE_MODE){
			if (TextUtils.isEmpty(mContent1) || !isPlateValid(mContent1)) {
				mEditFrameContent1.setError("请输入正确的车牌");
				focusView = mEditFrameContent1;
				cancel = true;
			}

			if (TextUtils.isEmpty(mContent2) || !isEngineValid(mContent2)) {
				mEditFrameContent2.setError("请输入正确的发动机号(后5位)");
				// Keeps focus on the first field that failed: if the plate was already bad, focus
				// stays there rather than moving to the engine field.
				focusView = !cancel ? mEditFrameContent2 : focusView;
				cancel = true;
			}
				
		} else{
			if (TextUtils.isEmpty(mContent1) || !isPhoneValid(mContent1)) {
				mEditFrameContent1.setError("请输入正确的手机号");
				focusView = mEditFrameContent1;
				cancel = true;
			}

			if (TextUtils.isEmpty(mContent2)) {
				mEditFrameContent2.setError("请输入用户密码");
				focusView = !cancel ? mEditFrameContent2 : focusView;
				cancel = true;
			}
		}

		// When cancel is true, one of the branches above has always set focusView, so it is not
		// null here.
		if (cancel) {
			focusView.requestFocus();
		} else {
			RequestParams params = new RequestParams();
			params.add("systemType", "android");
			params.add("systemVersion", "" + DeviceInfo.getSDKInt());
			params.add("clientVersion", "" + DeviceInfo.getClientVersionCode(this));
			params.add("terminalType", DeviceInfo.getPhoneModel()); // 手机型号
			params.add("imei", DeviceInfo.getIMEI(this)); // 设备号
			if(mLoginMode == FAST_MODE){
				// A guest login sends the device's own phone number along with the entered plate
				// and engine suffix.
				params.add("userMobile", DeviceInfo.getPhoneNumber(this));
				params.add("plateNumber", mContent1);
				params.add("vehicleIdent", mContent2);
				HttpTools.get(Constants.HTTP_GUEST_LOGIN, params, mAsyncHandler);
				
			} else if(mLoginMode == NORM_MODE){
				params.add("userMobile", mContent1);
				// The password is MD5-hashed twice before it is sent.
				params.add("userPasswd", MD5.md5s(MD5.md5s(mContent2)));
				PreferenceUtil.savePassword(this, mContent2);
				HttpTools.get(Constants.HTTP_CUSTOM_LOGIN, params, mAsyncHandler);
				
			} else{
				// Plate binding uses the member that parseResult stored earlier and builds a
				// separate parameter set without the device fields.
				User user = ((AppContext)getApplication()).getMember();
				RequestParams params2 = new RequestParams();
				params2.add("userId", user.userId);  // 用户Id
				params2.add("numberType", "");
				params2.add("plateNumber", mContent1); // 车牌号码
				params2.add("vehicleIdent", ""); // 车辆识别码
				params2.add("engineIdent", mContent2); // 发动机号
				params2.add("vehicleType", "");
				HttpTools.get(Constants.HTTP_CUSTOM_BIND, params2, mAsyncHandler);
			}
		}
	}
	
	/**
	 * 手机号验证
	 * 
	 * @param phone
	 * @return 验证通过返回true
	 */
	private boolean isPhoneValid(String phone) {
		// Allows an optional leading minus or plus followed by digits, and requires exactly 11
		// characters in total. For example, "13800138000" passes, and "+1380013800" also passes
		// because the sign counts toward the 11.
		Pattern p = Pattern.compile("^[-\\+]?[\\d]*$");
		return p.matcher(phone).matches() && (phone.length() == 11);
	}
	
	/**
	 * 车牌号验证
	 */
	private boolean isPlateValid(String plate) {
		// Checks only the length: any 7 characters pass.
		return plate.length() == 7;
	}

	/**
	 * 引擎号验证
	 */
	private boolean isEngineValid(String frame) {
		// Checks only the length: any 5 characters pass.
		return frame.length() == 5;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editFrameHint2:
			showImageDialog();
			break;

		case R.id.sign_in_button:
			attemptLogin();
			break;

		case R.id.regist_button:
			startActivity(new Intent(this, RegistActivity.class));
			break;

		case R.id.modeSwitcher:
			// Fast and normal modes switch with each other; plate mode goes back to fast mode.
			if(mLoginMode == FAST_MODE){
				mLoginMode = NORM_MODE;
			} else if(mLoginMode == NORM_MODE){
				mLoginMode = FAST_MODE;
			} else if(mLoginMode == PLATE_MODE){
				mLoginMode = FAST_MODE;
			}
			setLoginInfo();
			break;

		default:
			break;
		}
	}



	private void showImageDialog(){
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_image, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);

		try {
			// Loads the engine-number example image from assets. If opening it throws, the stack
			// trace is printed and no dialog appears.
			InputStream is = getAssets().open("engine_number_img.png");
			imageView.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
			
			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setContentView(layout);
			// Dims the screen behind the dialog.
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
			// Tapping the image closes the dialog.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		} catch (IOException e) {
			e.printStackTrace();
		}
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
			// In plate mode the response body is not parsed. The captured plate and engine values
			// are written onto the current member, and the guest and illegal-sum data are cleared
			// before entering the main screen.
			if(mLoginMode == PLATE_MODE){
				AppContext appContext = (AppContext) getApplication();
				User user = appContext.getMember();
				user.setPlate(mContent1);
				user.engineIdent = mContent2;
				appContext.setUser(user);
				
				appContext.setGuest(null);
				appContext.setIllegalSum(null);
				loginSuccess();
				
			} else{
				// Fast and normal mode replies are parsed as JSON that carries the user data.
				parseResult(msg.obj.toString());
			}
			break;

		default:
			break;
		}
	}

    /**
     * Copies any version fields present in the reply into AppContext, then reads the "userInfo"
     * object as a Guest in fast mode or as a User otherwise. If "userInfo" is missing or
     * malformed, an exception is thrown and caught below, so the screen stays open with a toast.
     */
    private void parseResult(String result) {
    	try {
    		JSONObject resultJson = new JSONObject(result);
    		AppContext appContext = (AppContext) getApplication();
    		
    		// 最新版本的一些信息
	        if (!resultJson.isNull("latestVersion"))
		        appContext.latestVersion = resultJson.getString("latestVersion");
	        if (!resultJson.isNull("versionUrl"))
	            appContext.versionUrl = resultJson.getString("versionUrl");
	        if (!resultJson.isNull("versionDesc"))
	            appContext.versionDesc = resultJson.getString("versionDesc");
	        
			Gson gson = new Gson();
			if(mLoginMode == FAST_MODE){
				Guest guest = gson.fromJson(resultJson.getJSONObject("userInfo").toString(), Guest.class);
				appContext.setGuest(guest);
				// A guest login clears any stored member, so only one identity is kept in
				// AppContext.
				appContext.setUser(null);
	    		
	    	} else{
				User user = gson.fromJson(resultJson.getJSONObject("userInfo").toString(), User.class);
				appContext.setUser(user);
	    	}
	    	
	    	if(mLoginMode == FAST_MODE){
	    		loginSuccess();
	    	} else{
	    		// A member login goes on to check whether a plate is already bound.
	    		checkPlate();
	    	}

		} catch (Exception e) {
			// Any parse failure is logged at info level and reported to the user in a toast; no
			// state is rolled back.
			Log.i(TAG, "parseResult Exception = " + e.getMessage());
			ToastUtil.show("用户数据有误，请重新登录");
		}
    }

    private void loginSuccess(){
		// Sets the static refresh flag on HomeFragment, then opens MainActivity and finishes this
		// screen, so Back does not return to the login screen.
		HomeFragment.refreshIllegal = true;
		startActivity(new Intent(this, MainActivity.class));
		finish();
    }

    private void checkPlate(){
		AppContext appContext = (AppContext) getApplication();
		// A member with an empty plate number switches this screen into plate mode, which clears
		// the fields, and the member stays in AppContext for the bind request. Otherwise the guest
		// and illegal-sum data are cleared and the main screen opens.
		if(appContext.getPlateNumber().length() == 0){
			mLoginMode = PLATE_MODE;
			ToastUtil.show("请绑定您的车牌");
			setLoginInfo();
		} else{
			appContext.setGuest(null);
			appContext.setIllegalSum(null);
			loginSuccess();
		}
    }
}
