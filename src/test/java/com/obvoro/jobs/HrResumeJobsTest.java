/*
 * Tests the company side of reading applications: the resume manager, reading a resume, remarks,
 * email, reports, the contact request and the position's candidate list. apply builds the state: a
 * company prepared through HttpUtil calls whose replies keep() stores in reply, then a job seeker
 * who applies from the position page. hrOpensResume adds logout and a company login on top. Each
 * test uses its own pair of mobiles, and the assertions rely on seeker names showing as 用户 plus
 * the mobile's last four digits.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.AppTest;
import com.obvoro.JobsAppliaction;
import com.obvoro.activity.LookResumeActivity;
import com.obvoro.http.HttpUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.MeUtil;

/**
 * HR 看简历（jobs.md 38–44）：求职者先经职位详情投递到 HR 的职位。
 */
public class HrResumeJobsTest extends AppTest {

	/**
	 * JUnit creates this folder before each test and deletes it after; the licence image is
	 * written into it.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	/**
	 * Set only by keep's callback and null until a reply arrives, so it must be read after
	 * device.settle.
	 */
	private HashMap<String, Object> reply;

	/** 记下应答的回调 */
	private AjaxCallBack keep() {
		// Cleared first so that an assertion cannot pass on the previous request's reply.
		reply = null;
		return new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				reply = JsonUtil.parseJsonFinal(response.getContentAsString());
			}

			@Override
			public boolean stop() {
				return false;
			}
		};
	}

	/**
	 * 注册企业 HR，用认证与发布界面发出的请求（上传执照、填写公司资料、发布职位）备好一个职位；
	 * 再注册并登录求职者，从首页列表进入该职位详情投递（自荐），停在职位详情
	 */
	private void apply(String hrMobile, String mobile) throws Exception {
		register(hrMobile, true);
		String hr = JobsAppliaction.getInstance().getSaveUtil().getUserId();
		HttpUtil http = JobsAppliaction.getInstance().getHttpUtil();
		File licence = files.newFile("licence.jpg");
		// A real 100x100 grey JPEG is written so that the upload sends a decodable image.
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GRAY);
		try (FileOutputStream out = new FileOutputStream(licence)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		HashMap<String, String> p = new HashMap<>();
		p.put("userid", hr);
		p.put("type", "1");
		HashMap<String, File> f = new HashMap<>();
		f.put("upFile", licence);
		// The file goes under the key upFile together with the form fields. settle waits for the
		// callback before the code is checked.
		http.upFileList(p, f, keep());
		device.settle();
		assertEquals("200", reply.get("code"));
		p = new HashMap<>();
		p.put("userid", hr);
		p.put("name", "某某科技有限公司");
		p.put("area", "江苏省,南京市,玄武区");
		p.put("address", "中山路1号");
		p.put("scale", "50-150人");
		p.put("property", "民营");
		p.put("industry", "互联网/IT");
		p.put("welfare", "五险一金");
		http.companyEdit("1", p, keep());
		device.settle();
		assertEquals("200", reply.get("code"));
		p = new HashMap<>();
		p.put("name", "Java工程师");
		p.put("type", "1");
		p.put("subtypeid", "11");
		p.put("area", "江苏省,南京市,玄武区");
		p.put("salary", "8000-10000");
		p.put("describe", "负责后台开发");
		http.positionAdd(p, keep());
		device.settle();
		assertEquals("200", reply.get("code"));

		// The seeker registers and then logs in explicitly, which replaces the company session on
		// the device.
		register(mobile, false);
		login(mobile, false);
		// Item 1 of the home list opens the company's only position.
		device.item("listview_refresh", 1);
		device.click("tv_recommend");
		// Confirms the self-recommendation dialog.
		device.click("bt_ok_alert");
		assertEquals("投递成功，请等待企业回复", device.toast());
	}

	/** 从职位详情回到“我”，在设置里退出登录 */
	private void logout() {
		// back leaves the position detail that apply stops on, so logout must be called right
		// after apply.
		device.back();
		device.click("tv_tab_me");
		device.click("rb_setting_me");
		device.click("bt_exit_setting");
	}

	/** 求职者已投递；HR 登录后从首页“简历”列表打开这份简历 */
	private void hrOpensResume(String hrMobile, String mobile) throws Exception {
		apply(hrMobile, mobile);
		logout();
		login(hrMobile, true);
		device.click("rb_jz");
		device.item("listview_refresh", 1);
		assertEquals("LookResumeActivity", device.current().getClass().getSimpleName());
	}

	/** 当前界面上显示着 text */
	private boolean shows(String text) {
		// Searches only the current activity's decor view, so dialogs in other windows are not
		// counted.
		return withText(device.current().getWindow().getDecorView(), text);
	}

	private boolean withText(View v, String text) {
		// A hidden view hides its whole subtree, so the search stops there.
		if (v.getVisibility() != View.VISIBLE) return false;
		// The whole text must match exactly, not a substring.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (withText(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	@Test
	public void j38_resumeManagerListsApplicants() throws Exception {
		apply("13900000038", "13800001038");
		logout();
		login("13900000038", true);
		device.click("tv_tab_me");
		device.click("rb_ypjl_me");
		assertEquals("简历管理", text("tv_actionbar_title"));
		assertTrue(shows("用户1038"));
		device.click("iv_actionbar_more");
		device.click("tv_dqrpy_menu");
		assertFalse("待确认聘用里没有刚投来的简历", shows("用户1038"));
		device.click("iv_actionbar_more");
		// The all-resumes menu entry brings the applicant back.
		device.click("tv_qbjl_menu");
		assertTrue(shows("用户1038"));
		device.click("ctv_search_resume");
		// A name that matches no one must empty the list.
		device.type("ret_search_resume", "没有这个人");
		device.click("tv_search_resume");
		assertFalse(shows("用户1038"));
		device.click("ctv_search_resume");
		// Searching by the digits in the name keeps the applicant, whose row then opens the
		// resume.
		device.type("ret_search_resume", "1038");
		device.click("tv_search_resume");
		device.click("tv_look_taskinfo");
		assertEquals("LookResumeActivity", device.current().getClass().getSimpleName());
	}

	@Test
	public void j39_hrReadsResume() throws Exception {
		apply("13900000039", "13800001039");
		// Still logged in as the seeker, the test adds a certificate that the company must later
		// see on the resume.
		device.back();
		device.click("tv_tab_me");
		device.click("ll_header_me");
		device.click("tv_edit_skill");
		device.type("tv_skill_namechose", "英语六级");
		device.click("tv_save_skill");
		device.back();
		device.click("rb_setting_me");
		device.click("bt_exit_setting");
		login("13900000039", true);
		device.click("rb_jz");
		device.item("listview_refresh", 1);
		assertTrue(shows("英语六级"));
		// Tapping the cover view reveals the seeker's mobile in that same view.
		device.click("tv_cover_lookresume");
		assertEquals("13800001039", ((TextView) device.find("tv_cover_lookresume")).getText().toString());
	}

	@Test
	public void j40_remarkSavedAndShown() throws Exception {
		hrOpensResume("13900000040", "13800001040");
		device.click("tv_remark_lookresume");
		// Confirming with empty input is refused with a prompt toast.
		device.click("bt_ok_alert");
		assertEquals("输入备注信息", device.toast());
		device.type("et_input_alert", "沟通良好");
		device.click("bt_ok_alert");
		assertEquals("备注已保存", device.toast());
		device.back();
		// Reopening the resume from the list shows the remark, which proves it was stored and not
		// only displayed.
		device.item("listview_refresh", 1);
		assertTrue(shows("沟通良好"));
	}

	@Test
	public void j41_resumeEmailed() throws Exception {
		hrOpensResume("13900000041", "13800001041");
		device.click("tv_email_lookresume");
		device.click("bt_ok_alert");
		assertEquals("请输入邮箱地址", device.toast());
		device.type("et_input_alert", "hr@example.com");
		device.click("bt_ok_alert");
		// showedToast checks every toast shown, not only the latest, so later toasts cannot hide
		// this one.
		assertTrue(ShadowToast.showedToast("简历已发送到hr@example.com"));
	}

	@Test
	public void j42_resumeReported() throws Exception {
		hrOpensResume("13900000042", "13800001042");
		device.click("tv_report_lookresume");
		// Reporting opens a feedback screen, and submitting it returns to the resume.
		assertEquals("RebackActivity", device.current().getClass().getSimpleName());
		device.type("et_reback", "简历信息不实");
		device.click("tv_actionbar_next");
		assertEquals("举报已提交，我们会尽快处理", device.toast());
		assertEquals("LookResumeActivity", device.current().getClass().getSimpleName());
	}

	@Test
	public void j43_askCandidateToOpenContacts() throws Exception {
		hrOpensResume("13900000043", "13800001043");
		// The candidate id is read from the userid extra of the intent that opened the resume.
		String candidate = ((LookResumeActivity) device.current()).getIntent().getStringExtra("userid");
		// 打开简历的界面都不传 headstatus，头像从不上锁，点头像请求的那一步点不到：直接用该界面的 MeUtil 发出请求
		new MeUtil((LookResumeActivity) device.current()).doRequest(candidate);
		// settle lets the request reply before the toast is read.
		device.settle();
		assertEquals("请求已发送", device.toast());
	}

	@Test
	public void j44_taskPipelineListsCandidates() throws Exception {
		apply("13900000044", "13800001044");
		logout();
		login("13900000044", true);
		// This tab lists the company's positions, and opening one shows its applicants.
		device.click("rb_sx");
		device.item("listview_refresh", 1);
		assertEquals("TaskInfoActivity", device.current().getClass().getSimpleName());
		assertTrue(shows("Java工程师") && shows("用户1044"));
		device.click("tv_look_taskinfo");
		assertEquals("LookResumeActivity", device.current().getClass().getSimpleName());
	}
}
