package com.obvoro.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvoro.util.SaveUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import launcher.Device;

/** 消息标签：点底部的“消息”打开消息界面 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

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

	@Test
	public void messageTabOpensMessageScreen() {
		SaveUtil saveUtil = new SaveUtil(RuntimeEnvironment.getApplication());
		saveUtil.setStringToEditPop("userid", "201");
		saveUtil.setStringToEditPop("regtype", "1");
		saveUtil.saveLogin();
		Device device = new Device().open(new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class));

		device.click("tv_tab_message");

		assertTrue(device.screen(), device.current() instanceof MessageActivity);
	}
}
