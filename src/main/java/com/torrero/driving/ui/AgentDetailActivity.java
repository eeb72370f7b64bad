/*
 * Shows an agent-service page in a WebView and lets the user submit a one-key agent request for
 * it. The caller passes the service type and title as intent extras; the type picks the page URL
 * and is sent again with the request. Page loading drives the progress dialog through progress
 * updates, and the HTTP request drives it through start and finish messages. Success shows a
 * confirmation toast and closes the screen.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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
 * 代办流程
 */
public class AgentDetailActivity extends BaseActivity {
    private MyProgressDialog mProgressDialog;
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_detail);
        // Both handlers must exist before the submit button can be tapped, since the click sends
        // its request through mAsyncHandler.
        mHandler = new BaseActivity.MyHandler(this);
        mAsyncHandler = new MyAsyncHttpResponseHandler(mHandler, 0);
        mProgressDialog = new MyProgressDialog(this);
        setWebView();
        String title = getIntent().getStringExtra(Constants.INTENT_AGENT_NAME);
        setCustomTitle(title);
        // The submit view is taken from the action bar's custom view, then relabelled, made
        // visible and given the request listener.
        TextView agent = (TextView)mActionBar.getCustomView().findViewById(R.id.submit);
        agent.setText("一键代办");
        agent.setVisibility(View.VISIBLE);
        agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RequestParams params = new RequestParams();
                params.add("userId", ((AppContext)getApplication()).getCurrentUserId());
                // A missing type extra defaults to 1, the same default getAgentPageUrl uses, so
                // the page and the request agree.
                params.add("agentType", ""+getIntent().getIntExtra(Constants.INTENT_AGENT_TYPE, 1));
                HttpTools.get(Constants.HTTP_ONE_KEY_AGENT, params, mAsyncHandler);
            }
        });
    }
    private void setWebView() {
        WebView webView = (WebView)findViewById(R.id.webView);
        // 设置WebView属性，能够执行JavaScript脚本
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setSupportZoom(true); //启用支持缩放
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The dialog is shown on any progress update while hidden, and dismissed when
                // progress reaches 100.
                if(!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                if(newProgress == 100) {
                    mProgressDialog.dismiss();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same WebView; returning true marks the URL as
                // handled here.
                view.loadUrl(url);
                return true;
            }
        });

        // The user id is appended as the only query parameter, so type 2 with user 42 loads
        // HTTP_AGENT + "njdb.jsp?userId=42".
        webView.loadUrl(getAgentPageUrl() + "?userId=" + ((AppContext)getApplication()).getCurrentUserId());
    }

    private String getAgentPageUrl() {
        String baseURI = Constants.HTTP_AGENT;
        // Types 1 to 3 each select their own page; any other value falls back to the same page as
        // type 3.
        switch (getIntent().getIntExtra(Constants.INTENT_AGENT_TYPE, 1)) {
            case 1:
                baseURI += "wzdb.jsp";
                break;
            case 2:
                baseURI += "njdb.jsp";
                break;
            case 3:
                baseURI += "qtdb.jsp";
                break;
            default:
                baseURI += "qtdb.jsp";
                break;
        }
        return baseURI;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // START and FINISH bracket the one-key request; SUCCESS confirms the submission and
        // finishes, returning to the previous screen.
        switch (msg.what) {
            case Constants.MSG_HTTP_START:
                mProgressDialog.show();
                break;
            case Constants.MSG_HTTP_FINISH:
                mProgressDialog.dismiss();
                break;
            case Constants.MSG_HTTP_SUCCESS:
                ToastUtil.show("感谢您的耐心等待信息，己提交。客服稍后将通过000-00000000与您联系");
                finish();
                break;
            default:
                break;
        }
    }
}
