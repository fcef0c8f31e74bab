/*
 * Drives a one-to-one chat on top of AppTest's backend. signIn stores the session in SaveUtil and
 * logs in to the EaseMob chat manager, and each test then opens ChatActivity through a Device,
 * with the peer's chat id in the intent. The first test sends a text and checks the conversation
 * list, then signs in as the peer and reads MessageActivity. The second checks that the avatar
 * opens an image dialog that a tap closes. signIn has to run before any screen opens, because the
 * screens read the stored user.
 */
package com.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.obvoro.AppTest;
import com.obvoro.activity.MessageActivity;
import com.obvoro.util.SaveUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import launcher.Device;

/** 单聊：发出的文字显示在会话里，对方登录后在消息界面的会话列表中看到 */
public class ChatActivityTest extends AppTest {

	/** 本地记下登录的用户，并像登录页那样以 "zp" + userid 登录聊天 */
	private void signIn(String userid, String nickname) {
		SaveUtil saveUtil = new SaveUtil(RuntimeEnvironment.getApplication());
		saveUtil.setStringToEditPop("userid", userid);
		saveUtil.setStringToEditPop("regtype", "1");
		saveUtil.setStringToEditPop("nickname", nickname);
		saveUtil.saveLogin();
		// The chat id is "zp" plus the id just saved, read back through getUserId. That is why the
		// intent's "zp302" matches account 302, which signs in later in the same test.
		EMChatManager.getInstance().login("zp" + saveUtil.getUserId(), "CHAT_PASSWORD_PLACEHOLDER", null);
	}

	@Test
	public void sentTextReachesBothConversations() {
		signIn("301", "小王");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", "zp302");
		intent.putExtra("userName", "李经理");
		intent.putExtra("userHead", "");
		// The Device goes into the inherited field so that AppTest's helpers and later steps share
		// it.
		device = new Device().open(intent);

		device.type("et_sendmessage", "您好，想了解这个职位");
		device.click("btn_send");

		// The list starts empty, so one send must give exactly one adapter row.
		assertEquals(1, ((ListView) device.find("list")).getAdapter().getCount());
		assertTrue(device.texts(), device.texts().contains("您好，想了解这个职位"));

		// The second sign-in replaces the first in the same process, and the same Device then
		// opens the peer's message screen.
		signIn("302", "李经理");
		device.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));

		String shown = device.texts();
		assertTrue(shown, shown.contains("[chat_message_nickname] 小王"));
		assertTrue(shown, shown.contains("[chat_message_content] 您好，想了解这个职位"));
	}

	/** 点消息旁的头像，头像大图在对话框里显示，点图关闭 */
	@Test
	public void headOpensBigPicture() {
		signIn("303", "小张");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", "zp304");
		device = new Device().open(intent);
		device.type("et_sendmessage", "在吗");
		device.click("btn_send");

		device.click("iv_userhead");
		device.click("dialog_image");
		// The dialog counts as closed when the current activity's decor view is again the first
		// window the Device lists, so no dialog window is left above it.
		assertTrue(device.current().getWindow().getDecorView() == device.windows().get(0));
	}
}
