/*
 * Exercises the home lists of a job seeker and of a company account: paging, keyword search, the
 * filter panel and distance from a reported location. Each test first calls hrPublishes, which
 * drives the company sign-up screens and then adds positions through the app's own HttpUtil
 * instead of the publish form. It then registers or logs in the viewing account. rows and text
 * read whatever activity is current, so each step depends on the screen the previous one left.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import android.widget.ListView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.AppTest;
import com.obvoro.JobsAppliaction;
import com.obvoro.util.SaveUtil;

/** 首页列表的各项工作（jobs.md 11-14）：个人与 HR 的列表与分页、关键字搜索、筛选面板、定位上报 */
public class HomeListJobsTest extends AppTest {

	/** 企业 HR 注册、上传执照、完善资料，经应用的客户端发布这些职位，然后退出到登录页 */
	void hrPublishes(String... names) {
		register("13900000001", true);
		AccountJobsTest.uploadLicence(device);
		AccountJobsTest.fillCompanyForm(device);
		device.click("bt_save");
		// Positions are added with the user and company ids saved during sign-up, so this must run
		// after the company form is saved.
		SaveUtil saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		for (String name : names) {
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("name", name);
			p.put("type", "1");
			p.put("subtypeid", "12");
			p.put("salary", "5000-8000");
			p.put("describe", "负责" + name);
			p.put("area", "江苏省,南京市,玄武区");
			p.put("welfare", "五险一金");
			p.put("tasktype", "全职");
			p.put("hrid", saveUtil.getUserId());
			p.put("companyid", saveUtil.getCompanyid());
			p.put("draft", "2");
			// The callback ignores the reply, so a failed add only shows up later as a wrong row
			// count. device.settle below waits for the queued requests before the logout clicks.
			JobsAppliaction.getInstance().getHttpUtil().positionAdd(p, new AjaxCallBack() {
				public void callBack(ResponseEntity response) {
				}

				public boolean stop() {
					return false;
				}
			});
		}
		device.settle();
		device.click("tv_actionbar_next");
		device.click("bt_exit_setting");
	}

	/** 点列表底部的“加载更多” */
	void loadMore() {
		ListView list = (ListView) device.find("listview_refresh");
		// getCount() - 1 is the last adapter position, the load-more row at the bottom of the
		// list.
		device.item("listview_refresh", list.getAdapter().getCount() - 1);
	}

	@Test
	public void personPagesThroughPositionsAndCompanies() {
		// 21 positions is one more than the first page of 20. So one load-more adds a single row,
		// and the next one reports that there is no more data.
		String[] names = new String[21];
		for (int i = 0; i < names.length; i++) {
			names[i] = "职位" + (i + 1);
		}
		hrPublishes(names);
		register("13800000001", false);
		assertEquals(20, rows("listview_refresh"));
		loadMore();
		assertEquals(21, rows("listview_refresh"));
		loadMore();
		assertEquals("没有更多数据了", device.toast());
		device.item("listview_refresh", 1);
		assertEquals("JobInfoActivity", screen());
		device.back();
		// This tab groups positions by company, and all of them belong to one company, so it has
		// one row.
		device.click("rb_sx");
		assertEquals(1, rows("listview_refresh"));
		assertEquals("星辰科技", text("tv_name_post"));
		device.item("listview_refresh", 1);
		assertEquals("CompanyInfoActivity", screen());
	}

	@Test
	public void hrSeesPositionsItsTasksAndResumes() {
		hrPublishes("销售代表");
		AccountJobsTest.logIn(device, "13900000001", "123456", true);
		// For a company account the first tab is relabelled, and the list shows the company's own
		// single position.
		assertEquals("参考", text("rb_all"));
		assertEquals(1, rows("listview_refresh"));
		device.click("rb_sx");
		assertEquals("招：销售代表", text("tv_company_post"));
		device.item("listview_refresh", 1);
		assertEquals("TaskInfoActivity", screen());
		device.back();
		// No resume has been sent to this company, so the list is empty and the empty-state text
		// appears.
		device.click("rb_jz");
		assertEquals(0, rows("listview_refresh"));
		assertEquals("暂时没有搜索到数据", text("tv_msg_list_nodata_title"));
	}

	@Test
	public void keywordSearchNarrowsTheListAndClearingRestoresIt() {
		hrPublishes("销售代表", "Android开发", "前台");
		register("13800000001", false);
		device.type("ctv_search_post", "销售");
		device.click("tv_search");
		assertEquals(1, rows("listview_refresh"));
		assertEquals("销售代表", text("tv_name_post"));
		// Clearing the text alone reloads the full list of 3, with no search click needed.
		device.type("ctv_search_post", "");
		assertEquals(3, rows("listview_refresh"));
	}

	@Test
	public void filterPanelPicksFromServerListsButOnlyRefreshes() {
		hrPublishes("销售代表", "Android开发");
		register("13800000001", false);
		device.click("ctv_search_post");
		device.click("ll_industry_sdialog");
		device.click("tv_address_sdialog", 1); // 0 是面板“地区”一行的值，1 是行业列表的第一行
		device.click("tv_done_sdialog");
		assertEquals("互联网/IT", text("tv_industry_sdialog"));
		device.click("ll_class_sdialog");
		device.item("listview0_class", 1);
		// Choosing the first main class fills the second list, whose first row is checked here.
		assertEquals("销售的小类", "销售代表", ((TextView) device.find("listview1_class").findViewById(com.obvoro.R.id.tv_address_sdialog)).getText().toString());
		device.click("tv_back_sdialog");
		device.click("bt_ok_sdialog");
		assertEquals("面板的选择不用于列表，只按关键字刷新", 2, rows("listview_refresh"));
	}

	@Test
	public void locationIsSentAndGivesDistances() {
		hrPublishes("销售代表");
		AccountJobsTest.logIn(device, "13900000001", "123456", true);
		// The device location is set while the company account is logged in. The seeker's location
		// is 0.01 degree of latitude further north and is set before it registers. That is about
		// 1.11 km, shown as 1.1km.
		device.location(32.0603, 118.7969);
		device.click("tv_tab_me");
		device.click("tv_actionbar_next");
		device.click("bt_exit_setting");
		device.location(32.0703, 118.7969);
		register("13800000001", false);
		assertEquals("公司的位置来自 HR 上报的定位", "1.1km", text("tv_distance_post"));
	}
}
