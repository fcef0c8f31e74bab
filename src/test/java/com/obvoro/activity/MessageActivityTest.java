package com.obvoro.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvoro.AppTest;
import com.obvoro.util.SaveUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import launcher.Device;

/** 消息标签：点底部的“消息”打开消息界面 */
public class MessageActivityTest extends AppTest {

	@Test
	public void messageTabOpensMessageScreen() {
		SaveUtil saveUtil = new SaveUtil(RuntimeEnvironment.getApplication());
		saveUtil.setStringToEditPop("userid", "201");
		saveUtil.setStringToEditPop("regtype", "1");
		saveUtil.saveLogin();
		device = new Device().open(new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class));

		device.click("tv_tab_message");

		assertTrue(device.screen(), device.current() instanceof MessageActivity);
	}
}
