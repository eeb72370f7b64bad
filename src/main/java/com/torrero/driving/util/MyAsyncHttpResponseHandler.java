/*
 * Turns the HTTP client's callbacks into Messages for a Handler and tags each with the request id
 * in arg2, so one Handler can serve several requests. Start and finish send plain status messages,
 * while failure and success carry text or data in obj. On success the body is parsed as JSON, and
 * its own statusCode decides the outcome: 1000 gives MSG_HTTP_SUCCESS with respData, and any other
 * code gives MSG_HTTP_FAILURE with the server message and the code in arg1. With a null Handler no
 * messages are sent, but toasts still show.
 */
package com.torrero.driving.util;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrero.driving.Constants;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	private Handler mHandler;
	/**
	 * Echoed in arg2 of every message; ids below 100 also get a toast when the server returns an
	 * error code.
	 */
	private int mRequestId;	//请求ID
	
	public MyAsyncHttpResponseHandler(Handler handler, int requestId) {
		mHandler = handler;
		mRequestId = requestId;
	}

	/* <p>请求开始</p>
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(mHandler != null) {
			Message msg = new Message();
			msg.what = Constants.MSG_HTTP_START;
			msg.arg2 = mRequestId;
			mHandler.sendMessage(msg);
		}
	}

	/* <p>请求JSON出错</p>
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFailure(int, org.apache.http.Header[], byte[], java.lang.Throwable)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		super.onFailure(statusCode, headers, errorResponse, e);
		ToastUtil.show("连接超时");
		if(mHandler != null) {
			Message msg = new Message();
			// Without a response body a generic network-error text is sent; otherwise the body
			// bytes are decoded with the platform default charset.
			if(errorResponse == null)
				msg.obj = "网络连接错误";
			else 
				msg.obj = new String(errorResponse);
			msg.what = Constants.MSG_HTTP_FAILURE;
			msg.arg2 = mRequestId;
			mHandler.sendMessage(msg);
		}
	}

	/* <p>请求结束</p>
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFinish()
	 */
	@Override
	public void onFinish() {
		super.onFinish();
		if(mHandler != null) {
			Message msg = new Message();
			msg.what = Constants.MSG_HTTP_FINISH;
			msg.arg2 = mRequestId;
			mHandler.sendMessage(msg);
		}
	}

	/* <p>请求JSON成功</p>
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {
		super.onSuccess(statusCode, headers, content);
		System.out.println("得到的返回码"+statusCode);
		try {
			String result = new String(content);
			JSONObject object = new JSONObject(result);
			int contentStatusCode = object.getInt("statusCode");
			String contentMessage = object.getString("message");
			Message msg = new Message();
			msg.arg2 = mRequestId;
            
			switch (contentStatusCode) {
			case 1000:
				// When respData is absent or JSON null, obj stays null, so receivers must handle a
				// success that carries no data.
				if (!object.isNull("respData")) {
					msg.obj = object.getJSONObject("respData");
				}
				
				msg.what = Constants.MSG_HTTP_SUCCESS;
				if(mHandler != null)
					mHandler.sendMessage(msg);
				break;
				
			default:
				// Maps known codes to fixed texts used only in the toast; for example, 1103 shows
				// 错误代码:1103(密码错误). Code 9999 and unknown codes show the server message.
				switch (contentStatusCode) {
				case 1100:
					result = "账号不存在";
					break;
					
				case 1101:
					result = "账号已退订";
					break;
				case 1102:
					result = "账号存在多个";
					break;
					
				case 1103:
					result = "密码错误";
					break;
					
				case 2101:
					result = "号牌号码不存在";
					break;
					
				case 2102:
					result = "车架号不存在";
					break;
				case 9999:
					result = contentMessage;
					break;
				default:
					result = contentMessage;
					break;
				}
				if(mRequestId < 100)
					ToastUtil.show("错误代码:" + contentStatusCode+"("+result+")");
				
				// obj carries the server's message rather than the mapped text, and arg1 carries
				// the code, so receivers can branch on it.
				msg.obj = contentMessage;
				msg.arg1 = contentStatusCode;
				msg.what = Constants.MSG_HTTP_FAILURE;
				if(mHandler != null)
					mHandler.sendMessage(msg);
				break;
			}
		} catch (Exception e) {
			// Any problem while parsing, such as a non-JSON body or a missing statusCode or
			// message field, ends here as a failure.
			e.printStackTrace();
			ToastUtil.show("网络数据出错，请稍后再试");
			if(mHandler != null)
				mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_HTTP_FAILURE, 0, mRequestId, "网络数据出错，请稍后再试"));
		}
	}

}
