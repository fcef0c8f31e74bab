/*
 * Runs the company flows. An HR account registers and completes its company through
 * PositionJobsTest's helpers, and a person then views, follows and routes to that company. The HR
 * admin console edits the manager and the company, adds and edits a sub-account, and lets a
 * sub-account resign. Every scenario starts from register(HR, true) followed by completeCompany,
 * because the console and the company pages need a verified company. The expected address and name
 * come from the data completeCompany enters.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;


import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.AppTest;
import com.obvoro.JobsAppliaction;
import com.obvoro.activity.ControlActivity;
import com.obvoro.util.SaveUtil;

/** 公司的各项工作（jobs.md 23-29）：查看公司、关注、路线、关注的公司、管理员后台、子账号、子账号离职 */
public class CompanyJobsTest extends AppTest {

	/**
	 * HR and PERSON are PositionJobsTest's numbers, so that class's fixtures describe these same
	 * accounts. SUB is the sub-account's phone.
	 */
	static final String HR = PositionJobsTest.HR, PERSON = PositionJobsTest.PERSON, SUB = "13900000002";

	/** 企业 HR 注册、完善资料并发布一个职位，再由个人注册登录，停在首页 */
	void companyWithAPositionAndAPerson() throws Exception {
		register(HR, true);
		PositionJobsTest.completeCompany(device);
		PositionJobsTest.publish(device, "Java工程师");
		register(PERSON, false);
		// Ends logged in as the person on the main screen, so openTheCompany can start from there.
		login(PERSON, false);
	}

	/** 个人在首页“企业”一栏打开第一家公司 */
	void openTheCompany() {
		device.click("rb_sx");
		// The one registered company is at position 1 of the "企业" list.
		device.item("listview_refresh", 1);
	}

	/** 企业 HR：个人中心 → 设置 → 管理员 */
	void openTheConsole() {
		device.click("tv_tab_me");
		device.click("tv_actionbar_next");
		device.click("tv_setting_anonymity");
	}

	@Test
	public void viewACompany() throws Exception {
		companyWithAPositionAndAPerson();
		openTheCompany();
		assertEquals("CompanyInfoActivity", screen());
		assertEquals("星辰科技", text("tv_cname_cpyinfo"));
		assertEquals("江苏省,南京市,玄武区", text("tv_location_cpy"));
		assertEquals("中山路1号", text("tv_address_cpy"));
		// The count is 1 because exactly one position was published.
		assertEquals("1", text("tv_counts_cpyinfo"));
		device.click("tv_open_company");
		assertEquals("收缩", text("tv_open_company"));
		device.click("ll_cpyjobsitem");
		assertEquals("JobInfoActivity", screen());
		assertEquals("Java工程师", text("et_name_job"));
	}

	@Test
	public void followAndUnfollowACompany() throws Exception {
		companyWithAPositionAndAPerson();
		openTheCompany();
		device.click("tv_follow_company");
		assertEquals("关注成功", device.toast());
		assertEquals("取消关注", text("tv_follow_company"));
		device.click("tv_follow_company");
		assertEquals("已取消关注", device.toast());
		assertEquals("关注", text("tv_follow_company"));
		device.click("iv_actionbar_more");
		device.click("tv_attention");
		assertEquals("关注成功", device.toast());
		assertEquals("取消关注", text("tv_follow_company"));
	}

	@Test
	public void routeToTheCompany() throws Exception {
		companyWithAPositionAndAPerson();
		openTheCompany();
		device.click("bt_gps_cpyinfo");
		assertEquals("PoiKeywordSearchActivity", screen());
		assertEquals("江苏省,南京市,玄武区中山路1号", text("tv_address_poi"));
	}

	@Test
	public void followedCompaniesDropAnUnfollowedOne() throws Exception {
		companyWithAPositionAndAPerson();
		openTheCompany();
		device.click("tv_follow_company");
		device.back();
		device.click("tv_tab_me");
		device.click("rb_gzqy_me");
		assertEquals("关注的企业", text("tv_actionbar_title"));
		// rows() leaves out the header and footer, so 1 means exactly the one followed company.
		assertEquals(1, rows("listview_refresh"));
		device.item("listview_refresh", 1);
		device.click("tv_follow_company");
		device.back();
		assertEquals("FollowActivity", screen());
		// The follow list reloads when the screen is shown again after the unfollow made on the
		// detail page.
		assertEquals(0, rows("listview_refresh"));
	}

	@Test
	public void hrAdminConsoleEditsTheManagerAndTheCompany() throws Exception {
		register(HR, true);
		PositionJobsTest.completeCompany(device);
		openTheConsole();
		assertEquals("ControlActivity", screen());
		assertEquals(HR, text("et_loginname_manager"));
		// Clearing the password field makes the save check refuse it.
		device.type("et_pwd_manager", "");
		device.click("bt_save_manager");
		assertEquals("请输入密码", device.toast());
		device.type("et_pwd_manager", "123456");
		device.type("et_name_manager", "王经理");
		device.type("et_job_manager", "招聘主管");
		device.click("bt_save_manager");
		assertEquals("保存成功", device.toast());
		device.back();
		device.click("tv_setting_anonymity");
		// Reopening the manager tab reads the saved name back from the server.
		assertEquals("资料从服务器读回", "王经理", text("et_name_manager"));
		device.click("rb_wei_control");
		assertEquals("星辰科技", text("et_cmyname"));
		device.type("et_cmyname", "");
		device.click("bt_save");
		assertEquals("请输入企业名称", device.toast());
		device.type("et_cmyname", "星辰网络");
		device.click("bt_save");
		assertEquals("公司资料已保存，审核通过", device.toast());
		assertEquals("ControlActivity", screen());
	}

	@Test
	public void hrAddsAndEditsASubAccount() throws Exception {
		register(HR, true);
		PositionJobsTest.completeCompany(device);
		openTheConsole();
		device.click("rb_manage_control");
		device.click("bt_add_manage_account");
		// Each row gives the toast expected after pressing OK, then the field to fill before the
		// next press. A null field means the area picker instead. Trace: no area, pick one; no
		// phone, type "123"; bad format, type SUB; no password; no position. After these five rows
		// the sixth press succeeds.
		String[][] steps = { { "请选择所在地区", null, null }, { "请输入手机号", "et_phone_sdialog", "123" }, { "手机号格式错误", "et_phone_sdialog", SUB },
				{ "请输入密码", "et_pwd_sdialog", "123456" }, { "请输入职位", "et_job_sdialog", "招聘专员" } };
		for (String[] step : steps) {
			device.click("bt_ok_sdialog");
			assertEquals(step[0], device.toast());
			if (step[1] == null) {
				device.click("ll_address_sdialog");
				device.click("tv_address_sdialog");
				device.click("tv_done_sdialog");
			} else {
				device.type(step[1], step[2]);
			}
		}
		device.click("bt_ok_sdialog");
		assertEquals("添加成功", device.toast());
		assertEquals(1, rows("listview_manage_account"));
		device.item("listview_manage_account", 0);
		assertEquals(SUB, text("et_phone_sdialog"));
		device.type("et_job_sdialog", "招聘经理");
		device.click("bt_ok_sdialog");
		assertEquals("修改成功", device.toast());
		device.item("listview_manage_account", 0);
		// Reopening the row shows the changed position as the server returned it.
		assertEquals("改后的子账号由服务器答回", "招聘经理", text("et_job_sdialog"));
	}

	@Test
	public void subAccountsAreNotYetOpenAfterTheNextLogin() throws Exception {
		register(HR, true);
		PositionJobsTest.completeCompany(device);
		// Logs in again after registering and completing the company. On this login the
		// sub-account tab only shows its "not open yet" toast.
		login(HR, true);
		openTheConsole();
		device.click("rb_manage_control");
		assertEquals("暂未开通，敬请期待。。。", device.toast());
	}

	@Test
	public void aSubAccountResigns() throws Exception {
		register(HR, true);
		PositionJobsTest.completeCompany(device);
		// Creates the sub-account through HttpUtil directly because the UI path is closed after a
		// fresh login. The ids come from the HR session that register saved.
		SaveUtil saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("area", "江苏省,南京市,玄武区");
		p.put("mobile", SUB);
		p.put("password", "123456");
		p.put("position", "招聘专员");
		p.put("userid", saveUtil.getUserId());
		p.put("companyid", saveUtil.getCompanyid());
		JobsAppliaction.getInstance().getHttpUtil().addAccount(p, new AjaxCallBack() {
			public void callBack(ResponseEntity response) {
			}

			// The callback ignores the response and returns false from stop; the result is checked
			// afterwards through the login.
			public boolean stop() {
				return false;
			}
		});
		// Waits for the add-account request to complete before logging in as the sub-account.
		device.settle();
		login(SUB, true);
		openTheConsole();
		// “离职”只在子账号一栏设到标题栏右侧，而子账号一栏对子账号不开放：这里按下它的位置
		((ControlActivity) device.current()).OnActionBarClick(2);
		device.settle();
		device.click("bt_ok_alert");
		assertEquals("已离职，账号已注销", device.toast());
		assertEquals("LoginActivity", screen());
		device.click("rb_company_login");
		device.type("et_phone_login", SUB);
		device.type("et_psd_login", "123456");
		device.click("bt_submit_login");
		// After resigning, the sub-account's number is no longer registered.
		assertEquals("该手机号尚未注册", device.toast());
	}
}
