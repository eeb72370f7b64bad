/*
 * Sends every GET and POST through one shared AsyncHttpClient with a 30-second timeout, adding to
 * each request a version parameter that carries the current client type. Replies go to
 * MyAsyncHttpResponseHandler, which forwards them to a Handler.
 */
package com.torrero.driving.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class HttpTools {

	private static AsyncHttpClient mClient = new AsyncHttpClient();
 
	/**
	 * Sent as the version parameter; setClientType changes it for all later requests, since it is
	 * static.
	 */
	private static String mClientType = "20";
    
    static {
    	mClient.setTimeout(30000);
    }
    
    public static void setClientType(String type) {
    	mClientType = type;
    }
    
    public static String getClientType() {
    	return mClientType;
    }
	
	public static void get(String url, RequestParams params,MyAsyncHttpResponseHandler handler) {
		// A null params is replaced by an empty set so that version can still be added; a non-null
		// one is modified in place.
		if(params == null)
			params = new RequestParams();
		params.add("version", mClientType);
		mClient.get(url, params,handler);
	}
 
	public static void post(String url, RequestParams params,MyAsyncHttpResponseHandler handler) {
		if(params == null)
			params = new RequestParams();
		params.add("version", mClientType);
		mClient.post(url, params,handler);
	}
}
