/*
 * Shows the signed-in user's name and plate number, and opens the personal-centre screens.
 * onCreate registers a local-broadcast receiver for BC_RESET_USER_INFO before any view exists.
 * onCreateView binds the views and fills them once, and each later broadcast refills them through
 * showUserInfo; onDestroy unregisters the receiver. A click picks its target activity by view id,
 * and the profile and password screens are swapped for RegistActivity whenever the app context
 * reports no VIP state.
 */
package com.torrero.driving.frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.ui.AboutActivity;
import com.torrero.driving.ui.FeedbackActivity;
import com.torrero.driving.ui.ModPasswdActivity;
import com.torrero.driving.ui.PersonalActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.util.AppContext;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The application object cast to AppContext, set in onCreate. It supplies the name, the plate
	 * and the VIP state that the click routing reads.
	 */
	private AppContext mAppContext;
	private TextView mUserName;
	private TextView mPlate;

	/*
	 * 监听用户信息变化
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Fires on each BC_RESET_USER_INFO broadcast; showUserInfo ignores it until onCreateView
		// has bound the text views.
		@Override
		public void onReceive(Context context, Intent intent) {
			showUserInfo();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the app's Application class to be AppContext; any other class throws
		// ClassCastException here, before the receiver is registered.
		mAppContext = (AppContext) getActivity().getApplication();
		// Registered in onCreate rather than onCreateView, so the receiver lives as long as the
		// fragment and matches the unregister in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
				new IntentFilter(Constants.BC_RESET_USER_INFO));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personal, container, false);
		mUserName = (TextView) v.findViewById(R.id.userName);
		mPlate = (TextView) v.findViewById(R.id.plate);
		v.findViewById(R.id.personalInfo).setOnClickListener(this);
		v.findViewById(R.id.modPasswd).setOnClickListener(this);
		v.findViewById(R.id.feedbackEntry).setOnClickListener(this);
		v.findViewById(R.id.about).setOnClickListener(this);
		showUserInfo();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate. getActivity() is still attached during onDestroy,
		// so the same LocalBroadcastManager instance is reached.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	private void showUserInfo() {
		// mUserName stays null until onCreateView, so a broadcast that arrives earlier does
		// nothing. mPlate is bound in the same step, so checking one view covers both.
		if (mUserName != null) {
			mUserName.setText(mAppContext.getUserName());
			mPlate.setText(mAppContext.getPlateNumber());
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.personalInfo:
			target = PersonalActivity.class;
			break;
		case R.id.modPasswd:
			target = ModPasswdActivity.class;
			break;
		case R.id.feedbackEntry:
			target = FeedbackActivity.class;
			break;
		// Only the four views set up in onCreateView use this listener, so the default branch is
		// the about entry.
		default:
			target = AboutActivity.class;
			break;
		}
		// 个人资料和修改密码只对会员开放，游客转到开通会员
		if ((target == PersonalActivity.class || target == ModPasswdActivity.class)
				&& !mAppContext.getVipState()) {
			target = RegistActivity.class;
		}
		getActivity().startActivity(new Intent(getActivity(), target));
	}
}
