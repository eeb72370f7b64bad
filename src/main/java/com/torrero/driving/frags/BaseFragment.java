package com.torrero.driving.frags;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.torrero.driving.util.MyAsyncHttpResponseHandler;

import java.lang.ref.WeakReference;

/**
 * Base for the main tabs' fragments: the newInstance parameters, a common Handler and the
 * asynchronous response handler, as BaseActivity has them for activities.
 */
public class BaseFragment extends Fragment {

	protected String mParam1;
	protected String mParam2;

	// 异步通信公共Handler
	protected MyAsyncHttpResponseHandler mAsyncHandler;

	protected MyHandler mHandler; // 公共Handler

	/**
	 * Keeps the fragment weakly, so queued messages do not keep a destroyed fragment alive. A
	 * fragment no longer in an activity (its screen was closed) gets no more messages.
	 */
	public static class MyHandler extends Handler {
		WeakReference<BaseFragment> mReference;

		public MyHandler(BaseFragment fragment) {
			mReference = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseFragment fragment = mReference.get();
			if (fragment != null && fragment.getActivity() != null) {
				fragment.handleMessage(msg);
			}
		}
	}

	/**
	 * 主线程异步处理Message
	 */
	public void handleMessage(Message msg) {

	}
}
