/*
 * Shows the current user's new friend requests in a list that is loaded from the server into list
 * and drawn by NewFriendsAdapter. The adapter posts back to handler when a row is accepted.
 * Message 0 carries the row index and sends the accept request. Message 1 carries the reply map,
 * sets that row's status to "2" and records the reply in addMap under the row index. On leaving,
 * doBack hands addMap back to the caller as the activity result.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.NewFriendsAdapter;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NewFriends extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Rows from the server, each a map read by keys such as friendId, status and nickname; the
	 * adapter holds the same list, so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ListView listview;
	private NewFriendsAdapter adapter;
	private UserUtil userUtil;
	/**
	 * Row of the most recent accept; message 1 writes to whichever row message 0 stored last.
	 */
	private int position=0;
	private boolean hasAdd=false;
	/**
	 * Accept replies keyed by row index as a string, e.g. the reply for row 3 is stored under "3".
	 */
	private HashMap<String, HashMap<String, Object>> addMap;
	
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				position=(Integer) msg.obj;
				userUtil.acceptFriend(NewFriends.this, getText(list.get(position).get("friendId")), 1, handler);
				break;
			case 1:
				hasAdd=true;
				HashMap<String,Object> result=(HashMap<String, Object>) msg.obj;
				// A null obj only sets hasAdd and leaves the list and addMap untouched.
				if(result!=null){
					addMap.put(position+"",result);
					list.get(position).put("status", "2");
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview_default);
		initView();
		initData();
		prepareLoading();
		getData();
		// Sends message 1 with no obj, so the handler only sets hasAdd here.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Must run after initView, because it attaches the adapter to listview, which initView looks
	 * up.
	 */
	private void initData() {
		list=new ArrayList<HashMap<String,Object>>();
		addMap=new HashMap<String, HashMap<String,Object>>();
		adapter=new NewFriendsAdapter(this,this);
		userUtil=new UserUtil(this);
		adapter.setList(list);
		adapter.setHander(handler);
		listview.setAdapter(adapter);
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setTitle("新朋友");
		listview=(ListView) findViewById(R.id.listview_default);
		listview.setOnItemClickListener(this);
	}
	
	private boolean needShowInfo = false;
	
	private void getData() {
		HashMap<String,String> parmas=new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		httpUtil.getNewfriendlist(parmas,new AjaxCallBack() {
			
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();
				// Any nonzero status is reported as a connection error; only status 0 reaches the
				// parsing below.
				if(response.getStatus()!=0){
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
				}else{
					switch(response.getStatus()){
					case 0:
						HashMap<String,Object> http_data=JsonUtil.parseJsonFinal(response.getContentAsString());
						if(null==http_data){
							loadError();
							break;
						}
						String status=""+http_data.get("code");
						if("200".equals(status)){
							ArrayList<HashMap<String,Object>> result=(ArrayList<HashMap<String, Object>>) http_data.get("list");
							if(result!=null){
								// Appends to the rows already present rather than replacing them.
								list.addAll(result);
								adapter.notifyDataSetChanged();
							}
						}else{
							loadError();
						}
						break;
					}
				}
			}
			
			public boolean stop() {
				return false;
			}
		});
		
	}
	
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		if(position==0){
			doBack();
		}
	}
	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}
	@Override
	public void OnReload() {
		super.OnReload();
		prepareLoading();
		getData();
	}
	
	/**
	 * The result is set before finish so the caller receives addMap.
	 */
	private void doBack(){
		Intent it=new Intent(this,ContactsActivity.class);
		it.putExtra("addMap", addMap);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opening the profile depends on needShowInfo, which starts false.
		if(needShowInfo){
			Intent it=new Intent(this,UserInfoActivity.class);
			it.putExtra("userid", getText(list.get(arg2).get("friendId")));
			startActivity(it);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 is handled; a position of -1 or an empty nickname leaves the row
		// unchanged.
		if (resultCode == RESULT_OK && requestCode==10) {
			int position = data.getIntExtra("position", -1);
			String nickname=getText(data.getStringExtra("nickname"));
			if(position > -1&&nickname.length()>0){
				list.get(position).put("nickname", nickname);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
