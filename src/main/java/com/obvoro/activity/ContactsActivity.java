/*
 * Shows the logged-in user's friends as a searchable list with pinned headers, or sends the user
 * to login when no login is saved. onCreate builds the views, then the lists and adapter, then
 * fetches the friend list. The reply fills mFilterList1, the full list, and mFilterList, the list
 * the adapter displays. Typing in the search field rebuilds mFilterList from mFilterList1 by
 * nickname, and the cancel control restores it. Friends returned from NewFriends are added to both
 * lists, and icon taps toggle ids in trapMap, whose size is shown as a count.
 */
package com.obvoro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.adapter.ContactsAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.login.LoginActivity;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.TextUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UserUtil;
import com.obvoro.view.CenterTextView;
import com.obvoro.view.PinnedHeaderListView;
import com.obvoro.view.RemoteEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ContactsActivity extends BaseActivity implements
		JobsListener.OnTextChangeListener, JobsListener.OnChartIconListener {

	private CenterTextView ctv_search_contacts;
	private RemoteEditText ret_search_contacts;
	private LinearLayout ll_search_contacts;
	private PinnedHeaderListView listview_contacts;
	private TextView tv_search_contacts;
	private ContactsAdapter adapter;
	private TextView iv_tag_contacts;
	/**
	 * Full friend list; filtering reads it and never changes it, so it is the source each search
	 * starts from.
	 */
	private ArrayList<HashMap<String, String>> mFilterList1;
	private ArrayList<HashMap<String, String>> mFilterList;// 显示的列表数据
	/**
	 * Maps a position in the filtered list to the same entry's position in mFilterList1; it is
	 * filled only while a keyword is set and is cleared on every text change.
	 */
	private HashMap<Integer, Integer> indexMap;
	public static final int RESULT_UPDATE = 5;
	public static final int RESULT_LOOK = 4;
	private UserUtil userUtil;
	private TextView tv_peer_contacts;
	private TextView tv_trap_counts;
	private HashMap<String, Object> chekMap;
	private String userid;
	public final int RESULT_GROUP = 1;
	public final int RESULT_TAG = 2;
	public final int RESULT_NEWFRIEND = 3;
	/**
	 * Set of selected friendId values, where the values are unused empty strings; it is created on
	 * the first icon tap.
	 */
	private HashMap<String, String> trapMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no saved login, this branch clears the stored login, resets application state and
		// opens LoginActivity with the "exit" flag. No layout is set, so the view setup in the
		// other branch must not run.
		if (saveUtil.getLogin() == 0) {// 本地未存有登录信息
			saveUtil.clearLogin();
			JobsAppliaction.getInstance().onDestory();
			JobsAppliaction.isResetLogin = true;
			JobsAppliaction.getInstance().isLogined = false;
			Intent intent_exit = new Intent(ContactsActivity.this,
					LoginActivity.class);
			intent_exit.putExtra("exit", true);
			finish();
			startActivity(intent_exit);
		} else {
			setContentView(R.layout.activity_friends);
			// Order matters: getData's callback adds to mFilterList and uses the adapter, and both
			// are created in initData.
			initView();
			initData();
			prepareLoading();
			getData();
		}
	}

	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", userid);
		httpUtil.getFriendlist(parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();
				switch (response.getStatus()) {
				// Status 0 means the request completed; the body still has to parse and report
				// code 200.
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showErrorDialog();
						return;
					}
					// Concatenating with "" turns the code into a string, so a numeric or a string
					// 200 both pass the check below.
					String status = "" + http_data.get("code");
					if ("200".equals(status)) {
						mFilterList1 = (ArrayList<HashMap<String, String>>) http_data
								.get("list");

						if (mFilterList1 != null) {
							// mFilterList receives the entries themselves, but it is a separate
							// list, so later clear() calls on it leave mFilterList1 intact.
							mFilterList.addAll(mFilterList1);
							adapter.setList(mFilterList);
							listview_contacts.setAdapter(adapter);
							// The adapter also handles scrolling, which drives the pinned headers,
							// and item clicks.
							listview_contacts.setOnScrollListener(adapter);
							listview_contacts.setOnItemClickListener(adapter);
						} else {
							// An empty list instead of null lets onTextChanged and doFriendBack
							// call size() and add() without a check.
							mFilterList1 = new ArrayList<HashMap<String, String>>();
						}
					} else {
						showUtil.showToast("暂无数据");
					}
					break;
				default:
					showErrorDialog();
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	private void initData() {
		userid = saveUtil.getStringFromEditPop("userid");
		mFilterList = new ArrayList<HashMap<String, String>>();
		mFilterList1 = new ArrayList<HashMap<String, String>>();
		indexMap = new HashMap<Integer, Integer>();
		userUtil = new UserUtil(this);
		adapter = new ContactsAdapter(this, this);
		adapter.setOnChartIconListener(this);
	}

	private void initView() {
		setBottomTab(true);
		setSelectTab(2);
		setTitle(resourceUtil.getString(R.string.tab_contact));
		initUtil();
		ctv_search_contacts = (CenterTextView) findViewById(R.id.ctv_search_contacts);
		ll_search_contacts = (LinearLayout) findViewById(R.id.ll_search_contacts);
		ret_search_contacts = (RemoteEditText) findViewById(R.id.ret_search_contacts);
		listview_contacts = (PinnedHeaderListView) findViewById(R.id.listview_contacts);
		tv_search_contacts = (TextView) findViewById(R.id.tv_search_contacts);
		iv_tag_contacts = (TextView) findViewById(R.id.iv_tag_contacts);
		iv_tag_contacts.setOnClickListener(this);
		tv_peer_contacts = (TextView) findViewById(R.id.tv_peer_contacts);
		tv_peer_contacts.setOnClickListener(this);
		tv_trap_counts = (TextView) findViewById(R.id.tv_trap_counts);

		tv_search_contacts.setOnClickListener(this);
		ctv_search_contacts.setOnClickListener(this);
		ret_search_contacts.setOnTextChangeListener(this);
	}

	@Override
	public void onIconClick(HashMap<String, String> result, boolean isAdd) {
		if (result != null) {
			if (trapMap == null)
				trapMap = new HashMap<String, String>();
			String id = result.get("friendId");
			Tools.Log("trap_id=" + id);
			if (trapMap.containsKey(id))
				trapMap.remove(id);
			else
				trapMap.put(id, "");
			tv_trap_counts.setText(String.valueOf(trapMap.size()));
		}
	}

	@Override
	public void OnActionBarClick(int v) {
		super.OnActionBarClick(v);
	}

	@Override
	public void onTextChanged(String keyword) {
		mFilterList.clear();
		indexMap.clear();
		int total = mFilterList1.size();
		Tools.Log("mFilterList1=" + total);
		if (TextUtil.getText(keyword).length() != 0) {
			int index = 0;
			for (int i = 0; i < total; i++) {
				HashMap<String, String> map = mFilterList1.get(i);
				String name = map.get("nickname");
				if (name.contains(keyword)) {
					mFilterList.add(map);
					indexMap.put(index, i);
					index++;
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			mFilterList.addAll(mFilterList1);
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	private void doFriendBack(Intent data) {
		HashMap<String, HashMap<String, String>> addMap = (HashMap<String, HashMap<String, String>>) data
				.getSerializableExtra("addMap");
		if (addMap != null && addMap.size() > 0) {
			Iterator<Map.Entry<String, HashMap<String, String>>> it = addMap
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, HashMap<String, String>> entry = it.next();
				HashMap<String, String> map = entry.getValue();
				mFilterList.add(map);
				mFilterList1.add(map);
			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ctv_search_contacts:
			// Tapping the centered search label replaces it with the empty edit field, then
			// focuses the field and opens the soft keyboard.
			ret_search_contacts.setText("");
			ctv_search_contacts.setVisibility(View.GONE);
			ll_search_contacts.setVisibility(View.VISIBLE);
			ret_search_contacts.requestFocusFromTouch();
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(ret_search_contacts, 0);
			break;
		case R.id.tv_search_contacts:
			// Cancelling the search shows the whole list again, swaps the label back and hides the
			// keyboard.
			mFilterList.clear();
			mFilterList.addAll(mFilterList1);
			adapter.notifyDataSetChanged();
			ctv_search_contacts.setVisibility(View.VISIBLE);
			ll_search_contacts.setVisibility(View.GONE);
			Tools.hideKeyboard(this);
			break;
		case R.id.tv_peer_contacts:
			Intent intent_newfriend = new Intent(ContactsActivity.this,
					NewFriends.class);
			// The request code RESULT_NEWFRIEND (3) routes the result to doFriendBack through
			// onActivityResult.
			startActivityForResult(intent_newfriend, RESULT_NEWFRIEND);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void OnReload() {
		super.OnReload();
		// Reload shows the loading state again and repeats the friend-list request.
		prepareLoading();
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the NewFriends request is handled; every other result is
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_NEWFRIEND:
				doFriendBack(data);
				break;
			default:
				break;
			}
		}
	}
}
