/*
 * Tests the job seeker's own resume: the preview page reached from the header of the me tab, and
 * the full editor opened from its more menu. The helpers work on views directly. tap searches all
 * windows, dialogs included, for a visible view with exact text and clicks it, while shows
 * searches only the current activity. pickYear sets the date wheel by index, and touch sends raw
 * touch events for views that react to touch instead of click. Expected dates all end in 6月14日
 * because only the year is turned.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvoro.AppTest;
import com.obvoro.R;
import com.obvoro.activity.MyResumeActivity;
import com.obvoro.wheel.WheelView;

/** 简历（jobs.md 30–37）：个人从“我”的头部进入自己的简历；旧版编辑页的各部分 */
public class ResumeJobsTest extends AppTest {

	/**
	 * JUnit creates this folder before each test and deletes it after; the camera image is written
	 * into it.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	/** 注册并登录个人账号，从“我”的头部打开自己的简历 */
	private void openMyResume(String mobile) {
		register(mobile, false);
		login(mobile, false);
		device.click("tv_tab_me");
		device.click("ll_header_me");
		// Confirms the header opens the preview page, which the tests then edit in place.
		assertEquals("ResumePreviewActivity", device.current().getClass().getSimpleName());
	}

	/** 点最上层窗口里写着 text 的那一项 */
	private void tap(String text) {
		// Walks device.windows() in order and clicks the first match, so popup lists outside the
		// activity's decor view can be reached.
		for (View root : device.windows()) {
			View v = withText(root, text);
			if (v != null) {
				// performClick fires the listener directly, and settle lets the resulting work
				// finish before the next step.
				v.performClick();
				device.settle();
				return;
			}
		}
		throw new IllegalArgumentException("没有显示: " + text);
	}

	/** 当前界面上显示着 text */
	private boolean shows(String text) {
		return withText(device.current().getWindow().getDecorView(), text) != null;
	}

	/**
	 * Depth-first search that returns the first visible TextView whose whole text equals text. A
	 * hidden parent hides its subtree.
	 */
	private View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** 打开日期滚轮，把年份转到 year 再点完成 */
	private void pickYear(String field, int year) {
		device.click(field);
		turnYear(year);
	}

	/**
	 * Only the year wheel is moved; for example 2015 gives index 70. A year before 1945 would give
	 * a negative index.
	 */
	private void turnYear(int year) {
		((WheelView) device.find("wv_editdialog")).setCurrentItem(year - 1945); // 滚轮从 1945 年起
		device.click("tv_done_sdialog");
	}

	@Test
	public void j30_headerEditedAndSavedOnBack() {
		openMyResume("13800000030");
		device.type("et_name_myresume", "张三");
		device.click("tv_sex_myresume");
		// Each picker is confirmed with its preset value, which after reload shows as 男, 170cm and
		// 55kg.
		device.click("tv_done_sdialog");
		device.click("tv_height_myresume");
		device.click("tv_done_sdialog");
		device.click("tv_weight_myresume");
		device.click("tv_done_sdialog");
		assertEquals("体重取滚轮的预设值", "55kg", text("tv_weight_myresume"));
		// Going back with unsaved changes asks whether to save. Confirming saves the changes and
		// returns to the me page.
		device.back();
		assertTrue(device.texts().contains("是否保存数据？"));
		device.click("bt_ok_alert");
		assertEquals("MeActivity", device.current().getClass().getSimpleName());
		// Reopening the resume proves the values were stored.
		device.click("ll_header_me");
		assertEquals("张三", text("et_name_myresume"));
		assertEquals("男", text("tv_sex_myresume"));
		assertEquals("170cm", text("tv_height_myresume"));
		assertEquals("55kg", text("tv_weight_myresume"));
	}

	@Test
	public void j31_intentionAddedEditedDeleted() {
		openMyResume("13800000031");
		device.click("tv_edit_objective");
		// An empty intention is refused first for the missing industry.
		device.click("tv_save_objective");
		assertEquals("请选择期望行业", device.toast());
		device.click("tv_address_chose");
		// Picker rows are found by their text, so tap is used in place of an id.
		tap("玄武区");
		device.click("tv_done_sdialog");
		device.click("tv_industry_chose");
		tap("金融/银行");
		device.click("tv_done_sdialog");
		device.click("tv_class_chose");
		// The class picker has two levels: a main class, then its sub-class.
		tap("技术");
		tap("Android开发");
		device.click("tv_done_sdialog");
		device.click("tv_save_objective");
		assertEquals("添加成功", device.toast());
		assertTrue(shows("玄武区") && shows("金融/银行") && shows("Android开发"));
		// This view edits the saved intention in place.
		device.click("tv_fix_myresume_item");
		device.click("tv_industry_chose");
		tap("金融/银行"); // 行业可多选：先取消原来的
		tap("教育培训");
		device.click("tv_done_sdialog");
		device.click("tv_save_objective");
		assertEquals("编辑成功", device.toast());
		assertTrue(shows("教育培训"));
		// After the only intention is deleted, its text disappears and the add link shows again.
		device.click("tv_delete_myresume_item");
		assertEquals("删除成功", device.toast());
		assertFalse(shows("教育培训"));
		assertEquals(View.VISIBLE, device.find("tv_edit_objective").getVisibility());
	}

	@Test
	public void j32_workNeedsAllFieldsThenSaved() {
		openMyResume("13800000032");
		device.click("tv_edit_work");
		device.click("tv_save_work");
		assertEquals("请输入公司名称", device.toast());
		device.type("tv_company_namechose", "某某科技");
		device.type("tv_office_chose", "工程师");
		device.type("tv_depart_chose", "研发部");
		device.click("tv_save_work");
		// Checks run in order: company name first, then the start time once the three text fields
		// are filled.
		assertEquals("请选择开始时间", device.toast());
		pickYear("tv_office_starttime_chose", 2015);
		// The end year 2018 is after the start year 2015, so the range is accepted.
		pickYear("tv_office_endtime_chose", 2018);
		device.click("tv_save_work");
		assertEquals("添加成功", device.toast());
		assertTrue(shows("2015年6月14日-2018年6月14日") && shows("某某科技") && shows("研发部/工程师"));
	}

	@Test
	public void j33_educationStartAfterEndRefused() {
		openMyResume("13800000033");
		device.click("tv_edit_education");
		device.type("et_school_namechose", "某某大学");
		device.type("et_education_chose", "本科");
		device.type("et_major_chose", "计算机");
		// The end is set before the start so that choosing a later start triggers the check. The
		// rejected start is cleared to empty.
		pickYear("tv_education_endtime_chose", 2012);
		pickYear("tv_education_starttime_chose", 2013);
		assertEquals("开始时间不能晚于结束时间", device.toast());
		assertEquals("", text("tv_education_starttime_chose"));
		// 2008 is before 2012, so this start is accepted.
		pickYear("tv_education_starttime_chose", 2008);
		device.click("tv_save_education");
		assertEquals("添加成功", device.toast());
		assertTrue(shows("2008年6月14日-2012年6月14日") && shows("某某大学") && shows("本科/计算机"));
	}

	@Test
	public void j34_certificateAddedThenDeleted() {
		openMyResume("13800000034");
		device.click("tv_edit_skill");
		device.click("tv_save_skill");
		assertEquals("请输入证书名称", device.toast());
		device.type("tv_skill_namechose", "英语六级");
		device.click("tv_save_skill");
		assertEquals("添加成功", device.toast());
		device.click("tv_edit_skill");
		device.type("tv_skill_namechose", "计算机二级");
		device.click("tv_save_skill");
		// Both titles are read before deleting, so the check does not depend on the order in which
		// the list shows them.
		ViewGroup rows = (ViewGroup) device.find("ll_content_skill");
		String first = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title1_myresume_item)).getText().toString();
		String second = ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title1_myresume_item)).getText().toString();
		// Index 1 is the second row's delete button.
		device.click("tv_delete_myresume_item", 1);
		assertEquals("删除成功", device.toast());
		assertTrue("删的是第二行", shows(first) && !shows(second));
		device.click("tv_delete_myresume_item");
		// Deleting the remaining row leaves no certificate.
		assertFalse(shows(first));
	}

	@Test
	public void j35_avatarFromCameraUploaded() throws Exception {
		openMyResume("13800000035");
		File picture = files.newFile("camera.jpg");
		// A real 200x270 blue JPEG is written so that both photo results return a decodable file.
		Bitmap bmp = Bitmap.createBitmap(200, 270, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		device.click("iv_header_myresume");
		device.click("bt_tackphotos_audit");
		device.photo(picture.getPath()); // 相机
		device.photo(picture.getPath()); // 裁剪
		assertEquals("头像上传成功", device.toast());
	}

	@Test
	public void j36_privacySwitches() {
		// The privacy switches live in the settings anonymity page, so no resume is opened.
		register("13800000036", false);
		login("13800000036", false);
		device.click("tv_tab_me");
		device.click("rb_setting_me");
		device.click("tv_setting_anonymity");
		// Opening the resume switches the header and mobile toggles to their unlock labels.
		// Closing it again leaves the mobile toggle free to change on its own.
		device.click("bt_resume");
		assertEquals("设置成功", device.toast());
		assertEquals("开放", text("bt_resume"));
		assertEquals("解锁", text("bt_resume_header"));
		assertEquals("解锁", text("bt_resume_mobile"));
		device.click("bt_resume");
		assertEquals("关闭", text("bt_resume"));
		device.click("bt_resume_mobile");
		assertEquals("加锁", text("bt_resume_mobile"));
	}

	/** 注册并登录个人账号，从“我的简历”右上角的更多打开完整的简历编辑 */
	private void openResumeEditor(String mobile) {
		register(mobile, false);
		login(mobile, false);
		device.click("tv_tab_me");
		device.click("ll_header_me");
		// The more icon on the preview opens the full editor, the MyResumeActivity that later
		// tests return to.
		device.click("iv_actionbar_more");
	}

	/** 像手指那样按一下（按下、抬起），触摸监听也会收到 */
	private void touch(String id) {
		View v = device.find(id);
		// Both events share downTime t and hit point (1,1), 50 ms apart. performClick alone would
		// skip an OnTouchListener, so this is used for views such as rb_type2.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		device.settle();
	}

	@Test
	public void j37_personInfoChecksThenSaves() {
		openResumeEditor("13800000371");
		device.click("ll_personinfo_myresume");
		device.click("tv_actionbar_next");
		// The required fields are checked in order: name, then ID number.
		assertEquals("请输入姓名", device.toast());
		device.type("et_name_psersoninfo", "李四");
		device.click("tv_actionbar_next");
		assertEquals("请输入身份证号码", device.toast());
		device.type("et_ID_psersoninfo", "110101199001011234");
		device.click("et_nation_psersoninfo");
		device.click("tv_done_sdialog");
		device.click("et_height_psersoninfo");
		device.click("tv_done_sdialog");
		device.click("et_birthplace_psersoninfo");
		// The birthplace picker needs a city row tapped before it is confirmed.
		tap("南京市");
		device.click("tv_done_sdialog");
		device.click("et_marry_psersoninfo");
		device.click("tv_done_sdialog");
		// The birthday is set through the year wheel.
		pickYear("et_birthday_psersoninfo", 1990);
		device.click("et_sex_psersoninfo");
		device.click("tv_done_sdialog");
		device.click("et_status_psersoninfo");
		tap("在职");
		device.click("tv_done_sdialog");
		device.click("et_healthy_psersoninfo");
		tap("健康");
		device.click("tv_done_sdialog");
		device.click("tv_actionbar_next");
		assertEquals("保存成功", device.toast());
		assertEquals("MyResumeActivity", device.current().getClass().getSimpleName());
		// Progress is read back on the editor after personal info is saved.
		assertEquals("69%", text("tv_progress_myresume"));
	}

	@Test
	public void j37_objectiveSavedAndReloaded() {
		openResumeEditor("13800000372");
		device.click("ll_personinfo_objective");
		device.click("tv_actionbar_next");
		// The work area is the first field checked.
		assertEquals("请选择工作地区", device.toast());
		device.click("tv_area_objective");
		tap("玄武区");
		device.click("tv_done_sdialog");
		device.click("tv_industry_objective");
		tap("制造业");
		device.click("tv_done_sdialog");
		device.click("tv_class_objective");
		tap("Java开发");
		device.click("tv_done_sdialog");
		device.click("tv_actionbar_next");
		assertEquals("添加成功", device.toast());
		// Reopening loads the saved industry and class back into the form.
		device.click("ll_personinfo_objective");
		assertEquals("制造业", text("tv_industry_objective"));
		assertEquals("Java开发", text("tv_class_objective"));
	}

	@Test
	public void j37_employerAndWorkRecord() {
		openResumeEditor("13800000373");
		device.click("ll_company_myresume");
		// The add button asks for an employer name in an input dialog.
		device.click("bt_add_company_resume");
		device.type("et_input_alert", "某某公司");
		device.click("bt_ok_alert");
		assertEquals("共有1个工作单位", text("tv_title_company_resume"));
		// Opening the employer leads to its work records.
		device.item("listview_company_resume", 0);
		device.click("bt_add_office_list");
		device.click("tv_actionbar_next");
		assertEquals("职位名称不能为空", device.toast());
		device.type("et_name_addoffice", "经理");
		pickYear("et_starttime_addoffice", 2010);
		// With until-now checked, the end-date picker refuses to open.
		device.click("cb_today_addoffice");
		device.click("et_endtime_addoffice");
		assertEquals("已选择至今，请先取消至今", device.toast());
		device.click("et_address_addoffice");
		tap("玄武区");
		device.click("tv_done_sdialog");
		// 30 months of pay is refused and 13 is accepted.
		device.type("et_month_addoffice", "30");
		device.click("tv_actionbar_next");
		assertEquals("亲，一年拿这么多个月的工资么~", device.toast());
		device.type("et_month_addoffice", "13");
		device.click("tv_actionbar_next");
		assertEquals("RecordActivity", device.current().getClass().getSimpleName());
		// The record shows 至今 in place of an end date because of the checkbox.
		assertTrue(shows("经理") && shows("2010年6月14日-至今"));
	}

	@Test
	public void j37_employerDeletedInDeleteMode() {
		openResumeEditor("13800000378");
		device.click("ll_company_myresume");
		device.click("bt_add_company_resume");
		device.type("et_input_alert", "某某公司");
		device.click("bt_ok_alert");
		// Next switches to delete mode, where the same button deletes the selected item; with
		// nothing selected it asks for a selection first.
		device.click("tv_actionbar_next");
		device.click("bt_add_company_resume");
		assertEquals("请选择要删除的项", device.toast());
		device.item("listview_company_resume", 0);
		device.click("bt_add_company_resume");
		assertEquals("删除成功", device.toast());
		assertFalse(shows("某某公司"));
		assertEquals("共有0个工作单位", text("tv_title_company_resume"));
	}

	@Test
	public void j37_schoolAndEducationRecord() {
		openResumeEditor("13800000374");
		device.click("ll_education_myresume");
		device.click("bt_add_company_resume");
		device.type("et_input_alert", "某某大学");
		device.click("bt_ok_alert");
		device.item("listview_company_resume", 0);
		device.click("bt_add_office_list");
		pickYear("et_starttime_enducation", 2005);
		pickYear("et_endtime_enducation", 2009);
		device.click("tv_actionbar_next");
		// Both dates are set but the level is empty, so the save is refused.
		assertEquals("学历不能为空", device.toast());
		device.click("et_ed_enducation");
		device.click("tv_done_sdialog");
		device.click("tv_actionbar_next");
		assertEquals("RecordActivity", device.current().getClass().getSimpleName());
		assertTrue(shows("某某大学") && shows("2005年6月14日-2009年6月14日"));
		// Reopening the saved record allows until-now to be checked on an existing record.
		device.item("listview_office", 0);
		device.click("cb_today_enducation");
		assertTrue(((CheckBox) device.find("cb_today_enducation")).isChecked());
	}

	@Test
	public void j37_languageWithLevel() {
		openResumeEditor("13800000375");
		device.click("ll_language_myresume");
		device.click("bt_add_office_list");
		// An empty language name is refused.
		device.click("bt_ok_alert");
		assertEquals("请输入语言名称", device.toast());
		device.type("et_input_alert", "英语");
		// rb_type2 needs a real touch, and the level it shows is 熟练.
		touch("rb_type2");
		device.click("bt_ok_alert");
		assertTrue(shows("英语") && shows("熟练"));
	}

	@Test
	public void j37_projectAdded() {
		openResumeEditor("13800000376");
		device.click("ll_project_myresume");
		device.click("bt_add_company_resume");
		device.type("et_name_project", "项目甲");
		device.type("et_cname_project", "某某公司");
		pickYear("et_starttime_project", 2011);
		pickYear("et_endtime_project", 2012);
		device.click("tv_actionbar_next");
		// Duty is the last required field checked.
		assertEquals("项目职责不能为空", device.toast());
		device.type("et_duty_project", "负责人");
		device.click("tv_actionbar_next");
		// Saving returns to the project list, whose title counts one project.
		assertEquals("CompanyResumeActivity", device.current().getClass().getSimpleName());
		assertTrue(shows("项目甲"));
		assertEquals("共有1个项目", text("tv_title_company_resume"));
	}

	@Test
	public void j37_projectUntilNowReopensAsOngoing() {
		openResumeEditor("13800000379");
		device.click("ll_project_myresume");
		device.click("bt_add_company_resume");
		device.type("et_name_project", "项目乙");
		device.type("et_cname_project", "某某公司");
		pickYear("et_starttime_project", 2011);
		// Until-now replaces the end date, and reopening the project must keep it checked.
		device.click("cb_today_project");
		device.type("et_duty_project", "负责人");
		device.click("tv_actionbar_next");
		device.item("listview_company_resume", 0);
		assertTrue(((CheckBox) device.find("cb_today_project")).isChecked());
	}

	@Test
	public void j37_selfEvaluationSavedAndReloaded() {
		openResumeEditor("13800000377");
		device.click("ll_appraisal_myresume");
		device.click("tv_actionbar_next");
		// Empty content is refused.
		assertEquals("请输入内容", device.toast());
		device.type("et_reback", "踏实肯干");
		device.click("tv_actionbar_next");
		assertEquals("保存成功", device.toast());
		// Reopening loads the saved text back into the field.
		device.click("ll_appraisal_myresume");
		assertEquals("踏实肯干", text("et_reback"));
	}
}
