/*
 * Lets the user pick people from a loaded, alphabet-indexed list, search it by name or mobile
 * number, and submit the chosen ids for the position given in the intent. ContactsUtil does the
 * loading and reports through OnStart and OnFinish; OnFinish keeps the full list in mFilterList1
 * and fills mFilterList, the list the adapter shows, which search rebuilds. Taps on a row's icon
 * toggle that user's id in trapMap and refresh the counter. Tapping fl_trap with at least one
 * selection opens a confirmation, then sends the ids joined with commas through
 * httpUtil.recommendUser.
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
import com.obvoro.util.TextUtil;
import com.obvoro.util.Tools;
import com.obvoro.view.AlphabetScrollBar;
import com.obvoro.view.CenterTextView;
import com.obvoro.view.PinnedHeaderListView;
import com.obvoro.view.RemoteEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 机关诱捕
 */
public class TrapActivity extends BaseActivity implements JobsListener.OnChartIconListener,
		JobsListener.OnTextChangeListener, JobsListener.OnActivityLoadListener {
	private CenterTextView ctv_search_trap;
	private FrameLayout fl_trap;
	private TextView tv_letter_notice, tv_trap_counts, tv_search_trap;
	private AlphabetScrollBar alphabetscrollbar;
	private PinnedHeaderListView listview_trap;
	private RemoteEditText ret_search_trap;
	private LinearLayout ll_search_trap;
	/**
	 * mFilterList is the displayed list handed to the adapter; mFilterList1 is the full loaded
	 * list, and searching rebuilds the first from the second.
	 */
	private ArrayList<HashMap<String, String>> mFilterList, mFilterList1;
	private PersonSelectorAdapter adapter;
	/**
	 * Used as a set of selected user ids; every value is an empty string and only the keys matter.
	 */
	private HashMap<String, String> trapMap;
	private ContactsUtil contactsUtil;
	private String postionid, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trap);
		setActionBarLeft(true);
		setTitle(resourceUtil.getString(R.string.trap_title));
		// initView runs first because initData passes listview_trap and alphabetscrollbar to
		// ContactsUtil.
		initView();
		initData();
	}

	private void initData() {
		postionid = getIntent().getStringExtra("postionid");
		userid = saveUtil.getUserId();
		initUtil();
		mFilterList = new ArrayList<HashMap<String, String>>();
		mFilterList1 = new ArrayList<HashMap<String, String>>();
		trapMap = new HashMap<String, String>();
		// The adapter gets its list and is attached to the list view only in OnFinish, once data
		// has loaded.
		adapter = new PersonSelectorAdapter(this, this);
		adapter.setOnChartIconListener(this);
		// ContactsUtil takes this activity as its load listener and also handles touches on the
		// alphabet bar.
		contactsUtil = new ContactsUtil(this, this, listview_trap, this);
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
		InputMethodManager im;
		switch (v.getId()) {
		case R.id.fl_trap:
			// Submission needs at least one selected user; with none, the tap does nothing.
			if (trapMap.size() != 0) {
				doTrap();
			}
			break;
		case R.id.ctv_search_trap:
			// Enters search mode: clears old text, swaps the collapsed search box for the editor,
			// focuses it and shows the keyboard.
			ret_search_trap.setText("");
			ctv_search_trap.setVisibility(View.GONE);
			ll_search_trap.setVisibility(View.VISIBLE);
			ret_search_trap.requestFocusFromTouch();
			im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(ret_search_trap, 0);
			break;
		case R.id.tv_search_trap:
			// 取消搜索
			mFilterList.clear();
			mFilterList.addAll(mFilterList1);
			adapter.notifyDataSetChanged();
			ctv_search_trap.setVisibility(View.VISIBLE);
			ll_search_trap.setVisibility(View.GONE);
			break;
		case R.id.tv_actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 机关诱捕提交
	 */
	private void doTrap() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg", resourceUtil.getString(R.string.trap_alert_msg));
		params.put("cancal", resourceUtil.getString(R.string.dialog_cancal));
		params.put("ok", resourceUtil.getString(R.string.dialog_ok));
		// Asks for confirmation first; nothing is sent when the dialog is cancelled.
		showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
			@Override
			public void onClick(View view, boolean isOk) {
				if (isOk) {
					int size_ = trapMap.size();
					Iterator<Map.Entry<String, String>> it = trapMap.entrySet()
							.iterator();
					int index = 0;
					StringBuilder ids = new StringBuilder();
					// Joins the ids with commas, for example keys 12 and 34 give "12,34"; order
					// follows HashMap iteration, not the order of selection.
					while (it.hasNext()) {
						Map.Entry<String, String> entry = (Map.Entry<String, String>) it
								.next();
						if (index > 0) {
							ids.append(",");
						}
						ids.append(entry.getKey());
						index++;
					}
					HashMap<String, String> parmas = new HashMap<String, String>();
					parmas.put("postionid", getText(postionid));
					parmas.put("userid", getText(userid));
					parmas.put("content", getText(ids.toString()));
					httpUtil.recommendUser(parmas, new AjaxCallBack() {
						@Override
						public void callBack(ResponseEntity response) {
							// Starts as the connection error text and is replaced by the server
							// message when one is present; it is shown at the end for every
							// outcome but success.
							String msg = resourceUtil
									.getString(R.string.connect_error);
							switch (response.getStatus()) {
							case 0:
								HashMap<String, Object> http_data = JsonUtil
										.parseJsonFinal(response
												.getContentAsString());
								if (http_data == null) {
									showUtil.showToast(msg);
									return;
								}
								if (http_data.get("message") != null) {
									msg = http_data.get("message") + "";
								} else {
									msg = resourceUtil
											.getString(R.string.connect_error);
								}
								// On code 200 the message is shown, the screen closes and the
								// early return keeps the message from showing twice.
								if (http_data.get("code").toString()
										.equals("200")) {
									// 成功
									showUtil.showToast(msg);
									finish();
									return;
								}
								break;
							default:
								break;
							}
							// Non-zero status, or a code other than 200, ends here with one toast.
							showUtil.showToast(msg);
						}

						@Override
						public boolean stop() {
							return false;
						}
					});
				}
			}
		});
	}

	/**
	 * 监听适配器的icon点击
	 */
	@Override
	public void onIconClick(HashMap<String, String> result, boolean isAdd) {
		if (result != null) {
			String id = result.get("userid");
			Tools.Log("trap_id=" + id);
			// Membership decides the action: a first tap on a user adds the id, a second tap
			// removes it.
			if (trapMap.containsKey(id)) {
				trapMap.remove(id);
			} else {
				trapMap.put(id, "");
			}
			// The counter always shows the number of selected ids.
			tv_trap_counts.setText(String.valueOf(trapMap.size()));
		}
	}

	@Override
	public void onTextChanged(String text) {
		// The displayed list is rebuilt from the full list on each change.
		mFilterList.clear();
		int size = mFilterList1.size();
		Tools.Log("mFilterList1=" + size);
		// Empty text restores every entry; otherwise entries whose name or mobile contains the
		// text are kept, matched case-sensitively. Example: "13" keeps any entry whose mobile
		// holds 13. Both fields must be non-null for each entry.
		if (TextUtil.getText(text).length() == 0) {
			mFilterList.addAll(mFilterList1);
			adapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < size; i++) {
				HashMap<String, String> map = mFilterList1.get(i);
				String name = map.get("name"), phote = map.get("mobile");
				if (name.contains(text) || phote.contains(text)) {
					mFilterList.add(map);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnFinish(Object result) {
		// Clears the loading state started in OnStart.
		loadFinish();
		if (result != null) {
			HashMap<String, Object> data = (HashMap<String, Object>) result;
			if (data != null) {
				// The loaded list replaces the empty placeholder; mFilterList receives the same
				// entries, so filtering it never removes entries from the full list.
				mFilterList1 = (ArrayList<HashMap<String, String>>) data
						.get("data");
				mFilterList.addAll(mFilterList1);
				adapter.setList(mFilterList);
				listview_trap.setAdapter(adapter);
				// Inflated against the list view for its layout parameters but not attached; the
				// list view draws it as the pinned section header.
				View pHeader = getLayoutInflater().inflate(
						R.layout.layout_pinnedheader, listview_trap, false);
				listview_trap.setPinnedHeader(pHeader);
				// The adapter also serves as scroll listener for the pinned header and as item
				// click listener.
				listview_trap.setOnScrollListener(adapter);
				listview_trap.setOnItemClickListener(adapter);
			}
		}
	}

	@Override
	public void OnStart() {
		// ContactsUtil calls this when loading begins, so the loading state shows until OnFinish.
		prepareLoading();
	}
}
