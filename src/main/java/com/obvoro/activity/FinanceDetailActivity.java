/*
 * Shows one of two record lists in an XListView, chosen by the intent's "type" extra: 1 (the
 * default) loads grade records in a single request, and 2 loads income records page by page with
 * pull-to-refresh and load-more. Both loaders fill the shared list that backs FinanceGradeAdapter
 * and then notify it. Paging state (startpage, pagecount, totalCounts, isloading, isloadmore) is
 * changed by onRefresh and onLoadMore and read back in getFinanceData's callback. loaddone resets
 * the list view's indicators after income responses.
 */
package com.obvoro.activity;

import android.os.Bundle;
import android.view.View;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.FinanceGradeAdapter;
import com.obvoro.util.JsonUtil;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 收入记录、等级记录
 */
public class FinanceDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ArrayList<HashMap<String, Object>> list;

	private FinanceGradeAdapter adapter;
	private XListView listview_refresh;

	/**
	 * type 1 or 2 chooses the record kind; startpage is 1-based, and totalCounts is replaced by
	 * the server's totalcount on each successful income response.
	 */
	private int type = 1, startpage = 1, pagecount = 10, totalCounts = 0;
	/**
	 * isloading blocks a second load-more while one is in flight; isloadmore tells the callback to
	 * append rows instead of replacing them.
	 */
	private boolean isloading = false, isloadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initView reads type and finds the list view
		// that initData hands to the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_detail);
		initView();
		initData();
		prepareLoading();
		if (type == 2) {
			getFinanceData();
		} else {
			getData();
		}
	}

	/**
	 * 获取收入接口数据
	 */
	private void getFinanceData() {
		// 参数：userid（用户id），startpage（页码），pagecount（每页记录数）
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("startpage", String.valueOf(startpage));
		parmas.put("pagecount", String.valueOf(pagecount));
		httpUtil.getFinancelist(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity arg0) {
				loadFinish();
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());
					if (http_data == null) {
						showErrorDialog();
						return;
					}
					String code = http_data.get("code") + "";
					if ("200".equals(code)) {
						// totalcount must parse as an int. The last page number is totalCounts /
						// pagecount + 1; for example, 25 records at 10 per page gives 3, so pages
						// 1 to 3 are accepted and any later page disables load-more.
						totalCounts = Integer.valueOf(http_data
								.get("totalcount").toString());
						listview_refresh.setLoadMoreEnable(true);
						if (startpage <= (totalCounts / pagecount + 1)) {
							// A refresh (isloadmore false) replaces the rows, while a load-more
							// appends them.
							if (!isloadmore) {
								list.clear();
							}
							ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>) http_data
									.get("result");
							// A missing result calls loaddone itself and returns, skipping the
							// shared call below.
							if (temp == null) {
								listview_refresh.setNoData(false);
								loaddone();
								return;
							} else {
								if (temp.size() == 0) {
									listview_refresh.setNoData(false);
								}
								list.addAll(temp);
								adapter.notifyDataSetChanged();
							}
						} else {
							listview_refresh.setLoadMoreEnable(false);
						}
					} else {
						listview_refresh.setNoData(false);
					}
					loaddone();
					break;
				default:
					loaddone();
					showErrorDialog();
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		// type is read here, before initData builds the adapter with it.
		type = getIntent().getIntExtra("type", 1);
		setTitle(resourceUtil.getString(type == 1 ? R.string.setting_level
				: R.string.finance_title));
		listview_refresh = (XListView) findViewById(R.id.listview_refresh);
		// 收入记录
		if (type == 2) {
			// Only the income view hides the tab strip and turns on refresh and paging; the grade
			// view keeps the list's defaults.
			findViewById(R.id.ll_tab_finance).setVisibility(View.GONE);
			listview_refresh.setLoadMoreEnable(true);
			listview_refresh.setRefreshEnable(true);
			listview_refresh.setPullRefreshEnable(true);
			listview_refresh.setXListViewListener(this);
		}
	}

	/**
	 * 解析等级记录接口
	 */
	private void getData() {
		// 参数：userid（用户id）
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		httpUtil.getGradelist(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity arg0) {
				loadFinish();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil
								.getString(R.string.connect_error));
						return;
					}
					String code = http_data.get("code") + "";
					if ("200".equals(code)) {
						ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) http_data
								.get("result");
						if (result != null) {
							// Grade rows are appended without clearing the list, and grade records
							// have no paging.
							list.addAll(result);
							adapter.notifyDataSetChanged();
						}
					} else {
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					showErrorDialog();
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new FinanceGradeAdapter(FinanceDetailActivity.this, type);
		adapter.setList(list);
		listview_refresh.setAdapter(adapter);
	}

	// 测试数据
	private void setTestData() {
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> temp = new HashMap<String, Object>();
			temp.put("start", "2014年10月28日");
			temp.put("medium", "2000");
			temp.put("end", "奖励");
			list.add(temp);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnActionBarClick(int index) {
		super.OnActionBarClick(index);
		switch (index) {
		case 0:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Called from getFinanceData's callback and from onLoadMore to clear isloading, end both the
	 * refresh and load-more indicators, and stamp the current time.
	 */
	public void loaddone() {
		isloading = false;
		// 更新加载时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		listview_refresh.stopRefresh();
		listview_refresh.stopLoadMore();
		listview_refresh.setRefreshTime(sdf.format(curDate));
	}

	@Override
	public void onRefresh() {
		// Resets paging to page 1; the callback then clears the list because isloadmore is false.
		isloading = false;
		isloadmore = false;
		startpage = 1;
		getFinanceData();
	}

	@Override
	public void onLoadMore() {
		// Stops when the current page is already the last one, for example page 3 with totalCounts
		// 25; with totalCounts 0 this check is skipped and a request may go out.
		if (totalCounts > 0 && startpage == (totalCounts / pagecount + 1)) {
			loaddone();
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
		} else {
			if (!isloading) {
				// startpage is advanced and isloading set before the request, so a second pull
				// made while this one is loading is ignored.
				isloadmore = true;
				startpage++;
				isloading = true;
				getFinanceData();
			}
		}
	}

	@Override
	public void OnReload() {
		// Repeats the first load for the current type.
		super.OnReload();
		prepareLoading();
		if (type == 2) {
			getFinanceData();
		} else {
			getData();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

}
