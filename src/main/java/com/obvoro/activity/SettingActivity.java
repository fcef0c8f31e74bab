/*
 * Settings screen showing the cache size and app version and dispatching each settings row,
 * through doSetting, to another screen or action. A stored regtype of "2" marks the user as HR,
 * which relabels two rows and switches their targets from resume preview and privacy settings to
 * company info and the admin control screen. Logout clears the stored login, resets application
 * login flags and opens LoginActivity with an "exit" extra before finishing.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.login.LoginActivity;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UpdateUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity {

	private TextView tv_cache_setting;
	private TextView tv_setting_edit, tv_setting_anonymity, tv_update_setting;
	private boolean isHR = false;

	/**
	 * This activity builds its own SaveUtil in initView; initData reads the cache size from it, so
	 * initView has to run first.
	 */
	private SaveUtil saveUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initData() {
		long cacheSize = saveUtil.getCacheSize();
		String msg = "";
		// Under 1024 bytes the label stays empty; under 103*1024 = 105472 bytes it shows Kb, else
		// M. Example: 51200 bytes gives "(50.0Kb)", 2097152 gives "(2.0M)", 200000 gives "(0.2M)".
		if (cacheSize < 1024) {
			tv_cache_setting.setText(msg);
		} else {
			if (cacheSize < 103 * 1024) {
				msg = "(" + getDecimal(cacheSize / 1024F) + "Kb)";
			} else {
				msg = "(" + getDecimal(cacheSize / 1024F / 1024F) + "M)";
			}
			tv_cache_setting.setText(msg);
		}

	}

	public String getDecimal(double value) {
		// One decimal place with at least one integer digit, so 0.19 becomes "0.2".
		DecimalFormat format = new DecimalFormat("#0.0");
		return format.format(value);
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		saveUtil = new SaveUtil(this, this);
		isHR = saveUtil.getRegtype().equals("2");
		setTitle(resourceUtil.getString(R.string.setting_title));
		tv_cache_setting = (TextView) findViewById(R.id.tv_cache_setting);
		tv_setting_edit = (TextView) findViewById(R.id.tv_setting_edit);

		tv_setting_anonymity = (TextView) findViewById(R.id.tv_setting_anonymity);
		tv_update_setting = (TextView) findViewById(R.id.tv_update_setting);

		if (isHR) {
			tv_setting_edit.setText("微企业");
			tv_setting_anonymity.setText("管理员");
		}

		tv_update_setting.setText("当前版本：" + Tools.getVerName(this));
	}

	/**
	 * 设置相关按钮事件 tv_help_setting 帮助 <br/>
	 * tv_setting_anonymity 匿名<br/>
	 * tv_about_setting 关于 <br/>
	 * ll_cache_setting 缓存
	 * 
	 * @param view
	 */
	public void doSetting(View view) {
		switch (view.getId()) {
		case R.id.tv_setting_edit:
			// 编辑你的简历／微企业
			Intent intent_edit = new Intent();
			intent_edit.putExtra("userid", saveUtil.getUserId());
			if (isHR) {
				intent_edit.setClass(this, CompanyInfoActivity.class);
				// HR users open their company page, so the company id is added as well.
				intent_edit.putExtra("companyid", saveUtil.getCompanyid());
			} else {
				intent_edit.setClass(this, ResumePreviewActivity.class);
			}
			startActivity(intent_edit);
			break;
		case R.id.tv_setting_anonymity:
			// 隐私／管理员
			if (isHR) {
				// 进入管理员
				Intent intent_edits = new Intent();
				intent_edits.setClass(this,
						ControlActivity.class);
				intent_edits.putExtra("showType", 2);
				startActivity(intent_edits);
			} else {// 进入隐私设置
				Intent intent_anonymity = new Intent(this, UserInfoActivity.class);
				intent_anonymity.putExtra("isSelf", true);
				intent_anonymity.putExtra("userid", saveUtil.getUserId());
				intent_anonymity.putExtra("mobile",
						saveUtil.getStringFromEditPop("mobile"));
				intent_anonymity.putExtra("isHR", saveUtil.getRegtype().equals("2"));
				startActivity(intent_anonymity);
			}

			break;
		case R.id.tv_help_setting:
		case R.id.tv_about_setting:
			loadWebView(view);
			break;
		case R.id.ll_cache_setting:
			// 缓存清理
			String cache = getText(tv_cache_setting.getText());
			if (cache.length() != 0) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cancal",
						resourceUtil.getString(R.string.dialog_cancal));
				params.put("ok",
						resourceUtil.getString(R.string.setting_cache_ok));
				params.put("msg",
						resourceUtil.getString(R.string.setting_cache_msg));
				showUtil.showAlert(view_actionbar, params,
						new JobsListener.OnAlertListener() {

							@Override
							public void onClick(View view, boolean isOk) {
								if (isOk) {
									clearCache();
									showUtil.showToast("清除完成");
								}
							}
						});
			}
			break;
		case R.id.tv_reback_setting:
			Intent intent = new Intent(this, RebackActivity.class);
			intent.putExtra("isReback", true);
			startActivity(intent);
			break;
		case R.id.ll_update_setting:
			// 升级
			new UpdateUtil(this).checkUpdate(view_actionbar, false);
			break;
		case R.id.bt_exit_setting:
			// 退出
			if (saveUtil.clearLogin()) {
				JobsAppliaction.getInstance().onDestory();
				JobsAppliaction.isResetLogin = true;
				JobsAppliaction.getInstance().isLogined = false;
				JobsAppliaction.getInstance().logout(null);
				Intent intent_exit = new Intent(this, LoginActivity.class);
				intent_exit.putExtra("exit", true);
				startActivity(intent_exit);
				finish();
			}
			break;
		}

	}

	/**
	 * 打开内置webView
	 * 
	 * @param view
	 */
	public void loadWebView(View view) {
		Intent intent_about = new Intent(this, WebViewActivity.class);
		// Defaults apply only for a view id other than help or about; doSetting calls this only
		// for those two.
		int title = R.string.setting_about;
		String url = "about";
		switch (view.getId()) {
		case R.id.tv_help_setting:
			title = R.string.setting_help;
			url = "help.html";
			break;
		case R.id.tv_about_setting:
			title = R.string.setting_about;
			url = "about.html";
			break;
		}
		intent_about.putExtra("title", resourceUtil.getString(title));
		// The page name is appended to a fixed cms base address.
		intent_about.putExtra("url", "http://www.recruit.example/cms/" + url);
		startActivity(intent_about);
	}

	private void clearCache() {
		showDialog(resourceUtil.getString(R.string.load_wait));
		// Clearing runs synchronously between showing and dismissing the wait dialog; on success
		// the label is emptied, so the cache row no longer prompts.
		boolean isClear = saveUtil.clearCache(this);
		if (isClear) {
			tv_cache_setting.setText("");
		} else {
			showUtil.showToast(resourceUtil.getString(R.string.setting_cache_fail));
		}
		dismissDialog();
	}

	@Override
	public void OnActionBarClick(int position) {
		// The base class handles the click first; position 0 then closes the screen.
		super.OnActionBarClick(position);
		switch (position) {
		case 0:
			finish();
			break;
		}
	}

}
