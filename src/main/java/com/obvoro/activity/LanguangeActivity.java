/*
 * Shows the user's language entries loaded from the server and lets them add, edit and
 * batch-delete entries. onCreate finds the views, binds the list to the adapter, then requests the
 * entries. Each server callback changes that same list and then refreshes the adapter or the
 * buttons. The flag isDeleteMode makes the two add buttons either open the add dialog or send a
 * delete request for the adapter's checked rows. Leaving the screen either exits that mode or
 * finishes with an isAdd result.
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
import com.obvoro.adapter.LanguangeAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Gets its layout from activity_office_list and implements OnItemClickListener so that tapping a
 * row opens the edit dialog for that row.
 */
public class LanguangeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listview_office;
	private ArrayList<HashMap<String, Object>> list;
	private Button bt_add_office_list,bt_addbottom_office_list;
	private LanguangeAdapter adapter;
	private LinearLayout ll_edit_company_resume;
	private TextView tv_title_office,tv_bottom;
	/**
	 * isAdd becomes true only when a successful add or edit happens while the list is empty, and
	 * it is returned to the caller on exit.
	 */
	private boolean isDeleteMode=false,isSelectAll=false,isAdd=false,isInputMode=false;
	/**
	 * position is the index of the last tapped row, read later by editLanguage(true). button holds
	 * the string resource id that updateView puts back as the add-button label.
	 */
	private int position,button;
	private String officeid;
	private LinearLayout ll_listcontains;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_list);
		// initView must run before initData, because initData sets the adapter on the ListView
		// that initView finds.
		initView();
		initData();
		// prepareLoading runs before the request, and loadFinish is called first in the callback.
		prepareLoading();
		getData();
	}
	
	
	private void getData()
	{
		HashMap<String, String> parmas=new HashMap<String, String>();
		
		parmas.put("userid", saveUtil.getUserId());
		
		// The list is replaced only when the status is 0, the parsed code is "200" and result is
		// non-null. Any other status shows a load-error toast. A non-200 code or a null result
		// leaves the list unchanged without a message.
		httpUtil.getOfficecompanylist(3, parmas, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity e) {
				loadFinish();
				switch (e.getStatus()) {
				case 0: //成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(e.getContentAsString());
					if(http_data!=null)
					{
						if(getText(http_data.get("code")).equals("200"))
						{
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, Object>> result=(ArrayList<HashMap<String, Object>>) http_data.get("result");
							if(result!=null)
							{
								list.clear();
								
								list.addAll(result);
								
								adapter.notifyDataSetChanged();
								
								// Runs after the new rows are set, so the layout check sees the
								// real list height.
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
		list=new ArrayList<HashMap<String,Object>>();
        adapter=new LanguangeAdapter(this);
        // Later code never calls setList again; it only changes this same list object and then
        // calls notifyDataSetChanged.
        adapter.setList(list);
        listview_office.setAdapter(adapter);
		officeid=getIntent().getStringExtra("officeid");
	}

	
	
	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setActionBarRight(true,0, "删除");
		setTitle(resourceUtil.getString(R.string.language_title));
		button=R.string.language_add;
		listview_office=(ListView) findViewById(R.id.listview_office);
		bt_add_office_list=(Button) findViewById(R.id.bt_add_office_list);
		bt_addbottom_office_list=(Button) findViewById(R.id.bt_addbottom_office_list);
		ll_listcontains=(LinearLayout) findViewById(R.id.ll_listcontains);
		ll_edit_company_resume=(LinearLayout) findViewById(R.id.ll_edit_company_resume);
		tv_title_office=(TextView) findViewById(R.id.tv_title_office);
		tv_bottom=(TextView) findViewById(R.id.tv_bottom);
		
		bt_add_office_list.setText(resourceUtil.getString(button));
		bt_addbottom_office_list.setText(resourceUtil.getString(button));
		// Both buttons go to onClick. updateBottom decides which of them is visible.
		bt_add_office_list.setOnClickListener(this);
		bt_addbottom_office_list.setOnClickListener(this);
		listview_office.setOnItemClickListener(this);
	}
	
	public void doEdit(View view)
	{
		// The view must be a TextView with a non-null tag. A tag other than "all" or "cancal" does
		// nothing.
		String tag=view.getTag().toString();
		TextView tv=(TextView) view;
		//全选
		if(tag.equals("all"))
		{
			if(!isSelectAll)
			{
				tv.setText(resourceUtil.getString(R.string.project_cancalall));
				isSelectAll=true;
			}else
			{
				tv.setText(resourceUtil.getString(R.string.project_selectall));
				isSelectAll=false;
			}
			// Pushes the toggled state to the adapter after the label is flipped.
			adapter.setSelectAll(isSelectAll);
		}else if(tag.equals("cancal")) //取消
		{
			adapter.setDelete(false);
			ll_edit_company_resume.setVisibility(View.GONE);
			isSelectAll=false;
			isDeleteMode=false;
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
			//如果是删除模式
			if(isDeleteMode)
			{
				doDelete();
			}else //添加
			{
				editLanguage(false);
			}
			break;

		default:
			break;
		}
	}
	
	
	private void editLanguage(final boolean isEdit)
	{
		HashMap<String, String> params=new HashMap<String, String>();
		
		params.put("cancal", resourceUtil.getString(R.string.dialog_cancal));
		params.put("ok", resourceUtil.getString(R.string.dialog_ok));
		params.put("input", "input");
		params.put("choice", "input");
		int msg=R.string.language_add;
		if(isEdit)
		{
			msg=R.string.language_edit;
			// Fills the dialog with the tapped row's name and type; this depends on onItemClick
			// having stored position first.
			params.put("name", getText(list.get(position).get("name")));
			params.put("type", getText(list.get(position).get("type")));
		}
		
		params.put("title", resourceUtil.getString(msg));
		
		
		isInputMode=true;
		
		showUtil.showAlert(rl_main_base, params, new JobsListener.OnAlertListener() {
			
			@Override
			public void onClick(View v, boolean isOk) {
				if(isOk)
				{
					// The entered name comes from the tag of the view passed to the dialog, and
					// the type comes from showUtil.getType().
					final String cName=getText(v.getTag());
					//添加
					showDialog(resourceUtil.getString(R.string.load_wait));
					HashMap<String, String> parmas=new HashMap<String, String>();
					
					parmas.put("userid", saveUtil.getUserId());
					parmas.put("name", cName);
					parmas.put("type", new StringBuilder(String.valueOf(showUtil.getType())).toString());
					
					isInputMode=false;
					if(isEdit)
						parmas.put("contentid", getText(list.get(position).get("id")));
					
					httpUtil.addLanguage(isEdit,parmas, new AjaxCallBack() {
						
						@Override
						public void callBack(ResponseEntity e) {
							dismissDialog();
							switch (e.getStatus()) {
							case 0: //成功
								HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(e.getContentAsString());
								if(http_data!=null)
								{
									showUtil.showToast(getText(http_data.get("message")));
									if(getText(http_data.get("code")).equals("200"))
									{
										// The size is checked before the new row is inserted.
										// Example: the list is empty and an add succeeds, so isAdd
										// becomes true and the caller learns that the first entry
										// now exists.
										if(list.size()==0)
										{
											isAdd=true;
										}
										@SuppressWarnings("unchecked")
										HashMap<String, Object> map=(HashMap<String, Object>) http_data.get("result");
										if(map!=null)
										{
											if(isEdit)
											{
												// An edit replaces the row at position with the map
												// the server returns; an add puts it at index 0, the
												// top.
												list.set(position, map);
											}else
												list.add(0, map);
											
											adapter.notifyDataSetChanged();
										}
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
		});
	}
	
	private void doDelete()
	{
		@SuppressWarnings("unchecked")
		final HashMap<String, Object> map=adapter.getCheckMap();
		// An empty selection only shows a toast, and no request is sent.
		if(map.size()==0)
		{
			showUtil.showToast(resourceUtil.getString(R.string.project_nochoice));
		}else
		{
			int j=0;
			final StringBuilder sbIds=new StringBuilder();
			//删除操作
			if(isDeleteMode)
			{
				// Joins the check map's values with commas, for example the values 12 and 15 give
				// "12,15". It removes each entry as it goes, so the map is empty afterwards. The
				// order follows HashMap iteration, not the row order.
				Iterator<Map.Entry<String, Object>> it=map.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry<String, Object> entry=it.next();
					Integer.valueOf(entry.getKey());
					String contentId=getText(entry.getValue());
					if(j>0)
						sbIds.append(",");
					sbIds.append(contentId);
					it.remove();
					j++;
				}
				showDialog(resourceUtil.getString(R.string.load_wait));
				HashMap<String, String> parmas=new HashMap<String, String>();
				parmas.put("userid", saveUtil.getUserId());
				parmas.put("contentid",sbIds.toString());
				
				httpUtil.delListItem(5, parmas, new AjaxCallBack() {
					
					@Override
					public void callBack(ResponseEntity e) {
						dismissDialog();
						switch (e.getStatus()) {
						case 0: //成功
							HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(e.getContentAsString());
							if(http_data!=null)
							{
								showUtil.showToast(getText(http_data.get("message")));
								if(getText(http_data.get("code")).equals("200"))
								{
									// compare whole ids, not substrings of the joined list
									java.util.List<String> deletedIds=Arrays.asList(sbIds.toString().split(","));
									// Uses the iterator's remove so that rows can be dropped while
									// walking the list without a ConcurrentModificationException.
									Iterator<HashMap<String, Object>> it=list.iterator();
									while(it.hasNext())
									{
										HashMap<String, Object> innermap=it.next();
										String id=getText(innermap.get("id"));
										if(deletedIds.contains(id))
										{
											it.remove();
										}
									}
									// Gives the adapter back its now-empty check map, so no rows
									// stay checked after the deletion.
									adapter.setHashMap(map);
									isDeleteMode=false;
									isSelectAll=false;
									ll_edit_company_resume.setVisibility(View.GONE);
									adapter.setDelete(false);
									adapter.setSelectAll(false);
									updateView();
									// Deleting rows changes the list height, so the bottom-button
									// check runs again.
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
	public void OnActionBarClick(int id) {
		super.OnActionBarClick(id);
		switch (id) {
		case 0: //点击返回
			// The action-bar back button acts the same as onBackPressed: it first leaves delete
			// mode, and only otherwise finishes with the isAdd result.
			if(isDeleteMode)
			{
				isDeleteMode=false;
				isSelectAll=false;
				updateView();
				adapter.setDelete(false);
				adapter.setSelectAll(false);
			}else
			{
				Intent intent=new Intent(LanguangeActivity.this,MyResumeActivity.class);
				intent.putExtra("isAdd", isAdd);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case 2: //删除模式
			// Delete mode can only be entered when there is at least one row.
			if(list.size()>0)
				doRemoveMode();
			break;
		default:
			break;
		}
	}
	
	
	private void doRemoveMode()
	{
		// Calling this while already in delete mode does nothing.
		if(!isDeleteMode)
		{
			isDeleteMode=true;
			adapter.setDelete(true);
			updateView();
		}
	}
	
	/**
	 * Shows the select and cancel bar and labels both buttons as delete in delete mode. Otherwise
	 * it hides the bar and restores the add label from button.
	 */
	public void updateView()
	{
		if(isDeleteMode)
		{
			ll_edit_company_resume.setVisibility(View.VISIBLE);
			bt_add_office_list.setText(resourceUtil.getString(R.string.project_delete));
			bt_addbottom_office_list.setText(resourceUtil.getString(R.string.project_delete));
		}else
		{
			ll_edit_company_resume.setVisibility(View.GONE);
			bt_add_office_list.setText(resourceUtil.getString(button));
			bt_addbottom_office_list.setText(resourceUtil.getString(button));
		}
	}
	
	public void updateBottom()
	{
		// Adds a new layout listener on each call. The bottom button is shown, the top one hidden
		// and 150 px of bottom padding added when tv_bottom has zero height or its top minus 10
		// lies below the usable screen height. Example: screen 1920, smart bar 0, top at 1950
		// gives 1940 > 1920, so the bottom button is shown. This code never switches the buttons
		// back.
		ViewTreeObserver vto = tv_bottom.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int height=tv_bottom.getHeight();
				boolean isShow=false;
				int[] location=new int[2];
				tv_bottom.getLocationOnScreen(location);
				if(height==0)
					isShow=true;
				Tools.Log("height="+height+" location1="+location[1]);
				if((location[1]-10)>(Utility.getsH(tv_bottom.getContext())-Tools.getSmartBarHeight(LanguangeActivity.this)))
					isShow=true;
				if(isShow)
				{
					bt_addbottom_office_list.setVisibility(View.VISIBLE);
					bt_add_office_list.setVisibility(View.GONE);
					if(ll_listcontains!=null)
						ll_listcontains.setPadding(0, 0, 0, 150);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps are ignored in delete mode, so checking rows does not open the edit dialog.
		if(!isDeleteMode)
		{
			this.position=position;
			editLanguage(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Leaves delete mode and resets the selection instead of closing the screen.
		if(isDeleteMode)
		{
			isDeleteMode=false;
			isSelectAll=false;
			updateView();
			adapter.setDelete(false);
			adapter.setSelectAll(false);
		}
		else
		{
			// Returns isAdd to the caller under RESULT_OK before the activity finishes.
			Intent intent=new Intent(LanguangeActivity.this,MyResumeActivity.class);
			intent.putExtra("isAdd", isAdd);
			setResult(RESULT_OK, intent);
			finish();
			super.onBackPressed();
		}
	}
}
