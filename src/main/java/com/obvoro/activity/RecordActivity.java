/*
 * Lists a user's resume entries of one kind (jobs, education or projects), chosen by the intent's
 * "type". Rows can be opened for editing or added through an editor screen, and the list can be
 * switched into a delete mode for batch removal. getData loads the list from the server. The add
 * buttons turn into delete buttons while delete mode is on, and updateView keeps their labels in
 * step with that flag. On exit, setBack returns the latest "counts" and "isAdd" values to the
 * caller.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.OfficeAdapter;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecordActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ArrayList<HashMap<String, Object>> list;
	private OfficeAdapter adapter;
	
	private LinearLayout ll_listcontains,ll_edit_company_resume,ll_main;
	private TextView tv_title_office,tv_bottom;
	private ListView listview_office;
	private Button bt_add_office_list,bt_addbottom_office_list;
	private boolean isDeleteMode = false,isSelectAll = false,isFromResume = false,isAdded = false;
	/**
	 * counts holds the server's latest "title" value, passed back to the caller when the screen
	 * closes.
	 */
	private String counts,officeid;
	/**
	 * deleteType picks the delete endpoint variant (1 for jobs, 3 for education) and stays 0 for
	 * projects. position remembers the row opened for editing so onActivityResult can replace it.
	 */
	private int type=0,deleteType = 0,button=0,position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_list);
		// initView must run before initData, because it reads "type" from the intent and initData
		// passes that value to the adapter. getData in turn needs the officeid read in initData.
		initView();
		initData();
		prepareLoading();
		getData();
	}
	
	private void getData() {
		HashMap<String, String> parmas=new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		// Education lists (type 1) send the id as "institutionid"; every other type sends it as
		// "officeid".
		if(type==1){
			parmas.put("institutionid", getText(officeid));
		}else{
			parmas.put("officeid", getText(officeid));
		}
		httpUtil.getOfficelist(type,parmas, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					if (http_data != null) {
						if (getText(http_data.get("code")).equals("200")) {
							ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) http_data.get("result");
							if(result!=null){
								// An empty result sets isAdded, which is later returned to the
								// caller in setBack.
								if(result.size()==0)
									isAdded = true;
								list.clear();
								list.addAll(result);
								adapter.notifyDataSetChanged();
								updateBottom();
							}
						}
					}
					break;

				default:
					showUtil.showToast(resourceUtil.getString(R.string.load_error));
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
		list = new ArrayList<HashMap<String,Object>>();
		adapter = new OfficeAdapter(this);
		adapter.setType(type);
		adapter.setList(list);
		listview_office.setAdapter(adapter);
		officeid = getIntent().getStringExtra("officeid");
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setActionBarRight(true, 0, "删除");
		type = getIntent().getIntExtra("type", 0);
		isFromResume = getIntent().getBooleanExtra("isFromResume", false);
		int title = R.string.me_jobs_info;
		switch (type) {
		case 0:
			title = R.string.me_jobs_info;
			button = R.string.office_add;
			deleteType = 1;
			break;
		case 1:
			title = R.string.enducation_list;
			button = R.string.enducation_add_list;
			deleteType = 3;
			break;
		case 2:
			title = R.string.myresume_project;
			button = R.string.project_add;
			break;

		default:
			break;
		}
		setTitle(resourceUtil.getString(title));
		ll_main=(LinearLayout) findViewById(R.id.ll_main);
		listview_office = (ListView) findViewById(R.id.listview_office);
		bt_add_office_list = (Button) findViewById(R.id.bt_add_office_list);
		bt_addbottom_office_list = (Button) findViewById(R.id.bt_addbottom_office_list);
		ll_listcontains = (LinearLayout) findViewById(R.id.ll_listcontains);
		ll_edit_company_resume = (LinearLayout) findViewById(R.id.ll_edit_company_resume);
		tv_title_office = (TextView) findViewById(R.id.tv_title_office);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);

		bt_add_office_list.setText(resourceUtil.getString(button));
		bt_addbottom_office_list.setText(resourceUtil.getString(button));
		bt_add_office_list.setOnClickListener(this);
		bt_addbottom_office_list.setOnClickListener(this);
		listview_office.setOnItemClickListener(this);
	}
	
	/**
	 * Invoked with a view tagged "all", which toggles select-all and the label between select and
	 * cancel, or "cancal", which leaves delete mode and resets the selection.
	 */
	public void doEdit(View v) {
		String tag = v.getTag().toString();
		TextView tv = (TextView) v;
		if (tag.equals("all")) {
			if (!isSelectAll) {
				tv.setText(resourceUtil.getString(R.string.project_cancalall));
				isSelectAll = true;
			} else {
				tv.setText(resourceUtil.getString(R.string.project_selectall));
				isSelectAll = false;
			}
			adapter.setSelectAll(isSelectAll);
		} else if (tag.equals("cancal")) {
			adapter.setDelete(false);
			ll_edit_company_resume.setVisibility(View.GONE);
			isSelectAll = false;
			isDeleteMode = false;
			adapter.setSelectAll(isSelectAll);
			updateView();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add_office_list:
		case R.id.bt_addbottom_office_list:
			// In delete mode the same buttons carry the delete label and delete the checked rows;
			// otherwise they open an empty editor, whose result comes back under request code 1.
			if(isDeleteMode)
				doDelete();
			else{
				Intent intent=new Intent(this,type==1?EnducationActivity.class:OfficeActivity.class);
				intent.putExtra("isEdit", false);
				intent.putExtra("officeid", getText(officeid));
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	private void doDelete() {
		HashMap<String, Object> map = adapter.getCheckMap();
		if (map.size() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.project_nochoice));
		} else {
			StringBuilder deleteIds = new StringBuilder();
			if (isDeleteMode) {
				int i = 0;
				Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, Object> entry = entries.next();
					// The key is parsed but unused; each value is a row id, and entries.remove
					// empties the adapter's check map while the comma list is built.
					int key = Integer.valueOf(entry.getKey());
					String value = getText(entry.getValue());
					if (i > 0) {
						deleteIds.append(",");
					}
					deleteIds.append(value);
					entries.remove();
					i++;
				}
				showDialog(resourceUtil.getString(R.string.load_wait));
				HashMap<String, String> parmas=new HashMap<String, String>();
				parmas.put("userid", saveUtil.getUserId());
				parmas.put("contentid", deleteIds.toString());
				httpUtil.delListItem(deleteType,parmas, new AjaxCallBack() {
					
					@Override
					public void callBack(ResponseEntity response) {
						dismissDialog();
						switch (response.getStatus()) {
						case 0:
							HashMap<String, Object> http_data = JsonUtil
									.parseJsonFinal(response.getContentAsString());
							if (http_data != null) {
								counts = getText(http_data.get("title"));
								showUtil.showToast(getText(http_data.get("message")));
								// The server message is shown whatever the code. Only a "200" code
								// removes rows whose id exactly matches one of the sent ids, so
								// with "5,9" a row with id "15" stays.
								if (getText(http_data.get("code")).equals("200")) {
									Iterator<HashMap<String, Object>> lists = list.iterator();
									while (lists.hasNext()) {
										HashMap<String, Object> item = lists.next();
										if (Arrays.asList(deleteIds.toString().split(",")).contains(
												getText(item.get("id")))) {
											lists.remove();
										}
									}
									// Hands the now-empty check map back so no rows stay ticked.
									adapter.setHashMap(map);
									isDeleteMode = false;
									isSelectAll = false;
									ll_edit_company_resume.setVisibility(View.GONE);

									adapter.setDelete(false);
									adapter.setSelectAll(false);
									updateView();
									updateBottom();
								}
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
	}
	
	}
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		switch (position) {
		case 0:
			setBack();
			break;
		// Position 2 is the right action-bar button labelled for delete, and it enters delete mode
		// only when there are rows.
		case 2:
			if (list.size() > 0)
				doRemoveMode();
			break;

		default:
			break;
		}
	}
	
	private void setBack() {
		// In delete mode, back only leaves delete mode. Otherwise the screen finishes with
		// RESULT_OK, "counts" and "isAdd" for the caller.
		if (isDeleteMode) {
			isDeleteMode = false;
			isSelectAll = false;
			updateView();

			adapter.setDelete(false);
			adapter.setSelectAll(false);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, isFromResume?ResumePreviewActivity.class:CompanyResumeActivity.class);
			intent.putExtra("counts", counts);
			intent.putExtra("isAdd", isAdded);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void doRemoveMode() {
		if (!isDeleteMode) {
			isDeleteMode = true;
			adapter.setDelete(true);
			updateView();
		}
	}
	
	public void updateView() {
		if (isDeleteMode) {
			ll_edit_company_resume.setVisibility(View.VISIBLE);
			bt_add_office_list.setText(resourceUtil.getString(R.string.project_delete));
			bt_addbottom_office_list.setText(resourceUtil.getString(R.string.project_delete));
		} else {
			ll_edit_company_resume.setVisibility(View.GONE);
			bt_add_office_list.setText(resourceUtil.getString(button));
			bt_addbottom_office_list.setText(resourceUtil.getString(button));
		}
	}
	
	public void updateBottom() {
		// Once layout has run, the add button moves to the bottom when the marker view has zero
		// height or lies off screen. For example, with a 1920px screen, no smart bar and the
		// marker at y 1950, 1940 > 1920 applies. The move is never undone.
		ViewTreeObserver observer = tv_bottom.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int height = tv_bottom.getHeight();
				int[] location = new int[2];
				tv_bottom.getLocationOnScreen(location);
				boolean isShow = false;
				if (height == 0)
					isShow = true;
				Tools.Log("height=" + height + " location1=" + location[1]);
				if (location[1] - 10 > (Utility.getsH(tv_bottom.getContext()) - Tools
						.getSmartBarHeight(RecordActivity.this)))
					isShow = true;
				if (isShow) {
					bt_addbottom_office_list.setVisibility(View.VISIBLE);
					bt_add_office_list.setVisibility(View.GONE);
					// The 150px bottom padding keeps the last rows from sitting under the bottom
					// button.
					ll_listcontains.setPadding(0, 0, 0, 150);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(!isDeleteMode){
			position =arg2;
			// Opens the editor for the tapped row and passes its whole map as a Serializable
			// extra, which works because HashMap is Serializable.
			Intent intent=new Intent(this,type==1?EnducationActivity.class:OfficeActivity.class);
			intent.putExtra("isEdit", true);
			intent.putExtra("contentid", getText(list.get(arg2).get("id")));
			intent.putExtra("hashmap", list.get(arg2));
			intent.putExtra("area", getText(list.get(arg2).get("area")));
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The flag is read before setBack, because setBack clears it. Outside delete mode, setBack
		// has already set the result and finished.
		boolean wasDeleteMode = isDeleteMode;
		setBack();
		if (!wasDeleteMode)
			super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1:
				ll_main.requestFocusFromTouch();
				counts = getText(data.getStringExtra("title"));
				boolean isEdit = data.getBooleanExtra("isEdit", false);
				isAdded = data.getBooleanExtra("isAdd", false);
				HashMap<String, Object> result = (HashMap<String, Object>) data.getSerializableExtra("result");
				// An edit replaces the row at the remembered position; a new entry is inserted at
				// the top.
				if (isEdit)
					list.set(position, result);
				else
					list.add(0, result);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

}
