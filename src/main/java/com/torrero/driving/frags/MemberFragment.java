/*
 * Shows the member page: a membership card whose image depends on the current month, three links
 * to other screens, and card sizes set from the page width. The card is shown face-up for VIP
 * members and face-down otherwise, and it shows plate and user name only when face-up. A VIP tap
 * flips the card with two chained 3D rotations, while a non-VIP tap opens registration. Sizing
 * waits for the first global layout that has a non-zero size, then the listener removes itself.
 */
package com.torrero.driving.frags;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrero.driving.R;
import com.torrero.driving.ui.AgentHallActivity;
import com.torrero.driving.ui.MemberEventListActivity;
import com.torrero.driving.ui.RegistActivity;
import com.torrero.driving.ui.SellerListActivity;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.Rotate3dAnimation;

/**
 * 会员页
 */
public class MemberFragment extends BaseFragment implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Twelve entries each, indexed by mMonth (0 to 11), so the two arrays must stay the same
	 * length and in the same order.
	 */
	private static final int[] UPSIDE_CARD_BG = { R.drawable.member_card_f_1, R.drawable.member_card_f_2,
			R.drawable.member_card_f_3, R.drawable.member_card_f_4, R.drawable.member_card_f_5,
			R.drawable.member_card_f_6, R.drawable.member_card_f_7, R.drawable.member_card_f_8,
			R.drawable.member_card_f_9, R.drawable.member_card_f_10, R.drawable.member_card_f_11,
			R.drawable.member_card_f_12 };
	private static final int[] DOWNSIDE_CARD_BG = { R.drawable.member_card_b_1, R.drawable.member_card_b_2,
			R.drawable.member_card_b_3, R.drawable.member_card_b_4, R.drawable.member_card_b_5,
			R.drawable.member_card_b_6, R.drawable.member_card_b_7, R.drawable.member_card_b_8,
			R.drawable.member_card_b_9, R.drawable.member_card_b_10, R.drawable.member_card_b_11,
			R.drawable.member_card_b_12 };

	private View mFragmentView;
	private FrameLayout mLayoutMemberCard;
	private ImageView mImageMemberCard;
	private TextView mTextMemberId;
	private TextView mTextPlate;
	/**
	 * True when the front image is shown; the flip animation toggles it and setMemberCardImage
	 * reads it.
	 */
	private boolean mIsCardUpSide = true;
	/**
	 * Zero-based month from Time, so January picks index 0 and December index 11.
	 */
	private int mMonth;

	public MemberFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString("param1");
			mParam2 = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike HomeFragment, the view is inflated again on each call, so the month and card side
		// are read again every time.
		mFragmentView = inflater.inflate(R.layout.fragment_member, container, false);
		Time time = new Time();
		time.setToNow();
		mMonth = time.month;
		initView(mFragmentView);
		// Width is not known until layout, so sizing is put off to onGlobalLayout.
		mFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		return mFragmentView;
	}

	private void initView(View v) {
		v.findViewById(R.id.layout1).setOnClickListener(this);
		v.findViewById(R.id.layout2).setOnClickListener(this);
		v.findViewById(R.id.layout3).setOnClickListener(this);
		mLayoutMemberCard = (FrameLayout) v.findViewById(R.id.flMemberCardImg);
		mImageMemberCard = (ImageView) v.findViewById(R.id.ivMemberCardBg);
		mTextPlate = (TextView) v.findViewById(R.id.tvMemberPlate);
		mTextMemberId = (TextView) v.findViewById(R.id.tvMemberId);
		v.findViewById(R.id.ivMemberCardBg).setOnClickListener(this);

		AppContext appContext = (AppContext) getActivity().getApplication();
		mTextPlate.setText(appContext.getPlateNumber());
		mTextMemberId.setText(appContext.getUserName());
		// Non-VIP members start face-down, which hides the plate and id text.
		if (appContext.getVipState()) {
			mIsCardUpSide = true;
			mImageMemberCard.setImageResource(UPSIDE_CARD_BG[mMonth]);
		} else {
			mIsCardUpSide = false;
			setMemberCardImage();
		}
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment MemberFragment.
	 */
	public static MemberFragment newInstance(String param1, String param2) {
		MemberFragment fragment = new MemberFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			getActivity().startActivity(new Intent(getActivity(), MemberEventListActivity.class));
			break;
		case R.id.layout2:
			getActivity().startActivity(new Intent(getActivity(), AgentHallActivity.class));
			break;
		case R.id.layout3:
			getActivity().startActivity(new Intent(getActivity(), SellerListActivity.class));
			break;
		case R.id.ivMemberCardBg:
			// VIP status is read again at tap time, so a change made elsewhere takes effect
			// without rebuilding the view.
			if (((AppContext) getActivity().getApplication()).getVipState())
				startMemberCardAnim(0, 90);
			else
				startActivity(new Intent(getActivity(), RegistActivity.class));
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		// Early layout passes can report zero size; the listener stays registered until a real
		// size arrives.
		if (mFragmentView.getHeight() == 0 || mFragmentView.getWidth() == 0) {
			return;
		}
		// Below API 16 only the older removeGlobalOnLayoutListener exists, so the method is chosen
		// by SDK level.
		if (Build.VERSION.SDK_INT < 16) {
			mFragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} else {
			mFragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}

		// Everything scales with page width: at 1080 px the card is 874 x 546 px, its container
		// 939 px wide, and text is 67.5 px for the plate and about 44 px for the id.
		int width = mFragmentView.getWidth();
		ViewGroup.LayoutParams layoutParams = mLayoutMemberCard.getLayoutParams();
		layoutParams.width = (int) (width * 0.81f);
		layoutParams.height = (int) (width * 0.506f);
		mLayoutMemberCard.setLayoutParams(layoutParams);

		RelativeLayout rlCard = (RelativeLayout) mFragmentView.findViewById(R.id.rlMemberCard);
		layoutParams = rlCard.getLayoutParams();
		layoutParams.width = (int) (width * 0.87f);
		rlCard.setLayoutParams(layoutParams);

		// Half the height of the bottom image, measured after layout, is kept clear below the
		// card.
		int padding = mFragmentView.findViewById(R.id.ivMemberCardBottom).getHeight() / 2;
		mLayoutMemberCard.setPadding(0, 0, 0, padding);

		float textSize = width * 0.0625f;
		mTextPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textSize = width * 0.0407f;
		mTextMemberId.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * First half of the flip: the card turns about its centre from fromDegrees to toDegrees over
	 * 350 ms, speeding up as it goes.
	 */
	private void startMemberCardAnim(float fromDegrees, float toDegrees) {
		final float centerX = mImageMemberCard.getWidth() / 2.0f;
		final float centerY = mImageMemberCard.getHeight() / 2.0f;

		// 创建3d旋转动画
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 400.0f, true);
		rotation.setDuration(350);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The second half is posted instead of run inline, so it starts after the first
				// animation has finished.
				mLayoutMemberCard.post(new Runnable() {

					@Override
					public void run() {
						// The face is swapped while the card is edge-on, then it turns from -90
						// back to 0, slowing down, so the new side comes into view.
						mIsCardUpSide = !mIsCardUpSide;
						setMemberCardImage();
						Rotate3dAnimation rotationAnimation = new Rotate3dAnimation(-90, 0, centerX, centerY, 400.0f,
								false);
						rotationAnimation.setDuration(350);
						rotationAnimation.setInterpolator(new DecelerateInterpolator());
						mLayoutMemberCard.startAnimation(rotationAnimation);
					}
				});
			}
		});
		mLayoutMemberCard.startAnimation(rotation);
	}

	private void setMemberCardImage() {
		// Picks the image for the current side and month; the plate and id text are shown only on
		// the front.
		if (mIsCardUpSide) {
			mImageMemberCard.setImageResource(UPSIDE_CARD_BG[mMonth]);
			mTextMemberId.setVisibility(View.VISIBLE);
			mTextPlate.setVisibility(View.VISIBLE);
		} else {
			mImageMemberCard.setImageResource(DOWNSIDE_CARD_BG[mMonth]);
			mTextMemberId.setVisibility(View.GONE);
			mTextPlate.setVisibility(View.GONE);
		}
	}

}
