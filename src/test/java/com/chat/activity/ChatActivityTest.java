package com.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.obvoro.activity.MessageActivity;
import com.obvoro.util.SaveUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import launcher.Device;

/** 单聊：发出的文字显示在会话里，对方登录后在消息界面的会话列表中看到 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		int port = backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** 本地记下登录的用户，并像登录页那样以 "zp" + userid 登录聊天 */
	private void signIn(String userid, String nickname) {
		SaveUtil saveUtil = new SaveUtil(RuntimeEnvironment.getApplication());
		saveUtil.setStringToEditPop("userid", userid);
		saveUtil.setStringToEditPop("regtype", "1");
		saveUtil.setStringToEditPop("nickname", nickname);
		saveUtil.saveLogin();
		EMChatManager.getInstance().login("zp" + saveUtil.getUserId(), "CHAT_PASSWORD_PLACEHOLDER", null);
	}

	@Test
	public void sentTextReachesBothConversations() {
		signIn("301", "小王");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", "zp302");
		intent.putExtra("userName", "李经理");
		intent.putExtra("userHead", "");
		Device device = new Device().open(intent);

		device.type("et_sendmessage", "您好，想了解这个职位");
		device.click("btn_send");

		assertEquals(1, ((ListView) device.find("list")).getAdapter().getCount());
		assertTrue(device.texts(), device.texts().contains("您好，想了解这个职位"));

		signIn("302", "李经理");
		device.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));

		String shown = device.texts();
		assertTrue(shown, shown.contains("[chat_message_nickname] 小王"));
		assertTrue(shown, shown.contains("[chat_message_content] 您好，想了解这个职位"));
	}
}
