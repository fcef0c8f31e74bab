/*
 * Tests the position flows for both account types: viewing, collecting, applying, recommending
 * phone contacts, chatting, publishing, publishing a similar position and the lists of one's own
 * positions. completeCompany and publish are static and drive only the given Device, so other test
 * classes can call them. hrPublishes chains register, completeCompany and publish for the HR
 * mobile, and personLogsIn then switches to the PERSON account. Most tests open item 1 of the home
 * list, which is the position just published.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.TextView;

import com.obvoro.AppTest;
import com.obvoro.JobsAppliaction;

import launcher.Device;

/** 职位的各项工作（jobs.md 15-22）：查看、收藏、投递、推荐通讯录好友、和 HR 聊天、发布、发布相似职位、我的职位列表 */
public class PositionJobsTest extends AppTest {

	/**
	 * The same two mobiles are registered again in each test that uses them.
	 */
	static final String HR = "13900000001", PERSON = "13800000001";

	/** 企业 HR 注册后在认证页拍照上传营业执照，再填好企业资料（各选择器选第一项）并保存，停在个人中心 */
	static void completeCompany(Device d) throws Exception {
		d.click("iv_phone_audit");
		d.click("bt_tackphotos_audit");
		d.photo(AccountJobsTest.photo());
		// Taps submit up to 20 times until its label changes, which shows the photo has been
		// processed. If the label never changes, the loop ends and the next tap runs anyway.
		for (int i = 0; i < 20 && !((TextView) d.find("bt_submit_audit")).getText().toString().equals("完善企业信息"); i++) {
			d.click("bt_submit_audit"); // 照片在后台处理好之前，提交什么也不做
		}
		// This tap on the relabelled button opens the company form.
		d.click("bt_submit_audit");
		d.type("et_cmyname", "星辰科技");
		d.click("et_area");
		// The area dialog is accepted with the first row clicked, since no index is given.
		d.click("tv_address_sdialog");
		d.click("tv_done_sdialog");
		d.type("et_address", "中山路1号");
		// Each of these pickers is also accepted with its first option.
		for (String picker : new String[] { "et_scale", "et_nature", "et_industry", "et_stern" }) {
			d.click(picker);
			d.click("tv_address_sdialog");
			d.click("tv_done_sdialog");
		}
		d.click("bt_save");
	}

	/** 首页“发布” → 填表（分类选第一项）→ 发布 → 确定；停在首页 */
	static void publish(Device d, String name) {
		// Starts from the home tab, where the action bar's next opens the publish form.
		d.click("tv_tab_nearby");
		d.click("tv_actionbar_next");
		d.type("et_name_job", name);
		d.click("ll_class_job");
		d.click("tv_address_sdialog");
		d.click("tv_done_sdialog");
		d.type("et_sqnx_job", "8000-12000");
		d.type("et_describe_job", "负责后台开发");
		d.click("tv_actionbar_next");
		// The confirm dialog must be accepted before the publish request goes out.
		d.click("bt_ok_alert");
	}

	/** 企业 HR 注册、完善资料并发布一个职位 */
	Device hrPublishes(String name) throws Exception {
		register(HR, true);
		completeCompany(device);
		publish(device, name);
		return device;
	}

	/** 个人注册后登录，停在首页 */
	Device personLogsIn() {
		register(PERSON, false);
		// login returns the Device, which is handed back to the caller.
		return login(PERSON, false);
	}

	@Test
	public void viewAPosition() throws Exception {
		hrPublishes("Java工程师");
		personLogsIn();
		device.item("listview_refresh", 1);
		assertEquals("JobInfoActivity", screen());
		assertEquals("星辰科技", text("tv_cname_jobinfo"));
		assertEquals("Java工程师", text("et_name_job"));
		// The class shown is the first category picked in publish.
		assertEquals("Java开发", text("tv_classify_job"));
		assertEquals("负责后台开发", text("et_describe_job"));
		// Only checks that a position id is shown, since the server assigns its value.
		assertTrue(text("tv_taskid_jobinfo").length() > 0);
		device.click("rl_item_header");
		assertEquals("CompanyInfoActivity", screen());
	}

	@Test
	public void favouriteAndUnfavouriteAPosition() throws Exception {
		hrPublishes("Java工程师");
		personLogsIn();
		device.item("listview_refresh", 1);
		device.click("tv_collect_jobinfo");
		assertEquals("收藏成功", device.toast());
		assertEquals("取消收藏", text("tv_collect_jobinfo"));
		device.back();
		// Reopening from the list reloads the position, so the label now comes from the server.
		device.item("listview_refresh", 1);
		assertEquals("服务器记住了收藏", "取消收藏", text("tv_collect_jobinfo"));
		device.click("tv_collect_jobinfo");
		assertEquals("已取消收藏", device.toast());
		assertEquals("收藏", text("tv_collect_jobinfo"));
	}

	@Test
	public void applyForAPositionOnce() throws Exception {
		hrPublishes("Java工程师");
		personLogsIn();
		device.item("listview_refresh", 1);
		device.click("tv_recommend");
		assertEquals("确定向该职位自荐吗？", text("tv_msg_alert"));
		device.click("bt_ok_alert");
		assertEquals("投递成功，请等待企业回复", device.toast());
		// A second application is refused by the server with its own toast.
		device.click("tv_recommend");
		device.click("bt_ok_alert");
		assertEquals("您已投递过该职位", device.toast());
	}

	@Test
	public void recommendPhoneContactsForAPosition() throws Exception {
		hrPublishes("Java工程师");
		personLogsIn();
		// Four phone contacts are added. The user's own number and a number that is not a mobile
		// must be left out, and the +86 prefix must be stripped.
		device.contact("张三", "13700000001").contact("李四", "+8613700000002").contact("自己", PERSON).contact("座机", "02512345678");
		device.item("listview_refresh", 1);
		device.click("tv_trap");
		assertEquals("RecommendActivity", screen());
		assertEquals("本人与无效号码不列出", 2, rows("listview_trap"));
		// texts() is one string, and (?s) lets .* cross line breaks, so this checks the order of
		// names and numbers on screen.
		assertTrue("按拼音排序，去掉 +86", device.texts().matches("(?s).*李四.*13700000002.*张三.*13700000001.*"));
		device.click("fl_trap");
		assertEquals("没选人时不提交", "RecommendActivity", screen());
		device.click("ctv_search_trap");
		// The filter leaves one contact. Selecting it raises the count to 1, and cancelling the
		// filter shows both rows again with the selection kept.
		device.type("ret_search_trap", "张");
		assertEquals(1, rows("listview_trap"));
		device.click("bt_status_trap");
		assertEquals("1", text("tv_trap_counts"));
		device.click("tv_search_trap");
		assertEquals(2, rows("listview_trap"));
		device.click("fl_trap");
		device.click("bt_ok_alert");
		assertEquals("推荐成功，共推荐1人", device.toast());
		assertEquals("JobInfoActivity", screen());
	}

	@Test
	public void chatWithThePositionsHr() throws Exception {
		hrPublishes("Java工程师");
		// The HR's user id is read while the company is still logged in, before personLogsIn
		// replaces the saved user.
		String hrid = JobsAppliaction.getInstance().getSaveUtil().getUserId();
		personLogsIn();
		device.item("listview_refresh", 1);
		device.click("bt_add_jobinfo");
		assertEquals("ChatActivity", screen());
		// The chat target is the HR's user id with a zp prefix.
		assertEquals("zp" + hrid, device.current().getIntent().getStringExtra("userId"));
	}

	@Test
	public void aGuestIsSentToLogInToCollect() throws Exception {
		hrPublishes("Java工程师");
		// launch restarts the app without logging in, and tv_stroll enters as a guest.
		launch();
		device.click("rb_person_login");
		device.click("tv_stroll");
		device.item("listview_refresh", 1);
		device.click("tv_collect_jobinfo");
		assertEquals("LoginActivity", screen());
	}

	@Test
	public void hrPublishesAPositionAfterTheChecksInOrder() throws Exception {
		register(HR, true);
		completeCompany(device);
		device.click("tv_tab_nearby");
		device.click("tv_actionbar_next");
		// The area defaults to the one entered in completeCompany.
		assertEquals("江苏省,南京市,玄武区", text("tv_address_job"));
		// Each step holds the error expected on submit, then the field and value that fix it; null
		// means the branches below fix it with pickers. Order matters, because each submit reports
		// only the first missing field.
		String[][] steps = { { "职位名称不能为空", "et_name_job", "Java工程师" }, { "职位类别不能为空", null, null },
				{ "薪资待遇不能为空", "et_sqnx_job", "8000-12000" }, { "职位描述不能为空", null, null } };
		for (String[] step : steps) {
			device.click("tv_actionbar_next");
			device.click("bt_ok_alert");
			assertEquals(step[0], device.toast());
			if (step[1] != null) {
				device.type(step[1], step[2]);
			} else if (step[0].startsWith("职位类别")) {
				device.click("tv_template_job");
				assertEquals("模板要先选分类", "请选择职位分类", device.toast());
				device.click("ll_class_job");
				device.click("tv_address_sdialog");
				device.click("tv_done_sdialog");
			} else {
				device.click("tv_template_job");
				device.click("tv_address_sdialog");
				device.click("tv_done_sdialog");
				assertTrue("模板填进职位描述", text("et_describe_job").length() > 0);
			}
		}
		device.click("tv_actionbar_next");
		device.click("bt_ok_alert");
		assertEquals("职位发布成功", device.toast());
		assertEquals("MainActivity", screen());
		// The new position appears on the company tab with the 招： prefix.
		device.click("rb_sx");
		assertTrue(device.texts().contains("招：Java工程师"));
	}

	@Test
	public void hrPublishesASimilarPosition() throws Exception {
		hrPublishes("Java工程师");
		device.click("rb_sx");
		device.click("rb_all");
		device.item("listview_refresh", 1);
		// On the company's own position, the action bar's next opens the similar-position form
		// with name and description copied.
		device.click("tv_actionbar_next");
		assertEquals("SendSimilarActivity", screen());
		assertEquals("Java工程师", text("et_name_job"));
		assertEquals("负责后台开发", text("et_describe_job"));
		device.type("et_name_job", "Java高级工程师");
		device.click("tv_actionbar_next");
		device.click("bt_ok_alert");
		assertEquals("职位发布成功", device.toast());
		device.back();
		device.click("rb_sx");
		device.click("rb_all");
		assertEquals("原职位还在，新职位另发", 2, rows("listview_refresh"));
	}

	@Test
	public void personsFavouritesAndApplicationsWithSearch() throws Exception {
		hrPublishes("Java工程师");
		// A second position from the same HR. Item 1 opened below is this latest one, which is why
		// the search for its name keeps a row.
		publish(device, "测试工程师");
		personLogsIn();
		device.item("listview_refresh", 1);
		device.click("tv_collect_jobinfo");
		device.click("tv_recommend");
		device.click("bt_ok_alert");
		device.back();
		device.click("tv_tab_me");
		device.click("rb_lyzw_me");
		assertEquals("收藏的职位", text("tv_actionbar_title"));
		assertEquals(1, rows("listview_refresh"));
		// Uncollecting from the detail removes the position from the favourites list on return.
		device.item("listview_refresh", 1);
		device.click("tv_collect_jobinfo");
		device.back();
		assertEquals("取消收藏的职位回来时移出列表", 0, rows("listview_refresh"));
		device.back();
		device.click("rb_ypjl_me");
		assertEquals("申请记录", text("tv_actionbar_title"));
		assertEquals(1, rows("listview_refresh"));
		device.click("ctv_search_resume");
		// A keyword found in no applied position name empties the list.
		device.type("ret_search_resume", "销售");
		device.click("tv_search_resume");
		assertEquals(0, rows("listview_refresh"));
		device.click("ctv_search_resume");
		device.type("ret_search_resume", "测试");
		device.click("tv_search_resume");
		assertEquals(1, rows("listview_refresh"));
	}

	@Test
	public void hrsPositionListWithTheStatusFilter() throws Exception {
		hrPublishes("Java工程师");
		publish(device, "测试工程师");
		personLogsIn();
		device.item("listview_refresh", 1);
		device.click("tv_recommend");
		device.click("bt_ok_alert");
		device.back();
		device.click("tv_tab_me");
		device.click("rb_setting_me");
		device.click("bt_exit_setting");
		// Logs in as the company through the login form.
		device.click("rb_company_login");
		device.type("et_phone_login", HR);
		device.type("et_psd_login", "123456");
		device.click("bt_submit_login");
		device.click("tv_tab_me");
		device.click("rb_lyzw_me");
		assertEquals("参考职位", text("tv_actionbar_title"));
		assertEquals(2, rows("listview_refresh"));
		device.click("iv_actionbar_more");
		// This menu entry keeps only positions that have applicants.
		device.click("tv_wg_menu");
		assertEquals("只剩有人报名的职位", 1, rows("listview_refresh"));
		assertTrue(device.texts().contains("测试工程师"));
	}
}
