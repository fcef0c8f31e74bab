/*
 * Shows one activity's detail page: it reads the item's id, status, page path, enroll count,
 * address and name from the launching Intent, loads a page built from the path into the WebView,
 * and fetches the enrolled users page by page, adding one row per name under the page. The enroll
 * button opens PayActivity for result with request code 10, and an OK result with a positive
 * "account" adds to the shown count. setBack hands the updated count back to ActionListActivity
 * when the screen was opened from the list. initView must run before initData and getData, because
 * they read the extras and views it sets.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.map.PoiKeywordSearchActivity;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionActivity extends BaseActivity {
	/**
	 * enrollcount is kept as a decimal string and parsed with Integer.valueOf in onClick and
	 * onActivityResult; initView turns an empty value into "0".
	 */
	private String enrollcount = "0",userid;
	/**
	 * status chooses the unit suffix of the count label ("1" versus anything else), and "2" blocks
	 * enrolling when saveUtil.getRegtype() is "1".
	 */
	private String status,contentid,relativepath,address,actionname;
	private WebView wv_action;
	private LinearLayout ll_group_action;
	private TextView tv_counts_action,tv_more_action;
	private WebViewUtil viewUtil;
	private Button bt_bm_aciton;
	/**
	 * startpage is the 1-based page number sent to the server, and pagecount is the page size.
	 */
	private int startpage = 1,pagecount = 10;
	private int totalCounts = 0; //返回总数
	/**
	 * isloading is set by onLoadMore and cleared in the list callback, so only one page request is
	 * pending at a time.
	 */
	private boolean isloading = false,isloadmore = false;
	/**
	 * Taken from the server's "isenroll" field on the latest page; when true, the enroll button
	 * only shows a toast.
	 */
	private boolean isEnroll = false;
	private boolean isFromList = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		initView();
		initData();
		getData();
	}
	
	private void initData() {
		viewUtil = new WebViewUtil(this);
		// The stored userid is sent with both the list request and the enroll request.
		userid = saveUtil.getStringFromEditPop("userid");
		// relativepath comes from the Intent in initView, which is why initView must run first.
		viewUtil.initWebView(wv_action, "http://www.appserver.example/cms/upfile"+getText(relativepath));
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setActionBarRight(true, 0, "导航");
		contentid = getIntent().getStringExtra("contentid");
		status = getIntent().getStringExtra("status");
		relativepath = getIntent().getStringExtra("relativepath");
		enrollcount = getIntent().getStringExtra("enrollcount");
		address = getIntent().getStringExtra("address");
		actionname = getIntent().getStringExtra("actionname");
		isFromList = getIntent().getBooleanExtra("isFromList", false);
		setTitle("活动详情");
		wv_action = (WebView) findViewById(R.id.wv_action);
		ll_group_action = (LinearLayout) findViewById(R.id.ll_group_action);
		tv_counts_action = (TextView) findViewById(R.id.tv_counts_action);
		tv_more_action = (TextView) findViewById(R.id.tv_more_action);
		bt_bm_aciton  = (Button) findViewById(R.id.bt_bm_aciton);
		bt_bm_aciton.setOnClickListener(this);
		tv_more_action.setOnClickListener(this);
		// Normalise the count so that later Integer.valueOf calls get at least "0".
		enrollcount = getText(enrollcount);
		if(enrollcount.length() == 0){
			enrollcount = "0";
		}
		if(status.equals("1")){
			tv_counts_action.setText(enrollcount+"人");
		}else{
			tv_counts_action.setText(enrollcount+"家");
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(bt_bm_aciton == v){

			// A missing status is treated as "1" before the enrollment rules are checked.
			status = getText(status);
			if(status.length() == 0){
				status = "1";
			}
			if(status.equals("2") && saveUtil.getRegtype().equals("1")){
				showUtil.showToast("该活动仅限企业报名");
			}else{
				if(isEnroll){
					showUtil.showToast("已经报过名了");
				}else{
					Intent intent = new Intent(this, PayActivity.class);
					intent.putExtra("isPayMode", true);
					intent.putExtra("type", 1);
					// The current count is parsed and passed as "account".
					intent.putExtra("account", Integer.valueOf(enrollcount));
					intent.putExtra("contentid", contentid);
					intent.putExtra("ordername", actionname);
					// Request code 10 is the one onActivityResult checks for.
					startActivityForResult(intent, 10);
				}
			}
			
		}else if(tv_more_action == v){
			onLoadMore();
		}
	}
	/**报名**/
	private void doApply(){
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", userid);
		parmas.put("contentid", getText(contentid));
		// Status 0 shows the server's "message" field, and any other status shows the connect
		// error string.
		httpUtil.addEnroll(parmas, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					if (hashMap != null) {
						showUtil.showToast(getText(hashMap.get("message")));
					}
					
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}				
			}
			
			@Override
			public boolean stop() {
				return false;
			}
		});
	}
	
	/**
	 * 分页访问参与的列表
	 */
	public void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", userid);
		parmas.put("contentid", getText(contentid));
		parmas.put("startpage", String.valueOf(startpage));
		parmas.put("pagecount", String.valueOf(pagecount));
		httpUtil.getEnrolllist(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				// Cleared first, so a failed response still lets onLoadMore request again.
				isloading = false;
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
					// The code is compared as text, so either a numeric 200 or the string "200"
					// passes.
					String status = ""+http_data.get("code");
					if("200".equals(status))
					{
						isEnroll = getText(http_data.get("isenroll")).equals("1");; //是否已经报名
						totalCounts = Integer.valueOf(http_data.get("totalcount").toString());
						// With totalcount 25 and pagecount 10, the limit is 25/10+1 = 3, so pages
						// 1 to 3 are rendered; with 20 the limit is also 3, which allows a third,
						// empty page.
						if(startpage <= totalCounts/pagecount + 1){
							ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) http_data.get("result");
							setPersons(datas);
						}
						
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
	/**
	 * Rows are only appended, never cleared, so each new page adds below the rows already shown;
	 * only the username is filled in.
	 */
	public void setPersons(ArrayList<HashMap<String, Object>> data){
		if(data != null){
			int size = data.size();
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < size; i++) {
				View child = inflater.inflate(R.layout.item_action_list, null);
				TextView name = (TextView) child.findViewById(R.id.tv_title_item_action);
				name.setText(getText(data.get(i).get("username")));
				// The shared row layout also has an icon and a time block, and both are hidden
				// here.
				child.findViewById(R.id.iv_icon_item_aciton).setVisibility(View.GONE);
				child.findViewById(R.id.ll_action_time).setVisibility(View.GONE);
				ll_group_action.addView(child);
				
			}
			
		}
	}
	
	public void onLoadMore(){
		// With totalCounts 25, the last page is 3, so reaching startpage 3 gives a toast; while
		// totalCounts is still 0 the next page is always requested.
		if(totalCounts > 0 && startpage == totalCounts/pagecount + 1){
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
		}else if(!isloading){
			isloadmore = true;
			// The page number is advanced before the request and is not rolled back if the request
			// fails.
			startpage ++;
			isloading = true;
			getData();
		}
		
	}
	@Override
	public void OnActionBarClick(int id) {
		super.OnActionBarClick(id);
		// id 0 is the left bar button and id 2 is the right navigation button, which opens the
		// keyword map search with the address.
		switch (id) {
		case 0:
			setBack();
			break;
		case 2:
			Intent intent = new Intent(this, PoiKeywordSearchActivity.class);
			intent.putExtra("address", getText(address));
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setBack();
		super.onBackPressed();
	}

	public void setBack() {
		// Only a screen opened from the list returns the count, so the list row can be updated.
		if(isFromList){
			Intent intent = new Intent();
			intent.setClass(this, ActionListActivity.class);
			intent.putExtra("enrollcount", enrollcount);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK && requestCode == 10){
			int account = data.getIntExtra("account", 0);
			if(account>0){
				// For example, enrollcount "5" with account 2 becomes "7".
				enrollcount = Integer.valueOf(enrollcount)+account+"";
				if(status.equals("1")){
					tv_counts_action.setText(enrollcount+"人");
				}else{
					tv_counts_action.setText(enrollcount+"家");
				}
			}
		}
	}
}
