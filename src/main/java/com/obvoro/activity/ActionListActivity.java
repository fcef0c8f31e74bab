/*
 * Lists one forum's activities in a pull-to-refresh XListView, fetching pages of pagecount items
 * and either replacing or appending to the list that the ActionAdapter shows. Tapping a row opens
 * ActionActivity with that row's fields and remembers the row index. When that screen returns
 * RESULT_OK with an enrollcount, the row's value is overwritten. onRefresh restarts at page 1 and
 * replaces the list, while onLoadMore moves to the next page and appends; loaddone stops both list
 * indicators.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.ActionAdapter;
import com.obvoro.util.JsonUtil;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActionListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private XListView listView;
	private ActionAdapter adapter;
	/**
	 * The same instance is handed to the adapter in initData, so getData changes it in place and
	 * then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private String forumid,actionname;
	private int startpage = 1,pagecount = 10;
	private int totalCounts = 0; //返回总数	
	private boolean isloading = false,isloadmore = false;
	/**
	 * Index into list of the row last opened; -1 means none, and onActivityResult then ignores the
	 * result.
	 */
	private int position = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_actionlist);
		// initView must come first, because initData attaches the adapter to the listView it
		// finds.
		initView();
		initData();
		prepareLoading();
		getData();
		
	}
	

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new ActionAdapter(this, this);
		adapter.setList(list);
		listView.setAdapter(adapter);
	}
	
	public void initView() {
		initUtil();
		actionname = getText(getIntent().getStringExtra("actionname"));
		setTitle(resourceUtil.getString(R.string.community_action_title));
		setActionBarLeft(true);
		listView = (XListView) findViewById(R.id.listview_refresh);
		forumid = getText(getIntent().getStringExtra("forumid"));
		listView.setOnItemClickListener(this);
		listView.setLoadMoreEnable(true);
		listView.setPullRefreshEnable(true);;
		listView.setXListViewListener(this);
		
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The list index is arg2 - 1, so adapter position 1 maps to the first item at index 0.
		position = arg2 - 1;
		Intent intent = new Intent(this, ActionActivity.class);
		intent.putExtra("contentid", getText(list.get(arg2 - 1).get("id")));
		intent.putExtra("name", getText(list.get(arg2 - 1).get("name")));
		intent.putExtra("status", getText(list.get(arg2 - 1).get("status")));
		intent.putExtra("actionname", getText(list.get(arg2 - 1).get("name")));
		intent.putExtra("address", getText(list.get(arg2 - 1).get("address")));
		intent.putExtra("relativepath", getText(list.get(arg2 - 1).get("relativepath")));
		intent.putExtra("enrollcount", getText(list.get(arg2 - 1).get("enrollcount")));
		intent.putExtra("isFromList", true);
		startActivityForResult(intent, 10);
	}
	@Override
	public void onRefresh() {
		// With isloadmore false, the callback clears the list before adding page 1.
		isloading = false;
		isloadmore = false;
		startpage = 1;
		getData();
		
	}
	@Override
	public void onLoadMore() {
		// Same last-page rule as the detail screen: with totalCounts 25 and pagecount 10, page 3
		// is the last; loaddone also stops the footer indicator.
		if(totalCounts > 0 && startpage == totalCounts/pagecount + 1){
			loaddone();
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
		}else if(!isloading){
			isloadmore = true;
			// The page is advanced before the request and is not restored on failure.
			startpage ++;
			isloading = true;
			getData();
		}
		
	}
	public void loaddone() {
		isloading = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(format.format(date));

	}
	@Override
	public void OnReload() {
		super.OnReload();
		prepareLoading();
		getData();
	}
	
	/**
	 * 分页访问活动列表
	 */
	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("forumid", forumid);
		parmas.put("pagecount", String.valueOf(pagecount));
		parmas.put("startpage", String.valueOf(startpage));
		httpUtil.getActivitylist(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					if (http_data == null) {
						showErrorDialog();
						break;
					}
					String status = ""+http_data.get("code");
					if("200".equals(status))
					{
						totalCounts = Integer.valueOf(http_data.get("totalcount").toString());
						listView.setLoadMoreEnable(true);
						// A page past totalcount/pagecount+1 adds nothing and turns load-more off.
						if(startpage <= totalCounts/pagecount + 1){
							// A refresh or the first load replaces the rows, and load-more appends
							// them.
							if (!isloadmore) {
								list.clear();
							}
							ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) http_data.get("result");
							if (datas == null) {
								listView.setNoData(false);
								return;
							}
							if(datas.size()==0){
								listView.setNoData(false);
							}
							list.addAll(datas);		
							adapter.notifyDataSetChanged();
						}else{
							listView.setLoadMoreEnable(false);
						}
						
					}else{
						// Any code other than "200" marks the list as having no data.
						listView.setNoData(false);
					}
					// loaddone also clears isloading, which allows the next load-more.
					loaddone();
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
	
	
	@Override
	public void OnActionBarClick(int id) {
		super.OnActionBarClick(id);
		switch (id) {
		case 0:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK && requestCode == 10 && position  > -1){
			 String enrollcount = data.getStringExtra("enrollcount");
			 // Only a non-empty count replaces the row's "enrollcount" value.
			 if(getText(enrollcount).length() >0){
				 list.get(position).put("enrollcount", enrollcount);
			 }
		}
	}
}
