/*
 * Checks the banner on the message tab. The test saves a logged-in user in SaveUtil, opens
 * ContactsActivity directly and taps the message tab. It then finds the banner page on screen and
 * reads the link stored in the tag of that page's first child. Clicking the page must open
 * WebViewActivity with that same link in its "url" extra.
 */
package com.obvoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obvoro.AppTest;
import com.obvoro.util.SaveUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import launcher.Device;

/** 消息标签：点底部的“消息”打开消息界面，热门论坛上方的轮播图显示标题与圆点，点图打开活动详情 */
public class MessageActivityTest extends AppTest {

	@Test
	public void messageTabShowsTheBannerThatOpensItsLink() {
		SaveUtil saveUtil = new SaveUtil(RuntimeEnvironment.getApplication());
		saveUtil.setStringToEditPop("userid", "201");
		saveUtil.setStringToEditPop("regtype", "1");
		saveUtil.saveLogin();
		// Opening ContactsActivity directly skips launch and login, because the screens read the
		// session just saved.
		device = new Device().open(new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class));

		device.click("tv_tab_message");

		assertTrue(device.screen(), device.current() instanceof MessageActivity);
		assertTrue(device.screen(), text("tv_title_banner").matches("春季人才招聘会|简历诊断工作坊"));
		// The dot row holds one dot per banner entry, and the backend serves two.
		assertEquals(2, ((ViewGroup) device.find("viewGroup_dot")).getChildCount());
		ViewPager pages = (ViewPager) device.find("vp_community");
		View shown = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			// A ViewPager also keeps neighbouring pages laid out, so the page on screen is the
			// child whose left edge equals the current scroll offset.
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				shown = ((ViewGroup) pages.getChildAt(i)).getChildAt(0);
			}
		}
		String link = (String) shown.getTag();
		assertTrue(link, link.matches("http://.*/cms/upfile/activity/20[12]\\.html"));
		shown.performClick();
		// Lets the activity start triggered by the click complete before the new screen is read.
		device.settle();
		assertEquals("WebViewActivity", screen());
		assertEquals("活动详情", text("tv_actionbar_title"));
		assertEquals(link, device.current().getIntent().getStringExtra("url"));
	}
}
