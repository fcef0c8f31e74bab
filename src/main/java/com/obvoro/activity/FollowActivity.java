/*
 * Shows the signed-in user's followed entries as a paged, pull-to-refresh list, and opens a
 * company detail screen for a tapped row. onCreate wires the views, binds the adapter to the
 * shared list and then requests page 1. getData posts userid, startpage and pagecount. Its
 * callback either replaces the list on a refresh or appends to it on a load-more, depending on
 * isloadmore. onRefresh and onLoadMore only adjust startpage and the flags before calling getData,
 * and a row unfollowed in the detail screen is removed on return through the saved position.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.FollowAdapter;
import com.obvoro.util.JsonUtil;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FollowActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView listView;
	private FrameLayout fl_loading_search;
	private LinearLayout ll_nodata_loading_search;
	private FollowAdapter adapter;
	private ArrayList<HashMap<String, Object>> list;
	private String userid;
	private int startpage = 1;
	private int pagecount = 10;
	private int totalCounts = 0;
	private boolean isloading = false;
	private boolean isloadmore = false;
	private int position = -1;
	private boolean isHR = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview_refrash);
		// initView must run first: initData calls listView.setAdapter, and listView is only
		// assigned in initView.
		initView();
		initData();
		prepareLoading();
		getData();
	}

	private void initData() {
		userid = saveUtil.getStringFromEditPop("userid");
		adapter = new FollowAdapter(this, this);
		list = new ArrayList<HashMap<String, Object>>();
		adapter.setList(list);
		listView.setAdapter(adapter);
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);

		// Type "1" keeps isHR false with the follow_title_qy title, and "2" or "3" sets isHR with
		// the follow_title_th title. Any other value falls back to the first title with isHR left
		// false.
		String type = saveUtil.getType();
		int title = R.string.follow_title_qy;
		if (type.equals("1")) {// 企业
			isHR = false;
			title = R.string.follow_title_qy;
		} else if (type.equals("2") || type.equals("3")) {// 猎头与独立猎头
			isHR = true;
			title = R.string.follow_title_th;
		}

		setTitle(resourceUtil.getString(title));

		listView = (XListView) findViewById(R.id.listview_refresh);
		fl_loading_search = (FrameLayout) findViewById(R.id.fl_loading_search);
		ll_nodata_loading_search = (LinearLayout) findViewById(R.id.ll_nodata_loading_search);

		listView.setLoadMoreEnable(true);
		listView.setRefreshEnable(true);

		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", userid);
		parmas.put("startpage", String.valueOf(startpage));
		parmas.put("pagecount", String.valueOf(pagecount));

		// The no-data overlay is hidden and the list re-enabled before each request, so an overlay
		// left by an earlier empty or failed response is cleared.
		fl_loading_search.setVisibility(View.GONE);
		listView.setEnabled(true);

		httpUtil.getFollowlist(parmas, new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();
				switch (response.getStatus()) {
				// Only transport status 0 is parsed; every other status ends the spinners and
				// shows the error dialog.
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						loaddone();
						showErrorDialog();
					} else {
						String status = http_data.get("code") + "";
						if ("200".equals(status)) {
							totalCounts = Integer.valueOf(http_data.get(
									"totalcount").toString());

							listView.setLoadMoreEnable(true);

							// With totalcount 25 and pagecount 10 the bound is 25 / 10 + 1 = 3, so
							// pages 1 to 3 are applied and page 4 turns load-more off instead.
							// Integer division means an exact multiple such as 20 still accepts
							// page 3.
							if (startpage <= (totalCounts / pagecount + 1)) {
								// The clear happens only after a successful response, so a failed
								// refresh keeps the old rows on screen.
								if (!isloadmore) {
									list.clear();
								}

								ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) http_data
										.get("result");
								// A missing result field is treated as no data: the overlay is
								// shown and the method returns after loaddone, leaving the adapter
								// unchanged.
								if (datas == null) {
									loaddone();
									listView.setEnabled(false);
									fl_loading_search
											.setVisibility(View.VISIBLE);
									ll_nodata_loading_search
											.setVisibility(View.VISIBLE);
									return;
								}

								// An empty page still falls through to addAll and notify, with the
								// no-data overlay shown only when no rows are loaded.
								if (datas.size() == 0 && list.isEmpty()) {
									listView.setEnabled(false);
									fl_loading_search
											.setVisibility(View.VISIBLE);
									ll_nodata_loading_search
											.setVisibility(View.VISIBLE);
								}

								list.addAll(datas);
								adapter.notifyDataSetChanged();

							} else {
								listView.setLoadMoreEnable(false);
							}
						} else {
							// A server code other than 200 shows the no-data overlay, not the
							// error dialog.
							listView.setEnabled(false);
							fl_loading_search.setVisibility(View.VISIBLE);
							ll_nodata_loading_search
									.setVisibility(View.VISIBLE);
						}
						loaddone();
					}
					break;
				default:
					loaddone();
					showErrorDialog();
					break;
				}

			}

		});
	}

	/**
	 * Ends both refresh and load-more spinners and releases the isloading guard; called once each
	 * response is handled, including errors.
	 */
	public void loaddone() {
		isloading = false;
		SimpleDateFormat formate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(formate.format(date));
	}

	@Override
	public void onRefresh() {
		// Clearing isloadmore makes the next response replace the list rather than append, and
		// startpage 1 restarts paging.
		isloading = false;
		isloadmore = false;
		startpage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// With totalcount 25 and pagecount 10, no request is made once startpage reaches 3. While
		// totalCounts is still 0 this check never fires.
		if (totalCounts > 0 && startpage == (totalCounts / pagecount + 1)) {
			loaddone();
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
		} else if (!isloading) {
			isloadmore = true;
			startpage++;
			isloading = true;
			getData();
		}
	}

	@Override
	public void OnReload() {
		super.OnReload();
		// Reloads the current startpage with the current isloadmore flag rather than resetting to
		// page 1.
		prepareLoading();
		getData();
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);

		switch (position) {
		case 0:
			finish();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2,
			long arg3) {
		Intent intent;
		// The subtraction treats the first adapter row as lying before the data, so arg2 1 maps to
		// list index 0. The index is kept for onActivityResult.
		position = arg2 - 1;
		intent = new Intent();

		intent.setClass(this, CompanyInfoActivity.class);

		intent.putExtra("companyid",
				getText(list.get(arg2 - 1).get("id")));
		intent.putExtra("cuserid", getText(list.get(arg2 - 1)
				.get("userid")));

		intent.putExtra("isManage", true);
		intent.putExtra("userid", saveUtil.getUserId());
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 10:
				// The saved row is removed only when the detail screen reports a change with
				// isFollow false. isFollow defaults to true, so a result without that extra keeps
				// the row.
				if (position > -1) {
					boolean hasChange = data.getBooleanExtra("hasChange",
							false);
					if (hasChange) {
						boolean isFollow = data.getBooleanExtra("isFollow",
								true);
						if (!isFollow) {
							list.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			break;
		}
	}
}
