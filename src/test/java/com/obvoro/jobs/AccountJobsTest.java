/*
 * Drives the app through the screen by view id: each test clicks, types and swipes on the device,
 * then checks the current activity's simple name, a toast or a view's text. The static helpers
 * take the Device as a parameter, and the instance wrappers pass in the inherited device field.
 * Registration, launch, screen, text and the backend come from AppTest. Where a test needs an SMS
 * code, it reads the code the backend recorded and first types a different six-digit value to
 * reach the wrong-code path.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

import android.support.v4.view.ViewPager;

import com.obvoro.AppTest;

import launcher.Device;

/** 账号的各项工作（jobs.md 1-10）：启动与分流、引导页、登录、随便逛逛、注册、找回密码、企业认证、底部标签、退出 */
public class AccountJobsTest extends AppTest {

	/** 一张 PNG 照片（营业执照、头像、帖子配图）：相机替身把它写到应用要求的位置，或加进相册 */
	static String photo() {
		try {
			// createTempFile gives a fresh name on every call, and deleteOnExit removes the file
			// when the JVM ends.
			File f = File.createTempFile("licence", ".png");
			f.deleteOnExit();
			// A new TYPE_INT_RGB image starts all black, so this writes a plain 64×48 PNG. The
			// tests only need a readable image file, not its content.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
			return f.getPath();
		} catch (IOException e) {
			// Wrapping the IOException in an unchecked exception lets callers use photo() without
			// declaring throws.
			throw new RuntimeException(e);
		}
	}

	boolean shown(String id) {
		try {
			// A lookup that returns null and one that throws IllegalArgumentException both count
			// as not shown, so absent views can be asserted with assertFalse.
			return device.find(id) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** 个人中心 → 设置 → 退出登录 */
	void logOut() {
		// The order matters: the settings entry is clicked after the "me" tab, and the exit button
		// after settings.
		device.click("tv_tab_me");
		device.click("rb_setting_me");
		device.click("bt_exit_setting");
	}

	/** 注册个人账号（注册不建立登录状态：点“我的”回到登录页），再登录，停在首页 */
	void registerAndLogIn(String mobile) {
		register(mobile, false);
		device.click("tv_tab_me");
		// The password 123456 is the one these tests log in with after register.
		logIn(mobile, "123456", false);
	}

	void logIn(String mobile, String password, boolean company) {
		logIn(device, mobile, password, company);
	}

	/** 在登录页以该账号登录 */
	static void logIn(Device device, String mobile, String password, boolean company) {
		// The login type is chosen first because the server compares it with the account's type.
		// Choosing company for a personal account gives the mismatch toast checked below.
		device.click(company ? "rb_company_login" : "rb_person_login");
		device.type("et_phone_login", mobile);
		device.type("et_psd_login", password);
		device.click("bt_submit_login");
	}

	/** 在认证页拍照并上传营业执照 */
	static void uploadLicence(Device device) {
		device.click("iv_phone_audit");
		device.click("bt_tackphotos_audit");
		device.photo(photo());
		device.click("bt_submit_audit");
	}

	/** 在认证页打开并填好企业资料表单，各选择器各选一项 */
	static void fillCompanyForm(Device device) {
		device.click("bt_submit_audit");
		device.type("et_cmyname", "星辰科技");
		device.click("et_area");
		// The second argument picks an item by index: 0 for the area list, 1 for each picker in
		// the loop below.
		device.click("tv_address_sdialog", 0);
		device.click("tv_done_sdialog");
		device.type("et_address", "科技园一路1号");
		for (String picker : new String[] { "et_scale", "et_nature", "et_industry", "et_stern" }) {
			device.click(picker);
			device.click("tv_address_sdialog", 1);
			device.click("tv_done_sdialog");
		}
	}

	@Test
	public void launchRoutesToLoginUntilLoggedIn() {
		launch();
		// Restarting right after launch, with nobody logged in, must land on the login screen.
		// After logging in, the same restart must land on main.
		assertEquals("LoginActivity", device.restart().current().getClass().getSimpleName());
		registerAndLogIn("13800000001");
		assertEquals("MainActivity", device.restart().current().getClass().getSimpleName());
	}

	@Test
	public void firstLaunchShowsTheGuideThatEndsOnLogin() {
		// A new Device is started directly instead of calling launch(), and the test expects the
		// guide pager on that screen.
		device = new Device().start();
		ViewPager pages = (ViewPager) device.find("vp_splash");
		// There are two pages, so a single swipe reaches the last page, where the button is
		// expected.
		assertEquals(2, pages.getAdapter().getCount());
		assertFalse("立即体验只在最后一页", shown("bt_comming"));
		device.swipe("vp_splash");
		device.click("bt_comming");
		assertEquals("LoginActivity", screen());
	}

	@Test
	public void personAndCompanyLogIn() {
		register("13900000001", true);
		// Back leaves the company account's audit screen so that the personal registration can
		// start.
		device.back();
		registerAndLogIn("13800000001");
		assertEquals("MainActivity", screen());
		logOut();
		logIn("13900000001", "123456", true);
		// The company account has no licence yet, so its login goes to audit instead of main.
		assertEquals("还没有认证的企业账号进入企业认证", "AuditActivity", screen());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		register("13800000001", false);
		device.click("tv_tab_me");
		// Typing an empty string clears the phone field, which gives the "enter phone" toast.
		device.type("et_phone_login", "");
		device.click("bt_submit_login");
		assertEquals("请输入手机号", device.toast());
		device.type("et_phone_login", "13800000001");
		device.click("bt_submit_login");
		assertEquals("请输入密码", device.toast());
		logIn("13800000001", "654321", false);
		assertEquals("密码错误", device.toast());
		// The right password with the company radio still fails, because the account is personal.
		logIn("13800000001", "123456", true);
		assertEquals("该账号是个人账号，请选择个人登录", device.toast());
	}

	@Test
	public void guestBrowsesWithoutAnAccountUntilALoginIsNeeded() {
		launch();
		device.click("rb_company_login");
		assertFalse("企业登录没有随便逛逛", shown("tv_stroll"));
		device.click("rb_person_login");
		device.click("tv_stroll");
		assertEquals("MainActivity", screen());
		device.click("tv_tab_me");
		assertEquals("LoginActivity", screen());
	}

	@Test
	public void registerNeedsTheSmsCodeTheServerSent() {
		launch();
		device.click("bt_register_login");
		device.type("et_phone_register", "13800000001");
		device.click("bt_code_register");
		String code = backend.smsCode("13800000001");
		// The wrong code always differs from the real one: if the server sent 000000 this types
		// 111111, otherwise 000000.
		device.type("et_code_register", code.equals("000000") ? "111111" : "000000");
		device.type("et_psd_register", "123456");
		device.click("bt_register");
		assertEquals("验证码错误", device.toast());
		assertEquals("RegisterActivity", screen());
		device.type("et_code_register", code);
		device.click("bt_register");
		assertEquals("MainActivity", screen());
	}

	@Test
	public void registerChecksThePhoneAndTheFields() {
		launch();
		device.click("bt_register_login");
		device.click("bt_code_register");
		assertEquals("请输入手机号", device.toast());
		device.type("et_phone_register", "12345");
		device.click("bt_code_register");
		assertEquals("请输入正确的手机号", device.toast());
		device.type("et_phone_register", "13800000001");
		device.click("bt_register");
		assertEquals("请输入验证码", device.toast());
	}

	@Test
	public void forgottenPasswordIsReset() {
		register("13800000001", false);
		device.click("tv_tab_me");
		device.click("tv_forget");
		device.type("et_phone_forget", "13800000001");
		device.click("bt_submit_forget");
		assertEquals("13800000001", text("tv_phone_forget"));
		device.click("bt_getcode_forget");
		String code = backend.smsCode("13800000001");
		device.type("et_code_forget", code.equals("000000") ? "111111" : "000000");
		device.click("tv_actionbar_next");
		device.type("et_newpsd_reset", "abcdef");
		device.type("et_newpsdqr_reset", "abcdeg");
		device.click("bt_submit_reset");
		assertEquals("两次输入的密码不一致", device.toast());
		device.type("et_newpsdqr_reset", "abcdef");
		device.click("bt_submit_reset");
		// The wrong code is only rejected when the reset is submitted, not by the "next" step.
		assertEquals("验证码错误时密码不改", "验证码错误", device.toast());
		device.back();
		device.type("et_code_forget", code);
		device.click("tv_actionbar_next");
		device.click("bt_submit_reset");
		assertEquals("LoginActivity", screen());
		logIn("13800000001", "abcdef", false);
		assertEquals("MainActivity", screen());
	}

	@Test
	public void companyUploadsItsLicence() {
		register("13900000001", true);
		assertEquals("AuditActivity", screen());
		device.click("bt_submit_audit");
		// The button text stays "提交" when the submit runs without a photo, which shows no upload
		// was sent.
		assertEquals("没有照片时提交不发请求", "提交", text("bt_submit_audit"));
		uploadLicence(device);
		assertEquals("营业执照已上传，请完善公司资料", text("tv_upok_content"));
		assertEquals("完善企业信息", text("bt_submit_audit"));
	}

	@Test
	public void companyCompletesItsProfileAndIsVerified() {
		register("13900000001", true);
		uploadLicence(device);
		fillCompanyForm(device);
		device.click("bt_save");
		assertEquals("MeActivity", screen());
		// From the me screen, the action bar's next button leads to settings, where exit logs out.
		device.click("tv_actionbar_next");
		device.click("bt_exit_setting");
		logIn("13900000001", "123456", true);
		assertEquals("MainActivity", screen());
		assertFalse("企业账号没有人脉标签", shown("tv_tab_contact"));
	}

	@Test
	public void companyFormAsksForEachEmptyField() {
		register("13900000001", true);
		uploadLicence(device);
		device.click("bt_submit_audit");
		// Saving the empty form asks for the company name first. Once the name is filled, it asks
		// for the area, which checks the order of validation.
		device.click("bt_save");
		assertEquals("请输入企业名称", device.toast());
		device.type("et_cmyname", "星辰科技");
		device.click("bt_save");
		assertEquals("请选择所在地区", device.toast());
	}

	@Test
	public void tabsSwitchScreensAndBackTwiceLeavesMain() {
		registerAndLogIn("13800000001");
		device.back();
		assertEquals("再按一次退出", device.toast());
		assertEquals("MainActivity", screen());
		// The second back must come within the app's exit window, so nothing may run between the
		// two presses.
		device.back(); // 两秒内再按一次
		assertNull(device.current());
		// Launching again must land on a logged-in main screen, so the tabs are reachable without
		// logging in again.
		launch();
		device.click("tv_tab_me");
		assertEquals("MeActivity", screen());
		device.click("tv_tab_contact");
		assertEquals("ContactsActivity", screen());
		device.click("tv_tab_nearby");
		assertEquals("MainActivity", screen());
	}

	/** 断网时标题后加上“（未连接）”，连上后去掉 */
	@Test
	public void offlineTitleFollowsTheNetwork() {
		register("13800000001", false);
		device.click("tv_tab_message");
		device.network(false);
		assertEquals("消息（未连接）", text("tv_actionbar_title"));
		device.network(true);
		assertEquals("消息", text("tv_actionbar_title"));
	}

	@Test
	public void logOutClearsTheSession() {
		registerAndLogIn("13800000001");
		logOut();
		assertEquals("LoginActivity", screen());
		// Restarting after log-out still lands on login, so the cleared session has lasted past
		// the restart.
		assertEquals("LoginActivity", device.restart().current().getClass().getSimpleName());
	}
}
