/*
 * Starts WebViewActivity directly with a title extra and a url extra. It checks that the action
 * bar shows the title and that the WebView's last loaded url, read through its Robolectric shadow,
 * is the url passed in. No backend is involved, so this class runs on its own runner instead of
 * extending AppTest.
 */
package com.obvoro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvoro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 内置网页：标题栏显示传入的标题，网页打开传入的地址 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void showsTitleAndLoadsUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("title", "帮助");
		intent.putExtra("url", "http://www.recruit.example/cms/help.html");
		// setup() takes the activity through create, start and resume, so the views exist and the
		// page load has been requested before the checks run.
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		assertEquals("帮助", ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText().toString());
		WebView webView = (WebView) activity.findViewById(R.id.wv_webview);
		assertEquals("http://www.recruit.example/cms/help.html", shadowOf(webView).getLastLoadedUrl());
	}
}
