/*
 * Base class for the Robolectric tests that need a server. Before each test it empties the app's
 * activity list, starts a Backend on a free port and points the JVM's HTTP proxy at it, so the
 * app's plain-HTTP calls land there. After the test it stops that backend. The helpers read views
 * through the shared device field, and launch, register and login build on each other. Each leaves
 * device on the screen it reached. register depends on backend.smsCode returning the code the app
 * requested.
 */
package com.obvoro;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import launcher.Device;

/** 各项工作的测试共用：本进程里启动后端替身并经 JVM 代理指向它，应用由设备替身从 StartActivity 启动 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Backend backend;
	protected Device device;

	@Before
	public void startBackend() throws Exception {
		JobsAppliaction.activities.clear(); // 每个测试是一个新进程：上个测试留下的界面不在它的界面栈里
		backend = new Backend();
		// Port 0 lets the backend take any free port, and the port it actually bound is what the
		// proxy property receives.
		int port = backend.start(0);
		// Only the http.* proxy properties are set, so only plain-HTTP requests go through the
		// backend this way.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** 可见视图上的文字 */
	protected String text(String id) {
		return ((TextView) device.find(id)).getText().toString();
	}

	/** 当前界面的类名 */
	protected String screen() {
		return device.current().getClass().getSimpleName();
	}

	/** 列表里的数据行数（不算下拉头与加载更多） */
	protected int rows(String listId) {
		ListView list = (ListView) device.find(listId);
		// The header and footer views are subtracted from the adapter count. Example: a refresh
		// list with one header, one footer and three items reports 5, and this returns 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 点桌面图标（第一次新装，以后重新打开）；引导页出现时（首次打开，标志按当前账号存）翻到最后一页点立即体验 */
	protected Device launch() {
		// The first call starts a fresh install. Later calls restart the same Device, which keeps
		// its stored data the way reopening the app would.
		device = device == null ? new Device().start() : device.restart();
		// The guide appears only on a first open. When it does, one swipe reaches its last page,
		// where the enter button is.
		if (device.current() instanceof StartActivity) {
			device.swipe("vp_splash");
			device.click("bt_comming");
		}
		return device;
	}

	/** 从启动页进入注册页，用后端发出的验证码注册（company 为企业 HR），停在注册后的界面 */
	protected Device register(String mobile, boolean company) {
		launch();
		device.click("bt_register_login");
		device.click(company ? "rb_company_register" : "rb_person_register");
		device.type("et_phone_register", mobile);
		device.click("bt_code_register");
		device.type("et_code_register", backend.smsCode(mobile));
		device.type("et_psd_register", "123456");
		// Returns the Device after the register tap; callers check which screen they reached.
		return device.click("bt_register");
	}

	/** 注册后退出到登录页，再以该账号登录 */
	protected Device login(String mobile, boolean company) {
		launch();
		device.click(company ? "rb_company_login" : "rb_person_login");
		device.type("et_phone_login", mobile);
		device.type("et_psd_login", "123456");
		return device.click("bt_submit_login");
	}
}
