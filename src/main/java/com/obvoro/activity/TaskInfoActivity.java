/*
 * Shows one task's details and the paged list of resumes attached to it, and lets the user submit
 * selected resumes for audit. getData posts the user id, task id and page to the server. Its
 * callback fills the header through setHeader and replaces or appends rows in the list shared with
 * TaskInfoAdapter. Pull-to-refresh resets to page one, load-more advances the page, and isloading
 * keeps load-more requests from overlapping. The adapter reports checked resumes through
 * onIconClick, which builds resumeids; submitAudit sends them with the next stage, and updateView
 * redraws the screen on success.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.TaskInfoAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.FlowUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.UserUtil;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//任务详情
public class TaskInfoActivity extends BaseActivity implements XListView.IXListViewListener,JobsListener.OnChartIconListener{

	private XListView listview;
	private TextView tv_count;
	private TextView tv_readinfo;
	private TextView tv_next;
	private FrameLayout fl_check_task;
	private FrameLayout fl_loading_search;
	private LinearLayout ll_nodata_loading_search;
	private TextView tv_cname_jobinfo;
	private TextView tv_hr_jobinfo;
	private TextView tv_job_jobinfo;
	private TextView tv_recommend_task;
	private TextView tv_trap_task;
	private TextView tv_time_jobinfo;
	private TextView tv_reward_jobinfo;
	private TextView tv_time_limit;
	private TextView tv_status_task;
	private LinearLayout ll_flow;
	private Button bt_add_jobinfo;
	private ImageView iv_icon_jobinfo;
	private RadioGroup rg_commend;
	
	private FlowUtil flowUtil;
	private UserUtil userUtil;
	/**
	 * One-based page number sent with each request; onRefresh resets it to 1 and onLoadMore
	 * increments it.
	 */
	private int startpage=1;
	private int pagecount=10;
	/**
	 * Total resume count from the last successful response; it stays 0 until the first one
	 * arrives.
	 */
	private int totalCounts=0;
	/**
	 * Set before a load-more request and cleared in loaddone, so a second load-more while one is
	 * pending does nothing.
	 */
	private boolean isloading=false;
	/**
	 * When true, the next successful response appends to list; when false, it replaces the list
	 * contents.
	 */
	private boolean isloadmore=false;
	private TaskInfoAdapter adapter;
	private String taskid;
	/**
	 * The same list object is handed to the adapter in initData, so rows must be changed in place
	 * and followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Task stage from the intent extra, default 1, later replaced by the audit response; it gates
	 * submission to stages 3 to 6. The header status read in setHeader goes to the adapter and
	 * FlowUtil but does not change this field.
	 */
	private int status = 1;
	/**
	 * Comma-joined values from the adapter's checked map, rebuilt on each onIconClick and sent as
	 * resumeid.
	 */
	private StringBuilder resumeids = new StringBuilder();
	private int count = 0;
	private String postionid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData attaches the adapter to the listview
		// that initView looks up.
		setContentView(R.layout.activity_taskinfo);
		initView();
		initData();
		prepareLoading();
		getData();
	}

	private void initData() {
		taskid = getIntent().getStringExtra("taskid");
		status = getIntent().getIntExtra("status", 1);
		userUtil = new UserUtil(this);
		adapter = new TaskInfoAdapter(this,this);
		list = new ArrayList<HashMap<String,Object>>();
		adapter.setList(list);
		adapter.setOnCheckListener(this);
		listview.setAdapter(adapter);
		adapter.setOnCheckListener(this);
		adapter.setIsTask(true);
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		initUtil();
		
		setActionBarLeft(true);
		setTitle("任务详情");
		listview = (XListView) findViewById(R.id.listview_refresh);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_readinfo = (TextView) findViewById(R.id.tv_readinfo);
		tv_next = (TextView) findViewById(R.id.tv_next);
		fl_check_task = (FrameLayout) findViewById(R.id.fl_check_task);
		fl_loading_search = (FrameLayout) findViewById(R.id.fl_loading_search);
		ll_nodata_loading_search = (LinearLayout) findViewById(R.id.ll_nodata_loading_search);
		tv_cname_jobinfo = (TextView) findViewById(R.id.tv_cname_jobinfo);
		tv_hr_jobinfo = (TextView) findViewById(R.id.tv_hr_jobinfo);
		tv_job_jobinfo = (TextView) findViewById(R.id.tv_job_jobinfo);
		tv_recommend_task = (TextView) findViewById(R.id.tv_recommend_task);
		tv_trap_task = (TextView) findViewById(R.id.tv_trap_task);
		tv_time_jobinfo = (TextView) findViewById(R.id.tv_time_jobinfo);
		tv_reward_jobinfo = (TextView) findViewById(R.id.tv_reward_jobinfo);
		tv_time_limit = (TextView) findViewById(R.id.tv_time_limit);
		tv_status_task = (TextView) findViewById(R.id.tv_status_task);
		ll_flow = (LinearLayout) findViewById(R.id.ll_flow);
		bt_add_jobinfo = (Button) findViewById(R.id.bt_add_jobinfo);
		iv_icon_jobinfo = (ImageView) findViewById(R.id.iv_icon_jobinfo);

		listview.setLoadMoreEnable(true);
		listview.setRefreshEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		
		// Clicks are routed to onClick, which only passes them on to the base class.
		fl_check_task.setOnClickListener(this);
		
		/*进行初始化操作*/
		tv_readinfo.setText("");
		tv_readinfo.setEnabled(false);
		bt_add_jobinfo.setVisibility(View.GONE);
	}

	/**根据id获取数据*/
	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();//data
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("taskid", getText(taskid));
		parmas.put("startpage", String.valueOf(startpage));
		parmas.put("pagecount", String.valueOf(pagecount));
		
		httpUtil.getTaskinfo(parmas, new AjaxCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callBack(ResponseEntity response) {
				// Loading state and any progress dialog are cleared first, so they close on every
				// outcome.
				loadFinish();
				dismissDialog();
				// Status 0 is the transport success case; any other status shows the error dialog.
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if(http_data == null){
						showErrorDialog();
						return;
					}
					String status = "" + http_data.get("code");
					// The body's code must be "200"; any other code shows the no-data overlay
					// without touching the list.
					if("200".equals(status)){
						totalCounts=Integer.valueOf(http_data.get("totalcount").toString());
						listview.setLoadMoreEnable(true);
						// Accepts pages up to totalCounts/pagecount + 1. With 25 results and page
						// size 10 that is 3, so pages 1 to 3 are shown and a request for page 4
						// only turns load-more off.
						if(startpage <= (totalCounts/pagecount) + 1){
							if(!isloadmore){
								// A refresh or the first load replaces the rows; load-more keeps
								// them and appends.
								list.clear();
							}
							HashMap<String, Object> header = (HashMap<String, Object>) http_data.get("taskinfo");
							setHeader(header);
							ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) http_data.get("resumelist");
							// Without a resumelist key the no-data overlay is shown and the
							// callback returns early, so loaddone is called here because the
							// trailing call is skipped.
							if(datas == null){
								loaddone();
								listview.setEnabled(false);
								fl_loading_search.setVisibility(View.VISIBLE);
								ll_nodata_loading_search.setVisibility(View.VISIBLE);
								return;
							}
							// An empty page still falls through, adding nothing but notifying the
							// adapter.
							if(datas.size() == 0){
								listview.setEnabled(false);
								fl_loading_search.setVisibility(View.VISIBLE);
								ll_nodata_loading_search.setVisibility(View.VISIBLE);
							}
							list.addAll(datas);
							adapter.setTaskid(taskid);
							adapter.notifyDataSetChanged();
						}else{
							listview.setLoadMoreEnable(false);
						}
					}else{
						listview.setEnabled(false);
						fl_loading_search.setVisibility(View.VISIBLE);
						ll_nodata_loading_search.setVisibility(View.VISIBLE);
					}
					break;
				default:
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
	
	/**
	 * Fills the task header from the taskinfo map; a null map leaves the header unchanged. Numeric
	 * fields are parsed with Integer.valueOf and Float.valueOf, which throw NumberFormatException
	 * on non-numeric text.
	 */
	protected void setHeader(final HashMap<String, Object> header) {
		if(header != null){
			postionid = getText(header.get("id"));
			// The image address is a fixed upload path with the headforum value appended.
			String uri = "http://www.app-host.example/cms/upfile" + getText(header.get("headforum"));
			tv_cname_jobinfo.setText(getText(header.get("companyname")));
			tv_hr_jobinfo.setText(getText(header.get("nickname")));
			tv_job_jobinfo.setText(getText(header.get("name")));
			tv_time_limit.setText(getText(header.get("resttime")));;
			boolean isFriend =getText(header.get("isfriend")).equals("1");
			if (isFriend) {
				bt_add_jobinfo.setBackgroundResource(R.drawable.ic_talk_select);
			}
			// The listener reads isfriend and userid from header when clicked, not when set; an
			// empty userid makes the click do nothing.
			bt_add_jobinfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isFriend =getText(header.get("isfriend")).equals("1");
					String friendid = getText(header.get("userid"));
					if (friendid.length() == 0) {
						return ;
					}
					if(isFriend){
						userUtil.addFriend(TaskInfoActivity.this,friendid);
					}else{
						userUtil.addFriend(TaskInfoActivity.this,friendid);
					}
				}
			});
			imageLoader.displayImage(uri, iv_icon_jobinfo);
			
			String resume = getText(header.get("resume"));
			if (resume.length() > 0) {
				// Counts above 120 are shown with a plus, so 150 becomes "150+" while 120 stays
				// "120".
				int resumeSize = Integer.valueOf(resume);
				if (resumeSize > 120) {
					resume = resumeSize + "+";
				}
				tv_recommend_task.setText(resume);
			}
			String totalbounty = getText(header.get("bounty"));
			if (totalbounty.length() > 0) {
				// The value is parsed as a float, so a bounty of 2000 displays as "2000.0+", while
				// 1800 displays as sent.
				float totalbountySize = Float.valueOf(totalbounty);
				if (totalbountySize > 1800) {
					totalbounty = totalbountySize + "+";
				}
				tv_trap_task.setText(totalbounty);
			}
			String statusStr = getText(header.get("status"));
			int status = 0;
			// An empty status leaves 0, which is still passed to upateStatus below.
			if(statusStr.length() > 0){
				status = Integer.valueOf(statusStr);
				adapter.setStatus(status);
				// From stage 6 up, the button reads submit and the selected count is hidden; only
				// stage 6 gets the blue style.
				if(status >= 6){
					tv_next.setText("提交");
					tv_count.setVisibility(View.GONE);
					if(status == 6){
						tv_next.setBackgroundResource(R.drawable.bg_next_task_blue);
						tv_next.setTextColor(resourceUtil.getColor(R.color.blue_tab));
					}
				}
			}
			upateStatus(status);
			String time = getText(header.get("createtime"));
			time.length();
			String reward = getText(header.get("totalbounty"));
			reward.length();
			ll_flow.setPadding(30, 30, 30, 30);
		}
	}

	/**
	 * 更新状态
	 * @param status
	 */
	private void upateStatus(int status) {
		// Every value takes the default branch, so each call builds a new FlowUtil for the given
		// stage.
		switch (status) {
		default:
			flowUtil = new FlowUtil(this);
			flowUtil.setStatus(status);
			break;

		}
	}

	/**
	 * Clears the loading flag, stops both list indicators and stamps the current local time as the
	 * last refresh time.
	 */
	public void loaddone(){
		isloading=false;
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=new Date();
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(format.format(date));
	}

	@Override
	public void onRefresh() {
		// Resetting isloadmore makes the response replace the list, and startpage 1 starts paging
		// over.
		isloading=false;
		isloadmore=false;
		startpage=1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// This stops paging once the last page (totalCounts/pagecount rounded up) is loaded. When
		// totalCounts is 0 the count is not known yet, so the check is skipped.
		if(totalCounts > 0 && startpage == (totalCounts + pagecount - 1)/pagecount){
			// For 25 results and page size 10, (25+9)/10 gives 3, so load-more at startpage 3 ends
			// here with a no-more toast.
			loaddone();
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
			return;
		}
		// The page number only moves forward when no request is pending; isloading is cleared
		// again by loaddone.
		if(!isloading){
			isloadmore=true;
			startpage++;
			isloading = true;
			getData();
		}
	}
	
	@Override
	public void OnReload() {
		super.OnReload();
		prepareLoading();
		getData();
	}
	
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		// Position 0 closes the screen; position 2 asks for confirmation before submitting for
		// audit.
		switch (position) {
		case 0:
			finish();
			break;
		case 2:
			// Only stages 3 to 6 inclusive may submit; any other stage ignores the click.
			if(status < 3 || status > 6){
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("msg", "确定提交审核？");
			params.put("ok", "提交");
			showUtil.showAlert(view_actionbar,params ,new JobsListener.OnAlertListener() {
				@Override
				public void onClick(View v, boolean isOk) {
					if(isOk){
						submitAudit();
					}
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onIconClick(HashMap<String, String> result,boolean isAdd) {
		if(result!=null){
			String str = String.valueOf(result.size());
			// The count label shows the map size at every stage, even when the stage check below
			// stops resumeids from being rebuilt.
			tv_count.setText(str);
			if(status < 3 || status > 6){
				return;
			}
			// The builder is emptied and rebuilt, so values "11" and "12" yield "11,12", in the
			// map's iteration order.
			resumeids.delete(0, resumeids.length());
			Iterator<Map.Entry<String, String>> iterator = result.entrySet().iterator();
			int size = 0;
			while(iterator.hasNext()){
				Map.Entry<String, String> next = iterator.next();
				if(size > 0){
					resumeids.append(",");
				}
				resumeids.append(next.getValue());
				size ++;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		default:
			break;
		}
	}
	
	protected void submitAudit() {
		showDialog("正在提交...");
		HashMap<String, String> parmas = new HashMap<String, String>();//data
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("resumeid", getText(resumeids));
		parmas.put("taskid", getText(taskid));
		// Requests the next stage, so stage 4 sends "5".
		parmas.put("status", getText(String.valueOf(status + 1)));
		parmas.put("remark", getText(""));
		
		httpUtil.updateResumestatus(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if(http_data != null){
						String status = "" + http_data.get("code");
						showUtil.showToast(getText(http_data.get("message")));
						// The message toast shows for any parsed body; only code "200" updates the
						// stage and the view.
						if("200".equals(status)){
							String statusStr = getText(http_data.get("status"));
							if(statusStr.length() > 0){
								// The stage from the response replaces the field; if it is
								// missing, the old stage stays and updateView still runs.
								TaskInfoActivity.this.status  = Integer.valueOf(statusStr);
							}
							updateView();
						}
					}
					break;
				default:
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
	 * Clears the selected count, restyles the submit button blue, and pushes the current stage to
	 * the adapter and to a new FlowUtil.
	 */
	public void updateView(){
		tv_count.setText("");
		tv_next.setBackgroundResource(R.drawable.bg_next_task_blue);
		tv_next.setTextColor(resourceUtil.getColor(R.color.blue_tab));
		adapter.setStatus(status);
		adapter.notifyDataSetChanged();
		upateStatus(status);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 10 are handled; the returned position indexes list, and -1
		// means none.
		if (resultCode == RESULT_OK && requestCode == 10) {
			int position = data.getIntExtra("position", -1);
			if (position > -1) {
				String viewmobile = getText(data.getStringExtra("viewmobile"));
				if (viewmobile.length() > 0) {
					// The row map is updated in place, so the adapter shows the new viewmobile
					// after being notified.
					list.get(position).put("viewmobile", viewmobile);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
