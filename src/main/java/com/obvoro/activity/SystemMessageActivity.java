package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.SystemMessageAdapter;
import com.obvoro.util.JsonUtil;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 系统消息主界面
 */
public class SystemMessageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		XListView.IXListViewListener {

	private XListView listview_refresh;
	private ArrayList<HashMap<String, Object>> list;
	private SystemMessageAdapter adapter;
	private int listType = 1;
	private int startpage = 1;
	private int pagecount = 20;
	private int totalCounts = 0;
	private boolean isloading = false;
	private boolean isloadmore = false;
	private boolean isHR = false;

	private RadioButton rb_packet, rb_reward, rb_msg;

	private FrameLayout fl_loading_search;
	private LinearLayout ll_nodata_loading_search;
	private RadioGroup rb_group_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg);
		initView();
		initData();
		showDialog("正在加载...");
		getData();
	}

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new SystemMessageAdapter(this, this);
		adapter.setList(list);
		listview_refresh.setAdapter(adapter);
		listview_refresh.setLoadMoreEnable(true);
		listview_refresh.setPullRefreshEnable(true);
		listview_refresh.setXListViewListener(this);
	}

	/**
	 * 获取消息列表
	 */
	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("type", listType + "");
		parmas.put("startpage", startpage + "");
		parmas.put("pagecount", pagecount + "");

		fl_loading_search.setVisibility(View.GONE);// 隐藏暂无数据的提示框

		httpUtil.getMessagelist(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();

				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());

					if (http_data == null) {
						showErrorDialog();
						loaddone();
						return;
					}

					String status = http_data.get("code") + "";

					if ("200".equals(status)) {
						updateMsgStatus(true);// 本页面的处理
						totalCounts = Integer.valueOf(http_data.get("totalcount").toString());

						if (!isloadmore)
							list.clear();

						if (startpage <= (totalCounts / (pagecount) + 1)) {
							ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data
									.get("result");
							if (data == null) {
								loaddone();
								listview_refresh.setNoData(true);// 不显示footerView
								fl_loading_search.setVisibility(View.VISIBLE);// 显示暂无数据
								ll_nodata_loading_search.setVisibility(View.VISIBLE);// 显示暂无数据的提示框
								return;
							}
							if (data.size() == 0) {
								listview_refresh.setNoData(true);// 不显示footerView
								fl_loading_search.setVisibility(View.VISIBLE);// 显示暂无数据
								ll_nodata_loading_search.setVisibility(View.VISIBLE);// 显示暂无数据的提示框
							}
							list = data;
							adapter.setList(list);
							listview_refresh.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}

					} else {
						fl_loading_search.setVisibility(View.VISIBLE);// 显示暂无数据
						ll_nodata_loading_search.setVisibility(View.VISIBLE);// 显示暂无数据的提示框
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

	@Override
	public void OnReload() {
		super.OnReload();

		showDialog("正在加载...");
		getData();
	}

	/**
	 * 加载完成
	 */
	public void loaddone() {
		isloading = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		listview_refresh.stopRefresh();
		listview_refresh.stopLoadMore();
		listview_refresh.setRefreshTime(formatter.format(curDate));
	}

	private void initView() {
		initUtil();
		setTitle("系统消息");
		setActionBarLeft(true);

		listType = getIntent().getIntExtra("listType", 1);
		rb_group_msg = (RadioGroup) findViewById(R.id.rb_group_msg);
		listview_refresh = (XListView) findViewById(R.id.listview_refresh);
		fl_loading_search = (FrameLayout) findViewById(R.id.fl_loading_search);
		ll_nodata_loading_search = (LinearLayout) findViewById(R.id.ll_nodata_loading_search);

		rb_packet = (RadioButton) findViewById(R.id.rb_packet);
		rb_reward = (RadioButton) findViewById(R.id.rb_reward);
		rb_msg = (RadioButton) findViewById(R.id.rb_msg);

		isHR = saveUtil.getRegtype().equals("2");// 是人才还是HR

		if (isHR) {
			rb_packet.setText("简历");
			rb_reward.setText("职位");
		}

		rb_group_msg.setOnCheckedChangeListener(this);
		

		// 设置进入页面时当前选取的item
		int checkId = R.id.rb_packet;
		switch (listType) {
		case 1:
			checkId = R.id.rb_packet;;
			break;
		case 2:
			checkId = R.id.rb_reward;
			break;
		case 3:
			checkId = R.id.rb_msg;
			break;
		}
		rb_group_msg.check(checkId);
		
		updateMsgStatus(false);// 本页面的处理
	}

	/**
	 * 本页面的处理
	 * 
	 * @param isRead
	 *            是否是从网络刷新后的
	 */
	private void updateMsgStatus(boolean isRead) {
		// 取消当前的消息标示
		if (isRead)
			saveUtil.setMessage(listType, false);

		// 获取本地消息标示
		boolean hasPacket = saveUtil.hasMessage(1);
		boolean hasReward = saveUtil.hasMessage(2);
		boolean hasMsg = saveUtil.hasMessage(3);
		int rid = R.drawable.ic_sys_msg;
		rb_packet.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasPacket?rid:0, 0);
		rb_reward.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasReward?rid:0, 0);
		rb_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasMsg?rid:0, 0);
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int type = 1;
		switch (checkedId) {
		case R.id.rb_packet:
			type = 1;
			break;
		case R.id.rb_reward:
			type = 2;
			break;
		case R.id.rb_msg:
			type = 3;
			break;
		}

		if (listType != type) {
			listType = type;
			showDialog("请稍后...");
			getData();
		}
	}

	@Override
	public void onRefresh() {
		isloading = false;
		isloadmore = false;
		startpage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		if (totalCounts > 0 && (startpage == (totalCounts + pagecount - 1) / pagecount)) {
			loaddone();
			showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
		} else {
			if (!isloading) {
				isloadmore = true;
				startpage++;
				isloading = true;
				getData();
			}
		}
	}
	
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		if (position == 0) {
			doBack();
		}
	}

	private void doBack() {
		Intent intent = new Intent(SystemMessageActivity.this, MessageActivity.class);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}
}
