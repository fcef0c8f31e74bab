/*
 * Manages the user's resumes: it loads them from the server page by page and narrows them by a
 * filter or a search keyword. Each load goes through getData, which sends the current userid,
 * filter, searchkey, startpage and pagecount. isloadmore decides whether a response replaces the
 * list or is appended to it. Refresh, search and filter changes reset startpage to 1 and clear
 * isloadmore before requesting. A result for request code 10 updates the adapter's count and one
 * row's viewmobile.
 */
package com.obvoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.TaskInfoAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.view.CenterTextView;
import com.obvoro.view.RemoteEditText;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 简历管理
 *
 */
public class ResumManager extends BaseActivity implements XListView.IXListViewListener,
   AdapterView.OnItemClickListener, JobsListener.OnTextChangeListener {

	private CenterTextView ctv_search_resume;
	private TextView tv_search_resume;
	private LinearLayout ll_search_resume;
	private RemoteEditText ret_search_resume;
	private XListView listView;
	private ArrayList<HashMap<String, Object>> list;
	private TaskInfoAdapter adapter;
	/**
	 * startpage is 1-based. count only changes through onActivityResult and is then pushed to the
	 * adapter.
	 */
	private int startpage = 1, pagecount = 10,count=0;
	private int totalCounts = 0;
	/**
	 * isloading is set only when a load-more request starts and is cleared by loaddone, so
	 * overlapping load-more requests are blocked. isloadmore selects append over replace in
	 * getData.
	 */
	private boolean isloading = false, isloadmore = false;
	/**
	 * The filter starts as "0" and is replaced by the msg.what sent from the filter popup.
	 */
	private String filter = "0", searchkey;
	private LinearLayout  ll_nodata_loading_search;
	private FrameLayout fl_loading_search;

	/**
	 * The filter popup posts its choice here. msg.what becomes the filter string, and the list is
	 * reloaded from page 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			filter = String.valueOf(msg.what);
			onSearch("");
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumemanager);
		initView();
		initData();

		prepareLoading();
		getData();
	}
	
	/****
	 * 
	 * 过滤搜索
	 */
	protected void onSearch(String searchkey) {
		// The argument is not read; the request uses the searchkey field. OnActionBarClick clears
		// searchkey before opening the filter popup.
		isloading = false;
    isloadmore = false;
		startpage = 1;
		showDialog(resourceUtil.getString(R.string.load_loading));
		getData();
	}

	/***
	 * 数据适配
	 */
	private void initData() {
		// The list is handed to the adapter once. Later loads clear or extend this same instance,
		// so only notifyDataSetChanged is needed.
		adapter = new TaskInfoAdapter(this,this);
		list = new ArrayList<HashMap<String, Object>>();
		adapter.setList(list);
		listView.setAdapter(adapter);
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setTitle(resourceUtil.getString(R.string.me_jlgl));
		ctv_search_resume = (CenterTextView) findViewById(R.id.ctv_search_resume);
		ret_search_resume = (RemoteEditText) findViewById(R.id.ret_search_resume);
		ll_search_resume = (LinearLayout) findViewById(R.id.ll_search_resume);
		tv_search_resume = (TextView) findViewById(R.id.tv_search_resume);
		listView = (XListView) findViewById(R.id.listview_refresh);
		fl_loading_search=(FrameLayout) findViewById(R.id.fl_loading_search);
		ll_nodata_loading_search=(LinearLayout) findViewById(R.id.ll_nodata_loading_search);
		listView.setLoadMoreEnable(true);
		listView.setRefreshEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		tv_search_resume.setOnClickListener(this);
		ctv_search_resume.setOnClickListener(this);
		ret_search_resume.setOnTextChangeListener(this);
	}

	/***
	 * 数据加载结束
	 */
	public void loaddone() {
		// Clearing isloading here lets the next onLoadMore request go out.
		isloading = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(format.format(date));
	}

	/***
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		isloading = false;
		isloadmore = false;
		// A pull-to-refresh goes back to page 1. isloadmore is false, so the response replaces the
		// list.
		startpage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Last page is totalCounts / pagecount rounded up. For example, 25 results at 10 per page give
		// page 3. Before the first response totalCounts is 0, so this check is skipped.
		if (totalCounts > 0 && startpage >= ((totalCounts + pagecount - 1) / pagecount)) {
			loaddone();
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
		} else {
			// startpage is advanced before the request. A failed response leaves it advanced.
			if (!isloading) {
				isloadmore = true;
				startpage = startpage + 1;
				isloading = true;
				getData();
			}
		}
	}

	@Override
	public void OnReload() {
		super.OnReload();
		prepareLoading();
		getData();
	}

	/***
	 * 过滤按钮
	 */
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		switch (position) {
		case 0:
			finish();
			break;
		case 2:
			// Clearing the keyword means the filtered reload started by the handler does not reuse
			// an earlier search.
			searchkey = "";
			showUtil.showManagerPop(view_actionbar, handler);
			break;
		default:
			break;
		}
	}

	/***
	 * 根据过滤状态去加载数据
	 */
	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("filter", getText(filter));
		parmas.put("searchkey", getText(searchkey));
		parmas.put("startpage", String.valueOf(startpage));
		parmas.put("pagecount", String.valueOf(pagecount));
		httpUtil.getResumelist(parmas,
		   new AjaxCallBack() {
			      @Override
			      @SuppressWarnings("unchecked")
				public void callBack(ResponseEntity response) {
				      loadFinish();
				      dismissDialog();
				      switch (response.getStatus()) {
				      case 0:
					        HashMap<String, Object> http_data = JsonUtil
					           .parseJsonFinal(response.getContentAsString());
					        if (http_data == null) {
						          showErrorDialog();
						          loaddone();
						          return;
					        }
					        String status = http_data.get("code") + "";
					        if ("200".equals(status)) {
						          // totalCounts is taken from every successful response, so the
						          // last-page check in onLoadMore follows the latest total.
						          totalCounts = Integer.valueOf(http_data.get("totalcount").toString());
						          listView.setLoadMoreEnable(true);
						          // For 25 results at 10 per page, 25 / 10 + 1 = 3. A request for
						          // page 4 only turns off load-more and leaves the list unchanged.
						          if (startpage > (totalCounts / pagecount) + 1) {
							            listView.setLoadMoreEnable(false);
						          } else {
							            // A fresh load (refresh, search, filter) drops old rows
							            // before the new page is added. Load-more keeps them.
							            if (!isloadmore) {
								              list.clear();
							            }
							            ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) http_data
							               .get("result");
							            // A missing result array shows the no-data overlay and
							            // disables the list. loaddone runs here because the return
							            // skips the call at the end.
							            if (datas == null) {
								              loaddone();
								              listView.setEnabled(false);
								              fl_loading_search
								                 .setVisibility(View.VISIBLE);
								              ll_nodata_loading_search
								                 .setVisibility(View.VISIBLE);
								              return;
							            }
							            // An empty page also shows the overlay. The addAll and
							            // notify still run, so a list that was just cleared
							            // redraws empty.
							            if (datas.size() == 0) {
								              listView.setEnabled(false);
								              fl_loading_search
								                 .setVisibility(View.VISIBLE);
								              ll_nodata_loading_search
								                 .setVisibility(View.VISIBLE);
							            }

							            list.addAll(datas);
							            adapter.notifyDataSetChanged();
						          }
					        } else {
						          // Any code other than 200 shows the same no-data overlay and
						          // leaves the existing rows in place.
						          listView.setEnabled(false);
						          fl_loading_search.setVisibility(View.VISIBLE);
						          ll_nodata_loading_search
						             .setVisibility(View.VISIBLE);
					        }
					        break;
				      default:
					        // A non-zero response status means the request failed, so the error
					        // dialog is shown instead.
					        showErrorDialog();
					        break;
				      }
				      loaddone();
			      }

			    @Override
			    public boolean stop() {
				      return false;
			    }

		    });
	}

	/***
	 * 处理返回参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				// A count of 0 or a missing count keeps the previous value. For example, returning
				// 0 after 5 leaves count at 5.
				int len = data.getIntExtra("count",0);
				if (len>0) {
					count=len;
				}
				int position = data.getIntExtra("position", -1);
				// The row is updated only when a row index is returned and viewmobile is
				// non-empty. The edit is written straight into that row's map.
				if (position > -1) {
					String viewmobile = getText(data.getStringExtra("viewmobile"));
					if (viewmobile.length() > 0) {
						list.get(position).put("viewmobile", viewmobile);
					}
				}
				adapter.setCount(count);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ctv_search_resume:
			// Switches from the centred search label to the edit box, focuses it and opens the
			// soft keyboard.
			ret_search_resume.setText("");
			ctv_search_resume.setVisibility(View.GONE);
			ll_search_resume.setVisibility(View.VISIBLE);
			ret_search_resume.requestFocusFromTouch();
			InputMethodManager im =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(ret_search_resume, 0);
			break;
		case R.id.tv_search_resume:
			// The button reads "搜索" (search) only while the box has text; onTextChanged sets the
			// label. Only then is a page-1 search sent with the typed keyword. In both cases the
			// search bar collapses back to the label.
			if (getText(tv_search_resume.getText()).equals("搜索")) {
				tv_search_resume.setText("取消");
				showDialog(resourceUtil.getString(R.string.load_wait));
				searchkey = getText(ret_search_resume.getText());
				isloadmore = false;
				startpage = 1;
				getData();
			}
			ctv_search_resume.setVisibility(View.VISIBLE);
			ll_search_resume.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	   long id) {
	}

	@Override
	public void onTextChanged(String text) {
		// Typing switches the button to search; clearing the box switches it back to cancel.
		if (text.length()>0) {
			tv_search_resume.setText("搜索");
		}else{
			tv_search_resume.setText("取消");
		}
	}

}
