/*
 * Hosts three control panels and switches between them, first by the intent's showType and later
 * by the radio group. Each mode's content and actions are handed to ControlUtil. The saved user
 * type decides the right action-bar button: type "3" enters edit mode when ControlUtil has
 * entries, and type "2" asks to confirm a dismissal request. Back and action-bar button 0 both ask
 * ControlUtil.doBack before finishing with RESULT_OK. initView must run before initData, because
 * setViewShow uses views found there and controlUtil created in initData.
 */
package com.obvoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ControlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ControlActivity extends BaseActivity implements
		android.widget.RadioGroup.OnCheckedChangeListener {
 
	private View view_complate_control;
	private View view_manager_control;
	private View view_manage_control;
	private RadioGroup rg_control;
	private ControlUtil controlUtil;
	/**
	 * Default only; initView overwrites it with the saved user type.
	 */
	private String type = "3";
	/**
	 * 1 selects the audit panel and 2 the manager panel. Any other value leaves the panels as
	 * initView left them.
	 */
	private int showType=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		initView();
		initData();
	}

	/** init data */
	private void initData() {
		controlUtil = new ControlUtil(this);
		setViewShow();
	}

	private void setViewShow() {
		switch (showType) {
		case 1:
			view_complate_control.setVisibility(View.VISIBLE);
			view_manager_control.setVisibility(View.GONE);
			view_manage_control.setVisibility(View.GONE);
			setActionBarRight(false);
			controlUtil.setAuditMode(rl_main_base);
			break;
		case 2:
			view_complate_control.setVisibility(View.GONE);
			view_manager_control.setVisibility(View.VISIBLE);
			view_manage_control.setVisibility(View.GONE);
			setActionBarRight(false);
			controlUtil.setManagerMode(rl_main_base,view_actionbar);
			break;
		default:
			break;
		}
	}

	/** init view */
	private void initView() {
		initUtil();
		type=saveUtil.getType();//获取当前用户类型
		setActionBarLeft(true);
		showType=getIntent().getIntExtra("showType", 1);
		// showType 1 gives the ctl_wei title; every other value gives ctl_manager.
		setTitle(resourceUtil.getString(showType==1?R.string.ctl_wei:R.string.ctl_manager));
		view_complate_control = findViewById(R.id.view_complate_control);
		view_manager_control = findViewById(R.id.view_manager_control);
		view_manage_control = findViewById(R.id.view_manage_control);
		rg_control = (RadioGroup) findViewById(R.id.rg_control);
		rg_control.setOnCheckedChangeListener(this);
		// The manager panel starts visible; setViewShow hides it again when showType is 1.
		view_manager_control.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnActionBarClick(int v) {
		super.OnActionBarClick(v);
		switch (v) {
		case 0:
			// doBack decides whether leaving is allowed now. The intent naming MeActivity is only
			// result data; setResult does not start it.
			boolean isBack = controlUtil.doBack(this);
			if (isBack) {
				Intent intent=new Intent(ControlActivity.this,MeActivity.class);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		case 2:
			// The two type checks are independent, but type holds a single value, so at most one
			// branch runs. Type "3" with no entries does nothing.
			if (type.equals("3")) {
				ArrayList<HashMap<String, Object>> list = controlUtil.getList();
				if (list == null || list.size() == 0) {
					return;
				}
				controlUtil.showEdit(true);
			}
			if(type.equals("2")){
				// 显示申请离职弹出框
				HashMap<String, String> params = new HashMap<String, String>();
				// The confirm dialog asks about the dismissal; only the OK choice sends the
				// request through ControlUtil.
				params.put("msg", resourceUtil.getString(R.string.ctl_dimission_msg));
				params.put("ok","申请离职");
				params.put("cancal", "点错了");
				showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {

					@Override
					public void onClick(View v, boolean isOk) {
						if (isOk) {
							controlUtil.requesDismiss();
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the screen closes only when doBack allows it.
		boolean isBack = controlUtil.doBack(this);
		if (isBack) {
			Intent intent=new Intent(ControlActivity.this,MeActivity.class);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_wei_control:
			view_complate_control.setVisibility(View.VISIBLE);
			view_manager_control.setVisibility(View.GONE);
			view_manage_control.setVisibility(View.GONE);
			setActionBarRight(false);
			controlUtil.setAuditMode(rl_main_base);
			break;
		case R.id.rb_manager_control:
			view_complate_control.setVisibility(View.GONE);
			view_manager_control.setVisibility(View.VISIBLE);
			view_manage_control.setVisibility(View.GONE);
			setActionBarRight(false);
			controlUtil.setManagerMode(rl_main_base,view_actionbar);
			break;
		case R.id.rb_manage_control:
			// For types "2" and "3" this option only shows a toast and leaves the current panel
			// unchanged; other types switch to the account panel and set the right button.
			if (type.equals("2") || type.equals("3")) {
				showUtil.showToast("暂未开通，敬请期待。。。");
			}else {
			view_complate_control.setVisibility(View.GONE);
			view_manager_control.setVisibility(View.GONE);
			view_manage_control.setVisibility(View.VISIBLE);
			setRight();
			controlUtil.setManageAccountMode(rl_main_base);
			}
			break;
		default:
			break;
		}
	}

	public void doEdit(View v) {
		controlUtil.doEdit(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Results for request codes 0, 2, 3 and 7 are passed to ControlUtil with their data;
			// other codes are ignored.
			case 0:
			case 2:
			case 3:
			case 7:
				controlUtil.onActivityResult(requestCode, data);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The label defaults to ctl_title; type "2" gives 离职 and type "3" gives 删除.
	 */
	public void setRight() {
		String right = resourceUtil.getString(R.string.ctl_title);
		if (type.equals("2")) {
			right = "离职";
		}
		if (type.equals("3")) {
			right = "删除";
		}
		setActionBarRight(true, 0, right);
	}
}
