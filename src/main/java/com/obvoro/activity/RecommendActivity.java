/*
 * Shows a pinyin-sorted, searchable contact list and posts the contacts the user picks as
 * recommendations for one position. ContactsUtil is built with this activity as its load listener,
 * and OnStart and OnFinish are the load callbacks: OnFinish receives the contact list, sorts it
 * and attaches the adapter. mFilterList1 holds the full list and mFilterList the visible one,
 * which the search box refills in place. Icon taps toggle user ids in trapMap, and the frame click
 * confirms and sends them.
 */
package com.obvoro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.PersonSelectorAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ContactsUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.PinYin;
import com.obvoro.util.TextUtil;
import com.obvoro.util.Tools;
import com.obvoro.view.AlphabetScrollBar;
import com.obvoro.view.CenterTextView;
import com.obvoro.view.PinnedHeaderListView;
import com.obvoro.view.RemoteEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecommendActivity extends BaseActivity implements JobsListener.OnChartIconListener,JobsListener.OnTextChangeListener,JobsListener.OnActivityLoadListener {
	
	private PinnedHeaderListView listview_trap;
	private FrameLayout fl_trap;
	private RemoteEditText ret_search_trap;
	private TextView tv_search_trap,tv_letter_notice,tv_trap_counts;
	private LinearLayout ll_search_trap;
	/**
	 * Both are false, so the adapter is never put in single- or multi-select mode here.
	 */
	private boolean isSingle = false,isMult = false;
	
	private String postionid,userid;//职位id和用户id
	
	private CenterTextView ctv_search_trap;
	private AlphabetScrollBar alphabetscrollbar;
	
	/**
	 * mFilterList is the list object handed to the adapter, so it is only cleared and refilled,
	 * never reassigned; mFilterList1 is the full sorted list and is replaced on each load.
	 */
	private ArrayList<HashMap<String, String>> mFilterList,mFilterList1;
	private PersonSelectorAdapter adapter;
	private ContactsUtil contactsUtil;
	
	/**
	 * Values are always empty strings; only the key set is used, as the set of picked ids.
	 */
	private HashMap<String,String> trapMap;//key为用户id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trap);
		setActionBarLeft(true);
		setTitle(resourceUtil.getString(R.string.trap_title));
		initView();
		// initView must run first, because initData wires the alphabet bar and ContactsUtil to
		// views that initView looks up.
		initData();
	}

	private void initData() {
		postionid=getIntent().getStringExtra("postionid");
		userid = saveUtil.getUserId();
		initUtil();
		mFilterList = new ArrayList<HashMap<String, String>>();
		mFilterList1 = new ArrayList<HashMap<String, String>>();
		trapMap = new HashMap<String, String>();
		adapter = new PersonSelectorAdapter(this, this);
		adapter.setIsSingleOrMult(isSingle, isMult);
		adapter.setIsTrap(true);
		adapter.setOnChartIconListener(this);
		// The listview is passed here before OnFinish gives it an adapter.
		contactsUtil= new ContactsUtil(this, this, listview_trap, this);
		alphabetscrollbar.setOnTouchBarListener(contactsUtil);
	}
	
	private void initView() {
		ctv_search_trap = (CenterTextView) findViewById(R.id.ctv_search_trap);
		ctv_search_trap.setType(0);
		tv_letter_notice = (TextView) findViewById(R.id.tv_letter_notice);
		tv_trap_counts = (TextView) findViewById(R.id.tv_trap_counts);
		alphabetscrollbar = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
		alphabetscrollbar.setTextView(tv_letter_notice);
		listview_trap = (PinnedHeaderListView) findViewById(R.id.listview_trap);

		tv_search_trap = (TextView) findViewById(R.id.tv_search_trap);
		ll_search_trap = (LinearLayout) findViewById(R.id.ll_search_trap);
		ret_search_trap = (RemoteEditText) findViewById(R.id.ret_search_trap);
		ret_search_trap.setDrawableLeft(R.drawable.ic_search);
		fl_trap = (FrameLayout) findViewById(R.id.fl_trap);
		
		tv_search_trap.setOnClickListener(this);
		fl_trap.setOnClickListener(this);
		ctv_search_trap.setOnClickListener(this);
		ret_search_trap.setOnTextChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fl_trap:
			// With nothing picked the click does nothing, so no empty request is sent.
			if (trapMap.size() != 0)
				doTrap();
			break;
		case R.id.ctv_search_trap:
			// Opens the search bar: the placeholder is hidden, the edit field is cleared and
			// focused, and the soft keyboard is requested.
			ret_search_trap.setText("");
			ctv_search_trap.setVisibility(View.GONE);
			ll_search_trap.setVisibility(View.VISIBLE);
			ret_search_trap.requestFocusFromTouch();
			// 弹出键盘输入法
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(ret_search_trap, 0);
			break;
		case R.id.tv_search_trap:
			// Cancelling search copies the full list back into the adapter's list and restores the
			// placeholder.
			mFilterList.clear();
			mFilterList.addAll(mFilterList1);
			adapter.notifyDataSetChanged();
			ctv_search_trap.setVisibility(View.VISIBLE);
			ll_search_trap.setVisibility(View.GONE);
			break;
		case R.id.tv_actionbar_back:
			finish();
			break;
		}
	}
	
	private void doTrap() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg", resourceUtil.getString(R.string.trap_alert_msg));
		
		params.put("cancal", resourceUtil.getString(R.string.dialog_cancal));
		params.put("ok", resourceUtil.getString(R.string.dialog_ok));
		
		// The request is sent only when the alert reports left == true; any other choice just
		// closes the alert.
		showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
			
			@Override
			public void onClick(View v, boolean left) {
				if(left){
					int len=trapMap.size();
					Iterator<Map.Entry<String, String>> entries = trapMap.entrySet().iterator(); 
					int i=0;
					StringBuilder ids=new StringBuilder();
					// Joins the picked ids with commas in HashMap iteration order, e.g. keys "7"
					// and "12" give "7,12" or "12,7".
					while (entries.hasNext()) { 
					    Map.Entry<String, String> entry = entries.next(); 
					    if(i>0){
					    	ids.append(",");
					    }
					    ids.append(entry.getKey());
					    i++;
					}
					HashMap<String, String> parmas=new HashMap<String, String>();
					parmas.put("postionid", getText(postionid));
					parmas.put("userid", getText(userid));
					parmas.put("content", getText(ids.toString()));
					httpUtil.recommendUser(parmas, new AjaxCallBack() {
						
						@Override
						public void callBack(ResponseEntity response) {
							String msg = resourceUtil
									.getString(R.string.connect_error);
							// Status 0 means the HTTP call returned a body; every other status
							// toasts the connection error.
							switch (response.getStatus()) {
							case 0:
								HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response
										.getContentAsString());
								if (http_data != null) {
									if (!Tools.isNull(msg))
										msg = "" + http_data.get("message");
									else
										msg = resourceUtil.getString(R.string.connect_error);
									// A "200" code toasts the server text and closes the screen;
									// any other code toasts it and keeps the selection for another
									// try.
									if (http_data.get("code").toString().equals("200")) {
										showUtil.showToast(msg);
										finish();
									}else{
										showUtil.showToast(msg);
									}
									return;
								}else{
									showUtil.showToast(msg);
								}
								break;
								
							default:
								showUtil.showToast(msg);
								break;
							}
						}
						
						@Override
						public boolean stop() {
							return false;
						}
					});
				}
				
			};
		});
		
	}

	@Override
	public void onIconClick(HashMap<String, String> result, boolean isAdd) {
		// The id is taken from the row's "number" field, and a second tap on the same row removes
		// it. For example, two taps leave the counter where it was before.
		if(result!=null){
			String id=result.get("number");
			Tools.Log("trap_id="+id);
			if (trapMap.containsKey(id)) {
				trapMap.remove(id);
			} else
				trapMap.put(id, "");
			tv_trap_counts.setText(String.valueOf(trapMap.size()));
		}
		
	}

	@Override
	public void onTextChanged(String text) {
		
		// Case-sensitive substring match on name or mobile. For example, "138" keeps a row whose
		// mobile is "13812345678". An empty query shows the full list again.
		mFilterList.clear();
		int len = mFilterList1.size();
		Tools.Log("mFilterList1="+len);
		if (TextUtil.getText(text).length() != 0) {
			for (int i = 0; i < len; i++) {
				HashMap<String, String> map = mFilterList1.get(i);
				String name = map.get("name");
				String phone = map.get("mobile");
				if ((name.contains(text)) || (phone.contains(text))) {
					mFilterList.add(map);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			mFilterList.addAll(mFilterList1);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnFinish(Object result) {
		loadFinish();
		dismissDialog();
		// The callback result is cast without a check, so it must be a list of string maps with
		// "name" keys.
		mFilterList1 = (ArrayList<HashMap<String, String>>) result;
		// Rows are ordered by the pinyin of their names, which is the order the pinned letter
		// headers and the alphabet bar use.
		Collections.sort(mFilterList1,
				new Comparator<HashMap<String, String>>() {

					@Override
					public int compare(HashMap<String, String> arg0,
							HashMap<String, String> arg1) {
						int flag = 0;
						String str1 = PinYin.getPinYin(arg0.get("name"));
						String str2 = PinYin.getPinYin(arg1.get("name"));
						flag = str1.compareTo(str2);
						return flag;
					}

				});
		// mFilterList is not cleared first, so a second OnFinish would add the new rows after the
		// old ones.
		mFilterList.addAll(mFilterList1);
		adapter.setList(mFilterList);
		listview_trap.setAdapter(adapter);
		View pHeader = getLayoutInflater().inflate(
				R.layout.layout_pinnedheader, listview_trap, false);
		listview_trap.setPinnedHeader(pHeader);
		listview_trap.setOnScrollListener(adapter);
		listview_trap.setOnItemClickListener(adapter);
	}

	@Override
	public void OnStart() {
		prepareLoading();
	}

}
