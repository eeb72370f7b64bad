/*
 * Collects free-text feedback and sends it, with the current user id, as a GET request to
 * Constants.HTTP_FEEDBACK. The response handler is built around mHandler. handleMessage turns the
 * request's start, finish and success messages into showing the progress dialog, hiding it, and a
 * toast followed by finish().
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
import com.torrero.driving.util.MyAsyncHttpResponseHandler;
import com.torrero.driving.util.ToastUtil;
import com.torrero.driving.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

/**
 * Screen that sends the typed feedback to the server. It closes itself when MSG_HTTP_SUCCESS
 * arrives.
 */
public class FeedbackActivity extends BaseActivity {
	
	private MyProgressDialog mProgressDialog;
	private EditText mFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_feedback);
		this.setCustomTitle(R.string.title_activity_feedback);
		mHandler = new MyHandler(this);
		mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
		mProgressDialog = new MyProgressDialog(this);
		this.mFeedback = (EditText)this.findViewById(R.id.feedback);
		this.findViewById(R.id.submitFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mFeedback.getText().toString();
				// Only zero-length text is refused with a toast; text made only of spaces is still
				// sent.
				if(content == null || content.length() == 0){
					ToastUtil.show("请输入您的意见与建议");
				}else{
					submit(content);
				}
			}
		});
	}
	
	/**
	 * Both values travel as query parameters of a GET, and the user id comes from the
	 * application-wide AppContext.
	 */
	private void submit(String content){
		RequestParams params = new RequestParams();
		params.add("userId", ((AppContext)this.getApplication()).getCurrentUserId());
		params.add("feedback", content);
		HttpTools.get(Constants.HTTP_FEEDBACK, params, mAsyncHandler);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Other message codes do nothing here beyond the super call.
		super.handleMessage(msg);
		switch(msg.what){
		case Constants.MSG_HTTP_START: 
			mProgressDialog.show();
			break;
		case Constants.MSG_HTTP_FINISH:
			mProgressDialog.dismiss();
			break;
		case Constants.MSG_HTTP_SUCCESS:
			ToastUtil.show("提交成功");
			// The toast is raised before finish so it stays on screen after the activity closes.
			this.finish();
			break;
		}
	}
}
