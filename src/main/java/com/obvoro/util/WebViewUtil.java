/*
 * Prepares a WebView for in-app pages: scripts on, UTF-8 as the default text encoding, the page
 * scaled to fit the view width, and links kept inside the view. initWebView does all the setup,
 * then loads the url and logs it under the activity's class name.
 */
package com.obvoro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页控件设置：开启脚本，页面内的链接仍在本控件中打开
 */
public class WebViewUtil {
	private Activity activity;

	public WebViewUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置网页控件并加载 url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(WebView webView, String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the url here keeps the link from being handed to
				// another app.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		Tools.Log(activity, "url=" + url);
		webView.loadUrl(url);
	}
}
