/*
 * Drives the contacts, new-friend and system-message screens on an emulated device. Accounts and
 * relationships are first seeded by direct form posts to the local HTTP endpoint: user and offer
 * build on register, and register builds on post. Each test then logs in through the UI and checks
 * shown texts, toasts and the current activity. post fails the test on any reply whose code is not
 * 200, so every seeding step must succeed before the device is driven.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import android.view.View;
import android.widget.Button;

import com.chat.activity.ChatActivity;
import com.obvoro.AppTest;
import com.obvoro.R;
import com.obvoro.activity.NewFriends;
import com.obvoro.activity.SystemMessageActivity;
import com.obvoro.activity.UserInfoActivity;
import com.obvoro.util.JsonUtil;

/** 人脉、好友、系统消息（jobs.md 51–53、55；单聊 54 见 ChatActivityTest） */
public class FriendsJobsTest extends AppTest {

	/** 51 好友列表：列出好友，按昵称过滤、取消过滤，点好友进入与他的聊天 */
	@Test
	public void friendsList() throws Exception {
		// friendadd is posted with the friend as userid and me as friendid, so the request comes
		// from the friend. acceptfriend then has me accept it, so the two are already friends
		// before login.
		String me = user("13600000001"), friend = user("13600000002");
		post("acttype", "friendadd", "userid", friend, "friendid", me, "nickname", "用户0002");
		post("acttype", "acceptfriend", "userid", me, "friendid", friend);
		login("13600000001", false);

		device.click("tv_tab_contact");
		assertShown("[tv_name] 用户0002");
		device.click("ctv_search_contacts");
		// The typed letter matches no friend name, so the filtered list must lose the friend's
		// row.
		device.type("ret_search_contacts", "张");
		assertFalse(device.texts().contains("[tv_name] 用户0002"));
		// Clicking this view cancels the filter and the full list comes back.
		device.click("tv_search_contacts");
		assertShown("[tv_name] 用户0002");

		// Opens the first contact row, the only friend, which must lead straight into a chat
		// titled with that friend's name.
		device.item("listview_contacts", 0);
		assertTrue(device.current() instanceof ChatActivity);
		assertShown("[tv_actionbar_title] 用户0002");
	}

	/** 52 接受好友请求：新朋友里对方的请求显示“接受”，接受后变为“已接受”；回到人脉即列出接受的好友 */
	@Test
	public void acceptFriendRequest() throws Exception {
		// Two pending requests come from different accounts, so the new-friends list has two rows,
		// each with its own accept button.
		String me = user("13600000003"), other = user("13600000004"), third = user("13600000005");
		post("acttype", "friendadd", "userid", other, "friendid", me, "nickname", "用户0004");
		post("acttype", "friendadd", "userid", third, "friendid", me, "nickname", "用户0005");
		login("13600000003", false);

		device.click("tv_tab_contact");
		device.click("tv_peer_contacts");
		assertTrue(device.current() instanceof NewFriends);
		assertShown("[tv_name_newfriend] 用户0004");
		// The button label is read before and after the click to prove it changes from accept to
		// accepted.
		assertEquals("接受", ((Button) device.find("bt_add_newfriend")).getText().toString());
		device.click("bt_add_newfriend");
		assertEquals("已接受好友请求", device.toast());
		assertEquals("已接受", ((Button) device.find("bt_add_newfriend")).getText().toString());
		// Index 1 targets the second row's button and accepts the other request; its toast is not
		// checked.
		device.click("bt_add_newfriend", 1);
		// Back on contacts, both accepted requests must now be listed as friends.
		device.back();
		assertShown("[tv_name] 用户0004");
		assertShown("[tv_name] 用户0005");
	}

	/** 53 加好友：从人才列表打开对方资料，“添加”发出请求；再点一次被告知等待验证 */
	@Test
	public void addFriend() throws Exception {
		user("13600000005");
		user("13600000006");
		login("13600000005", false);

		device.click("rb_jz");
		// Item 1 of the talent list opens another user's profile, where the add view is shown.
		device.item("listview_refresh", 1);
		assertTrue(device.current() instanceof UserInfoActivity);
		assertShown("[tv_chart] 添加");
		device.click("fl_chart");
		assertEquals("好友请求已发送", device.toast());
		// A second tap on the same add view must be refused, which proves the server kept the
		// first request.
		device.click("fl_chart");
		assertEquals("已发送过好友请求，请等待验证", device.toast());
	}

	/** 55 系统消息：领取注册红包；企业决定录用后在“悬赏”页确认入职 */
	@Test
	public void redPacketAndOffer() throws Exception {
		String me = user("13600000007");
		// The hire decision is seeded before login, so the reward tab already holds it when
		// opened.
		offer(me, "13600000007");
		login("13600000007", false);

		device.click("tv_tab_message");
		device.click("ll_msg_system");
		assertTrue(device.current() instanceof SystemMessageActivity);
		assertShown("[tv_msg] 新用户注册红包");
		// The first bt_done is the red packet's claim button, and its label must change after
		// claiming.
		device.click("bt_done");
		assertEquals("领取成功，5.00元已存入余额", device.toast());
		assertEquals("已领取", ((Button) device.find("bt_done")).getText().toString());

		// The reward tab shows the offer, and its bt_done confirms joining.
		device.click("rb_reward");
		assertShown("决定录用你担任Java开发工程师");
		device.click("bt_done");
		assertEquals("已确认入职", device.toast());
		assertEquals("已确认", ((Button) device.find("bt_done")).getText().toString());
	}

	/** 55 新消息的标示：有未读系统消息时显示，各页签都看过后再进“消息”不再显示 */
	@Test
	public void systemMessageMarkClearsOnceRead() throws Exception {
		user("13600000008");
		login("13600000008", false);

		device.click("tv_tab_message");
		// A fresh account has an unread system message, so the mark is visible on the first visit.
		assertEquals(View.VISIBLE, device.find("iv_msg_status").getVisibility());
		device.click("ll_msg_system");
		device.click("rb_reward");
		device.click("rb_msg");
		device.back();
		// Leaving to another tab and coming back makes the message page show again with the mark
		// state rechecked.
		device.click("tv_tab_nearby");
		device.click("tv_tab_message");
		assertEquals(View.GONE, device.current().findViewById(R.id.iv_msg_status).getVisibility());
	}

	private void assertShown(String text) {
		// texts() is a single string, so contains is a substring check, and a prefix such as
		// [tv_name] ties the text to that view id. device.screen() is the failure message, so a
		// failure prints what was on screen.
		assertTrue(device.screen(), device.texts().contains(text));
	}

	/** 另一部手机上注册的求职者（密码 123456），回其 userid */
	private String user(String mobile) throws Exception {
		// regtype "1" is used for these personal accounts, while offer uses "2" for the company
		// account.
		return register(mobile, "1");
	}

	@SuppressWarnings("unchecked")
	private String register(String mobile, String regtype) throws Exception {
		// getsmscode must come first so that backend.smsCode(mobile) has a code to return for
		// useradd.
		post("acttype", "getsmscode", "mobile", mobile);
		HashMap<String, Object> r = post("acttype", "useradd", "regtype", regtype, "mobile", mobile, "password", "123456", "smscode",
				backend.smsCode(mobile));
		// The new userid sits in the reply's result map. String.valueOf turns a numeric id into
		// text and turns a missing one into the text "null".
		return String.valueOf(((HashMap<String, Object>) r.get("result")).get("userid"));
	}

	/** 一家企业发布职位，求职者（userid person、手机 mobile）投递，企业决定录用 */
	@SuppressWarnings("unchecked")
	private void offer(String person, String mobile) throws Exception {
		// Registers the company account, then fills in its company profile before a position is
		// added.
		String hr = register("13600000099", "2");
		post("acttype", "companyedit", "userid", hr, "name", "星辰科技", "area", "北京市,北京市,朝阳区", "address", "望京", "scale", "50-99人",
				"property", "民营", "industry", "互联网/IT", "welfare", "五险一金");
		post("acttype", "postionadd", "userid", hr, "name", "Java开发工程师", "type", "1", "subtypeid", "11", "area", "北京市,北京市,朝阳区",
				"salary", "8000-12000", "describe", "负责后台开发");
		// Takes the id of the first position returned; the test relies on it being the one just
		// added.
		String postion = String.valueOf(((ArrayList<HashMap<String, Object>>) post("acttype", "getpostionlist", "filter", "1").get("result"))
				.get(0).get("id"));
		// Applies the person to that position, with the mobile as content.
		post("acttype", "recommenduser", "userid", person, "postionid", postion, "content", mobile);
		String resume = String.valueOf(((ArrayList<HashMap<String, Object>>) post("acttype", "getresumelist", "userid", hr).get("result"))
				.get(0).get("id"));
		// Sets the status of the first resume in the company's list, which is the application made
		// just above.
		post("acttype", "updateresumestatus", "userid", hr, "resumeid", resume, "status", "7");
	}

	/** 直接向后端替身发一个请求（另一部手机） */
	private HashMap<String, Object> post(String... kv) throws Exception {
		// Builds a form body from alternating key/value arguments, and only the values are
		// URL-encoded. For example post("a","x y") sends a=x+y. An odd count of arguments throws
		// on kv[i + 1].
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Targets loopback on the port in the http.proxyPort property; if the property is unset,
		// the URL holds "null" and the request fails.
		URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/cms/v2.zp");
		// NO_PROXY bypasses any configured proxy, so the request goes straight to that port.
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, which fails the test before any JSON is
		// parsed.
		HashMap<String, Object> reply = JsonUtil.parseJsonFinal(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// The code is compared as text, so a numeric 200 and a string "200" both pass, and the
		// whole reply is the failure message.
		assertEquals(reply.toString(), "200", String.valueOf(reply.get("code")));
		return reply;
	}
}
