/*
 * Shows one vendor's details and user comments, fetched by the vendor id in the intent, and lets
 * the user post a rating and comment. loadData and submit go through HttpTools with two
 * MyAsyncHttpResponseHandler instances that post to the same mHandler. handleMessage tells their
 * replies apart by msg.arg2, then either parses the details or shows a success toast and reloads.
 * parse fills the views and the name, phone, address, point and id fields. onClick uses those
 * fields to place a call, open the map or post a comment, so they hold values only after a load
 * has succeeded.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;
import com.torrero.driving.entity.Comment;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.HttpTools;
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.ListViewForScrollView;
import com.torrero.driving.widget.MemberImgButton;
import com.torrero.driving.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.todddavies.components.progressbar.ProgressWheel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SellerDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SellerDetailActivity";
	/**
	 * handleMessage treats msg.arg2 equal to LOAD_DATA as a detail load and any other value as a
	 * submit, so the two tags must differ.
	 */
	private static final int LOAD_DATA = 1;
	private static final int SUBMIT = 2;

	private TextView mCommentCnt;
	private TextView mRemainTextCnt;
	/**
	 * Set by parse. It is null when the coordinates are missing, zero or unparsable, and then an
	 * address tap shows a toast instead of the map.
	 */
	private LatLonPoint mPoint;
	private TextView mDetail;
	private MemberImgButton mSellerComment;
	private ProgressWheel mRatingWheel;
	private String mSellerTele;
	private String mSellerAddr;
	private String mSellerName;
	private String mSellerId;

	private ListViewForScrollView mUserCommentList;
	private List<Comment> mUserComments;
	private RatingBar mMyRatingBar;
	private EditText mMyComment;
	private MyProgressDialog mProgressDialog;
	private MyAsyncHttpResponseHandler submitHandler;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_detail);
		// mHandler and mAsyncHandler are fields of BaseActivity. Both request handlers post to
		// this one mHandler, so handleMessage sees load and submit replies alike.
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, LOAD_DATA);
		submitHandler = new MyAsyncHttpResponseHandler(mHandler, SUBMIT);
		mProgressDialog = new MyProgressDialog(this);

		setCustomTitle("商家详情");

		initView();

		loadData();
	}

	private void initView() {
		mRatingWheel = (ProgressWheel) findViewById(R.id.rateCircle);
		mCommentCnt = (TextView) findViewById(R.id.commentCnt);
		mRemainTextCnt = (TextView) findViewById(R.id.remainTextCnt);
		findViewById(R.id.phone).setOnClickListener(this);
		findViewById(R.id.address).setOnClickListener(this);
		findViewById(R.id.detail).setOnClickListener(this);
		mDetail = (TextView) findViewById(R.id.detailContent);

		mSellerComment = (MemberImgButton) findViewById(R.id.comment);
		mSellerComment.setArrowImgResource(R.drawable.arrow_down);
		mSellerComment.setOnClickListener(this);

		mUserCommentList = (ListViewForScrollView) findViewById(R.id.commentContent);

		mMyRatingBar = (RatingBar) findViewById(R.id.myRatingBar);
		mMyComment = (EditText) findViewById(R.id.myComment);
		findViewById(R.id.submitComment).setOnClickListener(this);

		mMyComment.addTextChangedListener(new TextWatcher() {
			CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The remaining count is 500 minus the current length, e.g. 480 characters shows
				// 20.
				mRemainTextCnt.setText("还可提交" + (500 - temp.length()) + "字");
				if (temp.length() >= 500) {
					ToastUtil.show("您输入的字数已经超过限制");
					// Anything past the 500th character is cut, e.g. a paste reaching 520 keeps
					// the first 500. At exactly 500 the toast still shows and delete(500, 500)
					// removes nothing.
					s.delete(500, s.length());
				}
			}
		});

		mRatingWheel.setText("5.0");
		// The wheel uses 72 progress per rating point, so the default 5.0 gives 360.
		mRatingWheel.setProgress(72 * 5);
		mRemainTextCnt.setText("还可提交500字");
		ScrollView sv = (ScrollView) findViewById(R.id.rootView);
		sv.smoothScrollTo(0, 0);
	}

	private void loadData() {
		// Without a seller id no request is made and the default views stay as initView set them.
		String sellerId = getIntent().getStringExtra(Constants.INTENT_SELLER_ID);
		// Comments go to this seller even when the answer below lacks a field.
		mSellerId = sellerId;
		if (sellerId != null) {
			RequestParams params = new RequestParams();
			params.add("userId", ((AppContext) getApplication()).getCurrentUserId());
			params.add("vendorId", sellerId);
			HttpTools.get(Constants.HTTP_GET_VENDOR_DETAIL, params, mAsyncHandler);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case Constants.MSG_HTTP_SUCCESS:
			switch (msg.arg2) {
			case LOAD_DATA:
				// msg.obj holds the response body, which parse reads as JSON.
				parse(msg.obj.toString());
				break;
			default:
				ToastUtil.show("评论提交成功！");
				// The page reloads after a posted comment so the new comment, count and score
				// appear.
				loadData();
				break;
			}
			break;
		case Constants.MSG_HTTP_START:
			mProgressDialog.show();
			break;
		case Constants.MSG_HTTP_FINISH:
			mProgressDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void parse(String result) {
		// These defaults survive when the first try block stops before reaching the fields. Then
		// mPoint ends up null and the score "0" shows as progress 0 with text "0.0".
		String latitude = "0";
		String longitude = "0";
		String score = "0";
		try {
			// A missing field or bad JSON stops this block at that point. Fields and views set
			// before the failure keep their new values, and those after it keep their old ones.
			JSONObject object = new JSONObject(result);
			object = object.getJSONObject("vendorInfo");
			mSellerName = object.getString("vendorName");
			((TextView) findViewById(R.id.name)).setText(mSellerName);
			mSellerTele = object.getString("vendorTele");
			((MemberImgButton) findViewById(R.id.phone)).setText(mSellerTele);
			mSellerAddr = object.getString("vendorAddr");
			((MemberImgButton) findViewById(R.id.address)).setText(mSellerAddr);
			mDetail.setText(object.getString("vendorIntro"));
			// coordY is read as latitude and coordX as longitude.
			latitude = object.getString("coordY");
			longitude = object.getString("coordX");
			score = object.getString("vendorScore");
			int count = object.getInt("evalCount");
			mCommentCnt.setText(count + " 人评论");
			Gson gson = new Gson();
			Type typeToken = new TypeToken<List<Comment>>() {
			}.getType();
			mUserComments = gson.fromJson(object.getJSONArray("evalList").toString(), typeToken);
			// A new adapter is set on each load so that the freshly parsed mUserComments list is
			// shown.
			CommentAdapter adapter = new CommentAdapter();
			mUserCommentList.setAdapter(adapter);
			// This overwrites the intent's id with the id the server returns, which submit then
			// sends.
			mSellerId = object.getString("vendorId");
		} catch (Exception e) {
			Log.i(TAG, "parse Exception = " + e.getMessage());
		}

		try {
			if (latitude.length() == 0 || longitude.length() == 0) {
				mPoint = null;
			} else {
				double lat = Double.valueOf(latitude);
				double lon = Double.valueOf(longitude);
				// An exact zero on either axis is treated as no location.
				if (lat == 0 || lon == 0) {
					mPoint = null;
				} else {
					mPoint = new LatLonPoint(lat, lon);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mPoint = null;
		}
		try {
			float rating;
			// An empty score shows 5.0. For example, "3.5" gives (int) 252 progress and the text
			// "3.5".
			if (score.length() != 0) {
				rating = Float.valueOf(score);
			} else {
				rating = 5;
			}
			mRatingWheel.setProgress((int) (72 * rating));
			// Locale.US keeps a dot as the decimal mark whatever the device locale is.
			mRatingWheel.setText(String.format(Locale.US, "%.1f", rating));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mRatingWheel.setProgress(72 * 5);
			mRatingWheel.setText("5.0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail:
			if (mDetail.getVisibility() == View.VISIBLE) {
				mDetail.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
				mDetail.setVisibility(View.GONE);
			} else {
				mDetail.setVisibility(View.VISIBLE);
				mDetail.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
			}
			break;
		case R.id.phone:
			Intent intent = new Intent();
			// ACTION_CALL places the call directly with the number parse stored, rather than only
			// opening the dialer.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mSellerTele));
			startActivity(intent);
			break;
		case R.id.address:
			// mPoint is null until a load with usable coordinates succeeds.
			if (mPoint != null) {
				Intent mapIntent = new Intent(this, SellerLocationActivity.class);
				mapIntent.putExtra(Constants.INTENT_LOC_POINT, mPoint);
				mapIntent.putExtra(Constants.INTENT_LOC_NAME, mSellerName);
				mapIntent.putExtra(Constants.INTENT_LOC_ADDR, mSellerAddr);
				startActivity(mapIntent);
			} else {
				ToastUtil.show("对不起，该商户暂无地理位置信息");
			}
			break;
		case R.id.comment:
			if (mUserCommentList.getVisibility() == View.VISIBLE) {
				mUserCommentList.setVisibility(View.GONE);
				mSellerComment.setArrowImgResource(R.drawable.arrow_down);
			} else {
				mUserCommentList.setVisibility(View.VISIBLE);
				mSellerComment.setArrowImgResource(R.drawable.arrow_up);
			}
			break;
		case R.id.submitComment:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		RequestParams params = new RequestParams();
		params.add("userId", ((AppContext) getApplication()).getCurrentUserId());
		params.add("vendorId", mSellerId);
		// The rating is truncated to a whole number, e.g. 3.5 stars is sent as "3".
		params.add("evalScore", (int) mMyRatingBar.getRating() + "");
		params.add("evalContent", mMyComment.getText().toString());
		// The request goes through submitHandler, so its success reaches handleMessage as a submit
		// and triggers a reload.
		HttpTools.get(Constants.HTTP_SUBMIT_MY_COMMENT, params, submitHandler);
	}

	/**
	 * Shows the user name and comment text for each entry of mUserComments. It reads the
	 * activity's field directly, so it reflects whichever list the latest parse stored.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUserComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_user_comment, parent, false);
			}
			Comment comment = mUserComments.get(position);
			((TextView) convertView.findViewById(R.id.userName)).setText(comment.userName);
			((TextView) convertView.findViewById(R.id.userComment)).setText(comment.evalContent);
			return convertView;
		}

	}

}
