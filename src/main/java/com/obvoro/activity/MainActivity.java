/*
 * Shows a paged, pull-to-refresh list of jobs, companies, candidates, tasks or resumes from the
 * server, picks the kind with a radio group and narrows it with a search key. onCreate wires the
 * views, hands the adapter a shared list, registers for location, then calls getData; the location
 * callback stores coordinates and calls getData again. Reload paths reset currentPage to 1 and
 * isloadmore to false so the response replaces the list, while onLoadMore raises currentPage and
 * sets isloadmore so the response is appended. loaddone ends the list's refresh and load-more
 * animations and clears isloading, which gates the next load-more.
 */
package com.obvoro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.bluemobi.tools.Utility;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.TTSController;
import com.obvoro.adapter.PostAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.login.AuditActivity;
import com.obvoro.login.LoginActivity;
import com.obvoro.map.MapUtil;
import com.obvoro.util.AddressUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;
import com.obvoro.view.RemoteEditText;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener
,RadioGroup.OnCheckedChangeListener,JobsListener.OnActionBarClickListener,JobsListener.OnClearListener,JobsListener.OnLocationListener,
JobsListener.OnInputWindowListener,JobsListener.OnTextChangeListener{
	/**
	 * Page size, sent as pagecount and used to turn totalcount into a page bound.
	 */
	private final int PAGES=20;//每页数据条数
	private boolean isloading=false;//是否在加载中
	private boolean isloadmore=false;//是否是加载更多
	/**
	 * One-based page number, sent as startpage.
	 */
	private int currentPage=1;
	/**
	 * Row count, not page count, from the last successful response; reset to 0 whenever the list
	 * kind changes.
	 */
	private int pageCountAll=0;//总条数
	/**
	 * List kind sent to the server; onCheckedChanged compares it with selectTag and skips the
	 * reload when they match.
	 */
	private int filter=1;//筛选 1查看职位，2查看企业，3查看候聘者，4查看任务，5查看简历
	/**
	 * Chooses the detail screen in onItemClick and the row type given to the adapter; for HR users
	 * the second and third buttons map to 4 and 5, otherwise to 2 and 3.
	 */
	private int selectTag=1;//1查看职位，2查看企业，3查看候聘者，4查看任务，5查看简历
	/**
	 * Empty until the first location fix, and sent as-is in every list request.
	 */
	private String longitude="";
	private String latitude="";
	private String searchKey="";
	private String status="0";
	private String title="";
	private boolean hasIntention=false;
	private boolean isSearchMode=false;
	private String provider="";

	/**
	 * The adapter gets this same list in initData, so getData edits it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,Object>> list;
	private PostAdapter adapter;
	private LinearLayout ll_nodata_loading_search,ll_loadfail_loading_search,ll_listtype;
	private XListView listview_refresh;
	private MapUtil mapUtil;
	private RemoteEditText ctv_search_post;
	private TextView tv_search;
	private String userid;
	private AddressUtil addressUtil;
	private boolean isHR=false;//当前用户是否为HR
	private TextView tv_msg_list_nodata,tv_msg_list_nodata_title;
	private View view_load_list;
	private RadioButton rb_all,rb_sx,rb_jz;
	
	/**
	 * Passed to the list view in initView; handleMessage takes no action for any what value.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
 /**
  * Time in milliseconds of the back press that last showed the exit toast; 0 until the first one.
  */
 private long currentTime=0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initView must run first, because initData sets the adapter on the list view that
		// initView looks up.
		initView();
		initData();
		prepareLoading();
		
		// The first getData below runs with empty coordinates; onResult calls getData again once a
		// fix arrives.
		mapUtil=MapUtil.getIntance(this);
		mapUtil.setLocationListener(this);
		
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initData() {
		status=saveUtil.getStringFromEditPop("status");	
		adapter=new PostAdapter(this);
		list=new ArrayList<HashMap<String,Object>>();
		adapter.setList(list);
		listview_refresh.setAdapter(adapter);
	}


	private void initView() {
		setBottomTab(true);
		setSelectTab(0);
		setOnActionBarClickListener(this);
		initUtil();
		// HR status comes only from regtype "2" and drives the publish button, the radio labels
		// and the tab-to-filter mapping.
		isHR=saveUtil.getRegtype().equals("2");//当前用户是否为HR
		userid=saveUtil.getStringFromEditPop("userid");
		provider=saveUtil.getStringFromEditPop("provider");
		
		// Inflated with no parent and set as the title; its radio group reports to
		// onCheckedChanged.
		View titleView=getLayoutInflater().inflate(R.layout.layout_title_main, null);
		RadioGroup rg_title_main=(RadioGroup) titleView.findViewById(R.id.rg_title_main);
		rg_title_main.setOnCheckedChangeListener(this);
		setTitle(titleView);
		
		if(isHR){
			setActionBarRight(true, 0,"发布");
		}

		ctv_search_post=(RemoteEditText) findViewById(R.id.ctv_search_post);
		ll_nodata_loading_search=(LinearLayout) findViewById(R.id.ll_nodata_loading_search);
		ll_listtype=(LinearLayout) findViewById(R.id.ll_listtype);
		listview_refresh=(XListView) findViewById(R.id.listview_refresh);
		ll_loadfail_loading_search=(LinearLayout) findViewById(R.id.ll_loadfail_loading_search);
		view_load_list=findViewById(R.id.fl_loading_search);
		
		tv_msg_list_nodata=(TextView) findViewById(R.id.tv_msg_list_nodata);
		tv_msg_list_nodata_title=(TextView) findViewById(R.id.tv_msg_list_nodata_title);
		tv_search=(TextView) findViewById(R.id.tv_search);
		// Bottom padding is getsH(this) scaled by 70/1280 in integer math, so a value of 1920
		// gives 105.
		listview_refresh.setPadding(0,0,0,Utility.getsH(this)*70/1280);
		listview_refresh.setHandler(handler);
		// With both modes on, the list view calls back onRefresh and onLoadMore through
		// setXListViewListener.
		listview_refresh.setLoadMoreEnable(true);
		listview_refresh.setPullRefreshEnable(true);
		listview_refresh.setXListViewListener(this);
		listview_refresh.setOnItemClickListener(this);
		ll_loadfail_loading_search.setOnClickListener(this);
		ll_loadfail_loading_search.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		ctv_search_post.setOnTextChangeListener(this);
		
		rb_all=(RadioButton) findViewById(R.id.rb_all);
		rb_sx=(RadioButton) findViewById(R.id.rb_sx);
		rb_jz=(RadioButton) findViewById(R.id.rb_jz);
		if(isHR){
			rb_all.setText("参考");//全部职位
			rb_sx.setText("职位");
			rb_jz.setText("简历");
		}
		
		
		// The speech controller is initialised and set as the navigation listener; onDestroy stops
		// and destroys it.
		TTSController ttsManager = TTSController.getInstance(this);
		ttsManager.init();
		AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
	}

	public void onClick(View view) {
		// The base class handles its shared views first, then this switch handles the screen's own
		// ids.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.ctv_search_post:
			setTitle(resourceUtil.getString(R.string.post_search));
			// When the popup finishes with a null or empty result, the field and key are reset;
			// only an empty, non-null map triggers a reload. A non-empty result reloads with the
			// current searchKey without reading the map.
			showUtil.showSearchPop(this, view_actionbar, 
					new JobsListener.OnSearchListener() {
						public void OnSearchFinish(View view, HashMap<String, Object> result) {
							isSearchMode=true;
							setTitle(title);
							if(result==null||result.size()==0){
								initSearchView();
								searchKey="";
								if(result!=null){
									onSearchFresh(true);
								}
								return;
							}
						 onSearchFresh(true);
						}
					},this);
			break;
		case R.id.tv_search:
			// The key is read from the field, then page 1 is reloaded with a wait dialog.
			searchKey=getText(ctv_search_post.getText());
			onSearchFresh(true);
			break;
		case R.id.ll_loadfail_loading_search:
			// Retry after a failure resets paging and reloads page 1 behind a loading dialog.
			isloading=false;
			isloadmore=false;
			currentPage=1;
			showDialog(resourceUtil.getString(R.string.load_loading));
			getData();
			break;			
		default:
			break;
		}
	}
	
	/**
	 * Restores the field's left gravity, single line and search icon, and puts the search prompt
	 * string in as text.
	 */
	private void initSearchView(){
		ctv_search_post.setGravity(Gravity.LEFT);
		ctv_search_post.setSingleLine();
		ctv_search_post.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
		ctv_search_post.setText(resourceUtil.getString(R.string.post_search));
	}
	/**
	 * 筛选
	 */
	public void doFilter(View view){
		// The view's tag must hold an integer string; a missing tag or non-numeric text throws
		// before the log call.
		int tag=Integer.valueOf(view.getTag().toString());
		Tools.Log(this, "tag="+tag);
		switch (tag) {
		default:
			break;
		}
	}
	
	/**
	 * The list is shown and the empty and failure panels are hidden before the request, so an
	 * earlier result's panel does not stay up during the load.
	 */
	public void getData(){
		listview_refresh.setVisibility(View.VISIBLE);
		ll_listtype.setVisibility(View.VISIBLE);
		ll_nodata_loading_search.setVisibility(View.GONE);
		ll_loadfail_loading_search.setVisibility(View.GONE);

		HashMap<String,String> parmas=new HashMap<String, String>();
			// Only the task list sends the company id.
			if(filter==4){
			parmas.put("companyid", saveUtil.getCompanyid());
		}
		parmas.put("filter", String.valueOf(filter));
		parmas.put("longitude", String.valueOf(longitude));
		parmas.put("latitude", String.valueOf(latitude));
		parmas.put("startpage", String.valueOf(currentPage));
		parmas.put("pagecount", String.valueOf(PAGES));
		parmas.put("searchkey",searchKey);
		httpUtil.getJobsData(parmas,new AjaxCallBack() {
			public void callBack(ResponseEntity response) {
				// These two run first on every response, whatever its status.
				loadFinish();
				dismissDialog();
				ll_nodata_loading_search.setVisibility(View.GONE);
				ll_loadfail_loading_search.setVisibility(View.GONE);
				switch (response.getStatus()) {
				case 0:
					HashMap<String,Object> http_data=JsonUtil.parseJsonFinal(response.getContentAsString());
					if(http_data==null){//null--json解析失败,fail--请求失败,[]--未查询到相关数据
						ll_nodata_loading_search.setVisibility(View.GONE);
						ll_loadfail_loading_search.setVisibility(View.VISIBLE);
						break;
					}
					// The code is compared as text; a missing code becomes "null" and takes the
					// failure branch.
					String status=http_data.get("code")+"";
					if("200".equals(status)){
						adapter.setType(isHR,selectTag);
						// totalcount must be present and numeric, otherwise parsing throws here.
						pageCountAll=Integer.valueOf(http_data.get("totalcount").toString());//总条数
						listview_refresh.setLoadMoreEnable(true);
						// Pages up to totalcount/PAGES+1 are accepted: with 45 rows, 45/20+1 is 3,
						// so pages 1 to 3 are used and page 4 turns load-more off.
						if(currentPage<=pageCountAll/PAGES+1){
							// A fresh load clears the old rows; a load-more keeps them and
							// appends.
							if(!isloadmore){
								list.clear();
							}
							ArrayList<HashMap<String, Object>>datas=(ArrayList<HashMap<String, Object>>) http_data.get("result");
							//是否无数据
							if(datas==null){
								view_load_list.setVisibility(View.VISIBLE);
								ll_nodata_loading_search.setVisibility(View.GONE);
								ll_loadfail_loading_search.setVisibility(View.VISIBLE);
								break;
							}						
							// An empty page shows the no-data panel with its messages; the list
							// has already been cleared if this was not a load-more.
							if(datas.size()==0){
								view_load_list.setVisibility(View.VISIBLE);
								ll_nodata_loading_search.setVisibility(View.VISIBLE);
								ll_loadfail_loading_search.setVisibility(View.GONE);
								tv_msg_list_nodata.setText(resourceUtil.getString(R.string.list_noresult));
								tv_msg_list_nodata_title.setText("暂时没有搜索到数据");
							}else{
								view_load_list.setVisibility(View.GONE);
							}
							list.addAll(datas);
							adapter.notifyDataSetChanged();							
						}else{
							// Past the last page the rows stay as they are and load-more is
							// switched off.
							listview_refresh.setLoadMoreEnable(false);
						}
					}else{
						view_load_list.setVisibility(View.VISIBLE);
						ll_nodata_loading_search.setVisibility(View.GONE);
						ll_loadfail_loading_search.setVisibility(View.VISIBLE);
					}
					// Ends the list animations and clears isloading for both the 200 and the
					// non-200 code paths.
					loaddone();
					break;
				default:
					loaddone();
					view_load_list.setVisibility(View.VISIBLE);
					ll_nodata_loading_search.setVisibility(View.GONE);
					ll_loadfail_loading_search.setVisibility(View.VISIBLE);
					break;
				}
			}
			public boolean stop() {
				return false;
			}
        });
	}
	/**
	 * Pull-to-refresh reloads page 1 without a dialog and keeps the current searchKey.
	 */
	public void onRefresh() {
		onSearchFresh(false);
	}
	
	/**
	 * 搜索刷新
	 */
	public void onSearchFresh(boolean isNeedDialog){
		isloading=false;
		isloadmore=false;
		currentPage=1;
		if(isNeedDialog){
			showDialog(resourceUtil.getString(R.string.load_wait));
		}
		getData();
	}
	
	public void onLoadMore() {
		// This stops at the last page that holds rows, e.g. page 3 for 45 rows and page 2 for 40.
		// While pageCountAll is still 0, before any response, the check never blocks.
		if(pageCountAll>0&&currentPage==((pageCountAll+PAGES-1)/PAGES)){
			loaddone();
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
			return;
		}
		// isloading stays true from here until loaddone, so repeated scroll-to-bottom events do
		// not send overlapping requests.
		if(!isloading){
			isloadmore =true;
			currentPage=currentPage + 1;
			isloading=true;
			getData();
		}
	}
	@SuppressLint("SimpleDateFormat") 
	public void loaddone(){
		isloading=false;
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=new Date();
		listview_refresh.stopRefresh();
		listview_refresh.stopLoadMore();
		listview_refresh.setRefreshTime(format.format(date));
	}
	
	@Override
	protected void onDestroy() {
		// App-level cleanup runs first; an exception from destroying navigation is swallowed so
		// the speech teardown and super.onDestroy still run.
		JobsAppliaction.getInstance().onDestory();
		try {
			AMapNavi.getInstance(this).destroy();
		} catch (Exception e) {
		}
		TTSController.getInstance(this).stopSpeaking();		
		TTSController.getInstance(this).destroy();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each case reads the row at position-1, offsetting the list view's position by one, and
		// passes that row's keys to the detail screen.
		Intent intent=new Intent();
		switch (selectTag) {
		case 1://查看职位
			intent.setClass(this, JobInfoActivity.class);
			String postionid=list.get(position-1).get("id").toString();
			intent.putExtra("postionid", postionid);
			startActivity(intent);
			break;
		case 2://查看企业
			intent.setClass(this, CompanyInfoActivity.class);
			String companyid=list.get(position-1).get("companyid").toString();
			intent.putExtra("companyid", companyid);
			startActivity(intent);
			break;
		case 3://查看候聘者
			// A login value of 0 clears the stored login, resets application login state, closes
			// this screen and opens the login screen with the exit flag.
			if(saveUtil.getLogin()==0){//未登录
				saveUtil.clearLogin();
				JobsAppliaction.getInstance().onDestory();
				JobsAppliaction.isResetLogin=true;
				JobsAppliaction.getInstance().isLogined=false;
				Intent intent_exit=new Intent(this, LoginActivity.class);
				intent_exit.putExtra("exit", true);
				finish();
				startActivity(intent_exit);
				break;
			}
			intent.setClass(this, UserInfoActivity.class);
			String userid=list.get(position-1).get("userid").toString();
			intent.putExtra("userid", userid);
			intent.putExtra("nickname", list.get(position-1).get("nickname").toString());
			startActivity(intent);
			break;			
		case 4://查看任务任务
			intent.setClass(this, TaskInfoActivity.class);
			String taskid=list.get(position-1).get("id").toString();
			intent.putExtra("taskid", taskid);
			startActivity(intent);
			break;			
		case 5://查看简历
			intent.setClass(this, LookResumeActivity.class);
			String userid1=list.get(position-1).get("userid").toString();
			String positionid=list.get(position-1).get("id").toString();
			intent.putExtra("userid",userid1);
			intent.putExtra("positionid", positionid);
			// The row's id is sent as both positionid and resumeid.
			intent.putExtra("resumeid", positionid);
			startActivity(intent);
			break;		
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only a group tagged "main" updates selectTag and filter; any other group skips straight
		// to the reload with the filter unchanged.
		if(getText(group.getTag()).equals("main")){
		switch (checkedId) {
		case R.id.rb_all:
			selectTag=1;
			break;
		case R.id.rb_sx:
			selectTag=isHR?4:2;
			break;
		case R.id.rb_jz:
			selectTag=isHR?5:3;
			break;
		default:
			break;
		}
		if(filter==selectTag){
			return;
		}
		filter=selectTag;	
	}
		
		
		// Paging and pageCountAll are reset so onLoadMore does not use the old total, and
		// load-more is turned back on in case the last list had turned it off.
		currentPage=1;
		pageCountAll=0;
		isloadmore=false;
		listview_refresh.setLoadMoreEnable(true);
		showDialog(resourceUtil.getString(R.string.load_loading));
		getData();
	}

	@Override
	public void OnActionBarClick(int position) {
		// Only position 2 is handled; it opens the publish screen with isNew set.
		if(position==2){
			Intent intent=new Intent();
			intent.setClass(this, SendSimilarActivity.class);
			intent.putExtra("isNew", true);
			startActivity(intent);
		}
	}

	@Override
	public void onClear(View view) {
		// Clears the search and reloads page 1 without a dialog.
		searchKey="";
		isSearchMode=false;
		isloading=false;
		isloadmore=false;
		currentPage=1;
		onRefresh();
	}

	@Override
	public void onResult(AMapLocation amapLocation) {//返回经纬度
		// Coordinates go to the fields and preferences, then getData reloads with them before the
		// location is sent to the server.
		HashMap<String,String> parmas=new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		longitude=getText(amapLocation.getLongitude());
		latitude=getText(amapLocation.getLatitude());
		saveUtil.setStringToEditPop("longitude", longitude);
		saveUtil.setStringToEditPop("latitude", latitude);
		// This local shadows the provider field, so only the preferences receive the new value.
		String provider=amapLocation.getProvider();
		String city=amapLocation.getCity();
		String area=getText(amapLocation.getDistrict());//区域
		String street=getText(amapLocation.getStreet());//街道
		// Area, provider and city are saved only when non-empty, so an earlier value is kept when
		// a fix lacks one.
		if(area!=null&&!area.equals("")){
			ctv_search_post.setHint(area+street);
			saveUtil.setStringToEditPop("city_area", area);
		}
		if(provider!=null&&!provider.equals("")){
			saveUtil.setStringToEditPop("provider", provider);
		}
		if(city!=null&&!city.equals("")){
			saveUtil.setStringToEditPop("city", city);
		}
		getData();
		parmas.put("longitude", longitude);//经度
		parmas.put("latitude", latitude);//纬度
		// The area parameter joins city and district, e.g. a city text and a district text sent as
		// one string.
		parmas.put("area", getText(amapLocation.getCity())+getText(amapLocation.getDistrict()));//区域
		httpUtil.updateLocation(parmas, new AjaxCallBack() {				
			@Override
			public void callBack(ResponseEntity response) {
				// removeLoaction is called on every server response, before its status is checked.
				if(mapUtil!=null){
					mapUtil.removeLoaction();
				}
				switch (response.getStatus()) {
				case 0:
					HashMap<String,Object> http_data=JsonUtil.parseJsonFinal(response.getContentAsString());
					if(http_data==null){//null--json解析失败,fail--请求失败
						break;
					}
					String status=http_data.get("code")+"";
					if("200".equals(status)){//success
						Tools.Log("success");
					}else{//fail
						Tools.Log("fail");
					}
					break;
				default:
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}} );
	}

	@Override
	public void OnDismiss(String result) {
		Tools.hideKeyboard(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onTextChanged(String text) {
		// Only an edit that empties the field resets the search and reloads; other edits send no
		// request.
		if(getText(text).length()==0){
			searchKey="";
			isSearchMode=false;
			isloading=false;
			isloadmore=false;
			currentPage=1;
			onRefresh();
		}
	}
	
	/**
	 * 审核不通过跳转企业认证,审核中时只提示
	 */
	private void finishInfo(String status) {
		HashMap<String,String> params=new HashMap<String, String>();
		if(status.equals("6")){//审核不通过
			params.put("msg", "账号审核不通过，请联系：400-000-0000");
			params.put("cancal", resourceUtil.getString(R.string.alert_cancal_reference));
			params.put("ok", resourceUtil.getString(R.string.alert_ok_reference));
			showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
				public void onClick(View view, boolean isOk) {
					if (isOk) {
						Intent intent=new Intent(MainActivity.this,AuditActivity.class);
						startActivity(intent);
					}
				}
			});
		}else{
		 params.put("msg","账号审核中，如有问题请联系：400-000-0000");
		 params.put("ok","确定");
			showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
				public void onClick(View view, boolean isOk) {
				}
			});
		}
	
	}
	@Override
	public void onBackPressed() {
		// Double-press exit applies only when this is the last tracked activity: presses 1500 ms
		// apart exit, presses 2500 ms apart show the toast again. With currentTime at 0 the first
		// press always shows the toast.
		if(JobsAppliaction.getInstance().activities.size()==1){//应用主页，onBackPressed()判断
					long time=System.currentTimeMillis();
					if((time-currentTime)>2000){
						showUtil.showToast("再按一次退出");
						currentTime=time;
						return;
					}
					finish();
				}
		// Reached after finish on a second press, or directly when other activities remain.
		super.onBackPressed();
	}
}
