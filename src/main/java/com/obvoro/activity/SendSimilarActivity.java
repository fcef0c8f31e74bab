/*
 * Screen for publishing a job posting modeled on an existing one. onCreate reads intent extras and
 * stored profile values, then fills the header, introduction, welfare and description either from
 * a map passed as "http_data" or by fetching the job from the server. isLoaded gates the more-menu
 * actions until that header data is present. Every submission goes through doSubmits, which joins
 * the checked type boxes into a comma list and hands it to JobsUtil.submitSimilar. Save and
 * confirmed publish use draft "1"; a delayed handler message sent after an OK result with request
 * code 10 uses draft "2".
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.FlowUtil;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.JobsUtil;
import com.obvoro.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布相似职位
 * 
 */
public class SendSimilarActivity extends BaseActivity implements
		JobsListener.OnReloadListener, JobsListener.OnActionBarClickListener,
		JobsListener.OnMoreItemClickListener,
		JobsListener.OnEditPopwindowListener {

	private ImageView iv_icon_jobinfo;
	private String postionid, postionName;
	private TextView tv_hr_jobinfo, tv_cname_jobinfo, tv_job_jobinfo,
			tv_taskid_jobinfo, tv_reward_jobinfo, tv_remain_flow;

	private Button bt_add_jobinfo;
	/**
	 * balance and tasktime are overwritten from onActivityResult only when non-empty, and are
	 * passed to submitSimilar; companyid comes from setHeader and is forwarded to
	 * CompanyInfoActivity.
	 */
	private String balance, tradeno, tasktime, hrid, companyid;

	private CheckBox cb_all, cb_sx, cb_jz;
	/**
	 * The initial "1" is replaced in initView by the stored saveUtil.getType() value.
	 */
	private String type = "1";
	private boolean isNew = false;
	/**
	 * isLoaded turns true when header data arrives (passed map or a code 200 response), or at once
	 * for a new posting; isDraft makes setHeader take nickname and user id from the data instead
	 * of the saved profile.
	 */
	private boolean isLoaded = false, isDraft = false;

	private int tag = 1;

	/**
	 * The "user" map from the loaded data; its userid becomes cuserid when opening company info.
	 */
	private HashMap<String, Object> headMap;

	/** 获取的数据 */
	private HashMap<String, Object> http_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData calls jobsUtil, which initView
		// creates; setFlowData(null) in turn needs the flowUtil built in initData.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobinfo);
		initView();
		initData();
		prepareLoading();
		setFlowData(null);
		http_data = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"http_data");
		if (http_data == null) {
			getData();
		} else {
			setData(http_data);
		}
	}

	/** 直接使用传入的数据 **/
	private void setData(HashMap<String, Object> http_data) {
		// A null map only ends the loading state, leaving isLoaded unchanged.
		if (http_data == null) {
			loadFinish();
		} else {
			isLoaded = true;
			hrid = saveUtil.getUserId();
			headMap = (HashMap<String, Object>) http_data.get("user");
			setHeader(headMap);
			jobsUtil.setIntroduce((HashMap<String, Object>) http_data
					.get("intro"));
			// Welfare comes from the stored profile here, whereas getData takes it from the
			// response's "welfare" map.
			jobsUtil.setWelfare(saveUtil.getStringFromEditPop("welfare"));
			jobsUtil.setDescibe((HashMap<String, Object>) http_data
					.get("describe"));

			// The HR list is only set on this path; the network path in getData does not set it.
			jobsUtil.setHrlist((ArrayList<HashMap<String, Object>>) http_data
					.get("hrlist"));
			loadFinish();
		}
	}

	/**
	 * Any message posted here submits with draft "2"; onActivityResult posts one 1000 ms after a
	 * code 10 result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			doSubmits("2");
		};
	};

	private JobsUtil jobsUtil;
	private FlowUtil flowUtil;

	private void initData() {
		flowUtil = new FlowUtil(this);

		setOnActionBarClickListener(this);
		setOnReloadListener(this);

		// rl_main_base is the base layout container inherited from BaseActivity.
		jobsUtil.setShowAsView(rl_main_base);
	}

	private void initView() {
		initUtil();
		jobsUtil = new JobsUtil(this);
		setActionBarLeft(true);
		// Title text depends on isNew: similar_title_new for a fresh posting, similar_title
		// otherwise.
		setActionBarRight(true, 0, "发布");
		postionid = getIntent().getStringExtra("postionid");
		isNew = getIntent().getBooleanExtra("isNew", false);
		isDraft = getIntent().getBooleanExtra("isDraft", false);
		tag = getIntent().getIntExtra("tag", 1);
		type = saveUtil.getType();
		int i = isNew ? R.string.similar_title_new : R.string.similar_title;
		setTitle(resourceUtil.getString(i));

		iv_icon_jobinfo = (ImageView) findViewById(R.id.iv_icon_jobinfo);
		tv_cname_jobinfo = (TextView) findViewById(R.id.tv_cname_jobinfo);
		tv_hr_jobinfo = (TextView) findViewById(R.id.tv_hr_jobinfo);
		tv_job_jobinfo = (TextView) findViewById(R.id.tv_job_jobinfo);
		tv_job_jobinfo.setEnabled(true);
		tv_remain_flow = (TextView) findViewById(R.id.tv_remain_flow);
		tv_taskid_jobinfo = (TextView) findViewById(R.id.tv_taskid_jobinfo);
		tv_reward_jobinfo = (TextView) findViewById(R.id.tv_reward_jobinfo);

		bt_add_jobinfo = (Button) findViewById(R.id.bt_add_jobinfo);
		bt_add_jobinfo.setVisibility(View.GONE);

		cb_all = (CheckBox) findViewById(R.id.cb_all);
		cb_sx = (CheckBox) findViewById(R.id.cb_sx);
		cb_jz = (CheckBox) findViewById(R.id.cb_jz);

		// A new posting loads nothing from the server: the header is filled from stored profile
		// values, and the task id title and remaining-flow label are hidden.
		if (isNew) {
			isLoaded = true;
			findViewById(R.id.tv_taskid_title_jobinfo).setVisibility(
					View.GONE);
			findViewById(R.id.tv_remain_flow).setVisibility(View.GONE);
			tv_cname_jobinfo.setText(JobsAppliaction
					.getInstance().getSaveUtil()
					.getStringFromEditPop("companyname"));
			ImageLoadUtil.display(iv_icon_jobinfo,
					saveUtil.getStringFromEditPop("headforum"));
			tv_hr_jobinfo.setText(saveUtil.getNickName());
			jobsUtil.setAddress();
			jobsUtil.setWelfare(saveUtil.getStringFromEditPop("welfare"));
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; the back button then closes this screen.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_actionbar_back:
			finish();
			break;
		}
	}

	/** 获取网络数据 */
	public void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("postionid", getText(postionid));
		httpUtil.getJobInfo(parmas, new AjaxCallBack() {

			public boolean stop() {
				return false;
			};

			@Override
			public void callBack(ResponseEntity response) {
				// Dialog and loading state are cleared before the status is checked, so a failed
				// request still ends loading.
				dismissDialog();
				loadFinish();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					// The code is turned to text by concatenation, so a string "200" and an
					// integer 200 both pass the check.
					String status = "" + http_data.get("code");
					if ("200".equals(status)) {

						isLoaded = true;
						headMap = (HashMap<String, Object>) http_data
								.get("user");
						setHeader(headMap);
						jobsUtil.setIntroduce((HashMap<String, Object>) http_data
								.get("intro"));
						jobsUtil.setWelfare((HashMap<String, Object>) http_data
								.get("welfare"));
						jobsUtil.setDescibe((HashMap<String, Object>) http_data
								.get("describe"));
					}
				}
			}
		});
	}

	protected void setFlowData(HashMap<String, Object> data) {
		// With no data the flow view is reset to status 0.
		if (data == null) {
			flowUtil.setStatus(0);
		} else {
			tv_taskid_jobinfo.setText(getText(data.get("id")));
			String money_s = resourceUtil.getString(R.string.jobinfo_money_s);
			String money_e = resourceUtil.getString(R.string.jobinfo_money_e);
			String money = getText(data.get("bounty"));
			// Reward text is built only for a non-empty value other than "0", e.g. bounty "50"
			// becomes money_s + "50" + money_e, but the label is hidden right after in every case.
			if (!money.equals("0") && money.length() > 0) {
				money = money_s + money + money_e;
				tv_reward_jobinfo.setText(money);
			}
			tv_reward_jobinfo.setVisibility(View.GONE);// 隐藏赏金数额
			// 流程显示
			String time = getText(data.get("resttime"));
			if (time.length() > 0) {
				tv_remain_flow.setVisibility(View.VISIBLE);
				tv_remain_flow.setText(getText(data.get("resttime")));
			}
			String position = getText(data.get("status"));
			// An empty status maps to 0, and "3" maps to 3; a non-numeric status makes
			// Integer.valueOf throw NumberFormatException.
			flowUtil.setStatus(textUtil.isEmpty(position) ? 0 : Integer
					.valueOf(position));
		}
	}

	/** 设置头部信息 */
	protected void setHeader(HashMap<String, Object> data) {
		if (data != null) {
			companyid = getText(data.get("companyid"));
			// Company name always comes from the stored profile, not from the data map.
			tv_cname_jobinfo.setText(JobsAppliaction
					.getInstance().getSaveUtil()
					.getStringFromEditPop("companyname"));
			String nickname = JobsAppliaction
					.getInstance().getSaveUtil().getNickName();

			if (isDraft) {
				nickname = getText(data.get("nickname"));
			}
			// s is the user id handed to the edit popup: the data's own userid for drafts, the
			// logged-in user otherwise.
			String s = isDraft ? getText(data.get("userid")) : saveUtil
					.getUserId();

			// 兼职类型
			String taskType = getText(data.get("tasktype"));
			// Each comma-joined part equal to a box label checks that box, so "全职,实习" checks
			// two. Boxes are never unchecked here.
			String types = "," + taskType + ",";
			if (types.contains("," + cb_all.getText().toString() + ",")) {
				cb_all.setChecked(true);
			}
			if (types.contains("," + cb_sx.getText().toString() + ",")) {
				cb_sx.setChecked(true);
			}
			if (types.contains("," + cb_jz.getText().toString() + ",")) {
				cb_jz.setChecked(true);
			}

			tv_hr_jobinfo.setText(nickname);
			tv_job_jobinfo.setText(getText(data.get("postionname")));

			ImageLoadUtil.display(iv_icon_jobinfo,
					saveUtil.getStringFromEditPop("headforum"));

			// Whatever the edit popup returns is written into the HR name label.
			jobsUtil.setOnEditPopwindowListener(this,
					new JobsListener.OnEditPopwindowListener() {

						@Override
						public void OnDismiss(String result) {
							tv_hr_jobinfo.setText(getText(result));
						}
					}, nickname, s);

		}
	}

	@Override
	public void OnReload() {
		// Retry shows the loading state again and re-fetches from the server.
		prepareLoading();
		getData();
	}

	@Override
	public void OnActionBarClick(int position) {
		switch (position) {
		case 2:
			// Position 2 asks for confirmation before publishing.
			doSubmit();
			break;
		}
	}

	@Override
	public void OnMorenItemClick(EnumUtil.MoreEnum moreEnum) {
		// The menu is closed even when nothing has loaded and the click is ignored.
		showUtil.dissMiss();
		if (isLoaded) {
			switch (moreEnum) {
			case COMPANY:
				Intent intent_cpy = new Intent(this, CompanyInfoActivity.class);
				intent_cpy.putExtra("userid", saveUtil.getUserId());
				// Falls back to the current user's id when no header map was loaded.
				intent_cpy.putExtra("cuserid", headMap == null ? saveUtil
						.getUserId() : headMap.get("userid") + "");
				intent_cpy.putExtra("companyid", companyid);
				startActivity(intent_cpy);
				break;
			case SAVE:// 保存
				// Saving skips the confirmation and submits with the same draft flag "1" as a
				// confirmed publish.
				showDialog("正在保存职位...");
				doSubmits("1");
				break;
			case SUBMIT:// 提交
				doSubmit();
				break;
			}
		}
	}

	private void doSubmit() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cancal", resourceUtil.getString(R.string.dialog_modify));
		params.put("ok", resourceUtil.getString(R.string.dialog_ok));
		params.put("msg", "是否发布该职位");
		// Only OK submits; the other button, labelled dialog_modify, just closes the alert.
		showUtil.showAlert(view_actionbar, params,
				new JobsListener.OnAlertListener() {

					@Override
					public void onClick(View view, boolean isOk) {
						if (isOk) {
							doSubmits("1");
						}
					}
				});
	}

	/**
	 * 发送职位到服务器
	 */
	public void doSubmits(String draft) {
		/** 兼职类型 */
		String all = cb_all.isChecked() ? "全职" : "";
		String sx = cb_sx.isChecked() ? "实习" : "";
		String jz = cb_jz.isChecked() ? "临工" : "";

		// Example: all and jz checked gives "全职," + "" + "" + "临工" = "全职,临工"; only sx gives "实习,",
		// which the trailing-comma strip below turns into "实习"; none gives "".
		String taskType = all + (all.length() > 0 ? "," : "") + sx
				+ (sx.length() > 0 ? "," : "") + jz;

		if (taskType.endsWith(",")) {
			taskType = taskType.substring(0, taskType.length() - 1);
		}

		jobsUtil.submitSimilar(taskType, draft, getText(postionid),
				getText(tradeno), balance, tasktime, httpUtil,
				new JobsListener.OnTemplateListener() {

					@Override
					public void onSelected(HashMap<String, Object> result) {
						dismissDialog();
						// Null result shows a failure toast and stays on screen; a map with an
						// "empty" key only dismisses the dialog; any other map shows its msg and
						// closes the screen.
						if (result == null || !result.containsKey("empty")) {
							if (result == null) {
								showUtil.showToast(resourceUtil
										.getString(R.string.cmy_sendfail));
							} else {
								showUtil.showToast(getText(result.get("msg")));
								finish();
							}
						}
					}
				});
	}

	@Override
	public void OnDismiss(String result) {
		// The activity's own popup listener writes the result into the job name label.
		if (tv_job_jobinfo != null)
			tv_job_jobinfo.setText(getText(result));

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 10) {
			showDialog("正在发布职位...");
			data.getStringExtra("tradeno");
			String balances = data.getStringExtra("balance");
			String tasktimes = getText(data.getStringExtra("tasktime"));

			// Empty extras keep earlier balance and tasktime values instead of clearing them.
			if (getText(balances).length() > 0) {
				balance = balances;
			}
			if (tasktimes.length() > 0) {
				tasktime = tasktimes;
			}
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
}
