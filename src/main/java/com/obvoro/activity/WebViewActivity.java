/*
 * Shows a web page in a WebView, with its title and url taken from the starting intent, and closes
 * on the action bar's left button.
 */
package com.obvoro.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvoro.R;

/**
 * Title: WebViewActivity<br>
 * Description:内置网页（帮助、关于、活动详情），标题与地址由 title、url 传入<br>
 */
public class WebViewActivity extends BaseActivity {

	private WebView wv_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setTitle(getText(getIntent().getStringExtra("title")));
		wv_webview = (WebView) findViewById(R.id.wv_webview);
		// JavaScript is turned on so scripted pages run.
		wv_webview.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本页打开
		wv_webview.setWebViewClient(new WebViewClient());
		wv_webview.loadUrl(getText(getIntent().getStringExtra("url")));
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		switch (position) {
		// Position 0 is the left button enabled in initView.
		case 0:
			finish();
			break;
		}
	}
}
