/*
 * End-to-end UI tests for the settings screen and its neighbours: shortcuts, cache clearing,
 * update check, help and about pages, feedback, nearby people, the update download, push
 * notifications and the address picker. The helpers build on each other: person registers and logs
 * in, me opens the Me tab and closes its update prompt, and settings runs both and then opens
 * settings. Every test uses a different mobile number, so no two register the same account. One
 * piece of state outlives a test: the static push flag on StartActivity, which endPushMode clears
 * after each test.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvoro.AppTest;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.StartActivity;
import com.obvoro.activity.MessageActivity;
import com.obvoro.activity.RebackActivity;
import com.obvoro.activity.ResumePreviewActivity;
import com.obvoro.activity.SettingActivity;
import com.obvoro.activity.SystemMessageActivity;
import com.obvoro.activity.UserInfoActivity;
import com.obvoro.util.Const;

import launcher.Device;

/** 设置与其他（jobs.md 62-70）：设置入口、清缓存、检查更新、帮助与关于、意见反馈、附近、下载更新、推送、地址选择 */
public class SettingJobsTest extends AppTest {

	/** 注册并登录一个求职者，停在首页 */
	private void person(String mobile) {
		// Registration has to come first, because login signs in with the account it creates.
		register(mobile, false);
		login(mobile, false);
	}

	/** 打开“我的”，关掉打开时的静默更新提示 */
	private void me() {
		// The update prompt appears whenever Me opens, so it must be closed before anything on the
		// tab is clicked; updateServiceDownloadsWithNotification presses OK on the same prompt
		// instead, which starts the download.
		device.click("tv_tab_me").click("bt_cancal_alert");
	}

	/** 我的 → 设置 */
	private void settings(String mobile) {
		person(mobile);
		me();
		device.click("tv_actionbar_next");
	}

	/**
	 * Uses the application's own service, so shadowOf can read back the notifications the app
	 * posted.
	 */
	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void settingsShortcutsOpenResumeAndPrivacy() {
		settings("13800000011");
		assertTrue(device.current() instanceof SettingActivity);
		assertEquals("当前版本：1.0", text("tv_update_setting"));
		device.click("tv_setting_edit");
		// device.screen() is passed as the failure message, so a wrong screen is reported with
		// what was actually showing.
		assertTrue(device.screen(), device.current() instanceof ResumePreviewActivity);
		// Goes back to settings before trying the second shortcut.
		device.back().click("tv_setting_anonymity");
		assertTrue(device.screen(), device.current() instanceof UserInfoActivity);
	}

	@Test
	public void clearCacheEmptiesTheFilesFolder() {
		settings("13800000012");
		// Before clearing, the cache label shows a size that ends in "Kb)". After clearing it must
		// be empty and the files folder must have no entries left.
		assertTrue(text("tv_cache_setting"), text("tv_cache_setting").endsWith("Kb)"));
		device.click("ll_cache_setting").click("bt_ok_alert");
		assertEquals("清除完成", device.toast());
		assertEquals("", text("tv_cache_setting"));
		assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list().length);
	}

	@Test
	public void checkForUpdateOffersTheNewVersion() {
		settings("13800000013");
		device.click("ll_update_setting");
		assertEquals("检测到最新版本1.1，是否更新？", text("tv_msg_alert"));
	}

	@Test
	public void helpAndAboutOpenTheServerPages() throws Exception {
		settings("13800000014");
		device.click("tv_help_setting");
		// The shadow WebView records the last URL passed to it, so the page address can be checked
		// without rendering anything.
		String url = shadowOf((WebView) device.find("wv_webview")).getLastLoadedUrl();
		assertEquals("http://www.recruit.example/cms/help.html", url);
		// Fetches the page over a real connection, so this test needs the help host to answer;
		// try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("帮助"));
		}
		device.back().click("tv_about_setting");
		// About reuses the same web screen; only the action-bar title and the loaded URL change.
		assertEquals("关于我们", text("tv_actionbar_title"));
		assertEquals("http://www.recruit.example/cms/about.html", shadowOf((WebView) device.find("wv_webview")).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsSent() {
		settings("13800000015");
		device.click("tv_reback_setting").type("et_reback", "希望增加夜间模式").click("tv_actionbar_next");
		assertEquals("感谢您的反馈", device.toast());
		assertTrue(device.current() instanceof SettingActivity);
	}

	@Test
	public void feedbackEmptyIsRefusedByServer() {
		settings("13800000016");
		// Submitting with nothing typed must be refused with the server's message and leave the
		// user on the feedback screen.
		device.click("tv_reback_setting").click("tv_actionbar_next");
		assertEquals("内容不能为空", device.toast());
		assertTrue(device.current() instanceof RebackActivity);
	}

	@Test
	public void nearbyListsPeopleAroundMe() {
		person("13800000017");
		// The location is set while the first account is logged in; bt_exit_setting then logs that
		// account out.
		device.location(39.90, 116.40);
		me();
		device.click("tv_actionbar_next").click("bt_exit_setting");
		person("13800000018"); // 同一部手机：位置仍是上面那次
		me();
		device.click("rb_zb_me");
		// The expected text reads 116.4 and 39.9, not the two-decimal values passed to
		// device.location.
		assertTrue(text("tv_mine_location"), text("tv_mine_location").contains("经度 116.4，纬度 39.9"));
		// The nearby list shows the first account as "用户" followed by the last four digits of its
		// number: 13800000017 gives 用户0017.
		assertEquals("用户0017", text("tv_name_nearby"));
	}

	@Test
	public void updateServiceDownloadsWithNotification() throws Exception {
		person("13800000019");
		// Pressing OK on the update prompt starts the download instead of dismissing the prompt.
		device.click("tv_tab_me").click("bt_ok_alert");
		File apk = new File(new File(Environment.getExternalStorageDirectory(), Const.FILE_APK), "招聘.apk");
		assertEquals("新版本安装包（替身服务器提供的示例文件）", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// The download notification uses id 0, while the push test below reads id 1.
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("下载完成,点击安装。", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// contentView is a RemoteViews; applying it into a throwaway FrameLayout inflates the real
		// layout, so the progress text can be read.
		TextView progress = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.tv_progress_down);
		assertEquals("100%", progress.getText().toString());
	}

	@Test
	public void pushShowsNotificationThatOpensMessages() throws Exception {
		person("13800000020");
		device.push("{\"type\":\"3\",\"title\":\"新消息\",\"content\":\"有企业查看了你的简历\"}");
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("有企业查看了你的简历", String.valueOf(n.tickerText));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		assertEquals("新消息", ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), parent).findViewById(R.id.ts_content)).getText().toString());
		// A single push should raise the saved "msg" count to 1.
		assertEquals(1, JobsAppliaction.getInstance().getSaveUtil().getIntFromEditPop("msg"));
		// Sends the notification's PendingIntent the way a tap would; settle lets the activity it
		// starts come up.
		n.contentIntent.send();
		device.settle();
		assertTrue(device.screen(), device.current() instanceof SystemMessageActivity);
		// Back from system messages must land on the message list, so the push opens both screens.
		device.back();
		assertTrue(device.current() instanceof MessageActivity);
		// 推送之后再打开应用，启动页直接进入消息
		launch();
		assertTrue(device.screen(), device.current() instanceof MessageActivity);
	}

	/** 推送模式是 StartActivity 的静态标志，本进程里不再复位：别的测试要从普通启动开始 */
	@After
	public void endPushMode() throws Exception {
		// getDeclaredField reaches the flag whatever its visibility, and the null target works
		// because the field is static. If the field is renamed, NoSuchFieldException fails every
		// test in the class at teardown.
		Field pushMode = StartActivity.class.getDeclaredField("isPushMode");
		pushMode.setAccessible(true);
		pushMode.setBoolean(null, false);
	}

	@Test
	public void addressPickerReadsTheShippedDatabase() {
		settings("13800000021");
		// The address picker is reached from the resume preview, through the job objective, to the
		// address field.
		device.click("tv_setting_edit").click("tv_edit_objective").click("tv_address_chose");
		String picker = device.texts();
		assertTrue(picker, picker.contains("江苏省") && picker.contains("南京市") && picker.contains("玄武区"));
		// Position 4 in the first column must select the province whose cities include 广州市 and its
		// districts.
		device.item("listview0_address", 4);
		assertTrue(device.texts(), device.texts().contains("广州市") && device.texts().contains("天河区"));
		// Picking the fourth district entry (index 3) and confirming must write 天河区 into the
		// address field.
		device.click("tv_address_sdialog", 3).click("tv_done_sdialog");
		assertEquals("天河区", text("tv_address_chose"));
	}
}
