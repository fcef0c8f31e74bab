/*
 * Login screen that posts a phone number and password for a personal ("1") or company ("2")
 * account to the server. The account type is kept in regtype. It starts from the intent, is forced
 * to "2" when the saved regtype is "2", is changed by the radio buttons, and is passed on to the
 * register, forgot-password and browse screens. A 200 reply hands the parsed JSON to UserUtil,
 * records the login through saveUtil, then logs into the chat service with an account built from
 * the stored user id.
 */
package com.obvoro.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.MainActivity;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UserUtil;
import com.obvoro.view.RemoteEditText;

import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private RadioButton			rb_person_login;
	private RadioButton			rb_company_login;
	private Button				bt_register_login;
	private Button				bt_submit_login;
	private RemoteEditText		et_phone_login;
	private RemoteEditText		et_psd_login;
	private TextView			tv_forget;
	private TextView			tv_stroll;
	private String				title;
	/**
	 * Account type sent with the login request and forwarded to other screens: the person radio
	 * sets "1", the company radio sets "2".
	 */
	private String				regtype	= "1";
	private String				mobile	= "";
	private String				password	= "";
	/**
	 * When true, actionToMain receives "-1" as the type instead of regtype.
	 */
	private boolean				isExit	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		initView();
		initData();
	}

	private void initData() {
		// Any stored value other than 1 counts as a first open; the flag is then written as 1, so
		// later launches read false.
		boolean firstopen = (1 != saveUtil.getIntFromEditPop("isFirtOpen"));
		if (firstopen) {
			saveUtil.setIntToEditPop("isFirtOpen", 1);
		}
		title = resourceUtil.getString(R.string.login_submit);
		setTitle(title);
		// Prefills the phone field with the last mobile number kept in saveUtil.
		et_phone_login.setText(saveUtil.getStringFromEditPop("mobile"));
		et_phone_login.requestFocusFromTouch();
	}

	private void initView() {
		initUtil();
		setActionBarRight(true, 0, "注册");
		isExit = getIntent().getBooleanExtra("exit", false);
		// The intent carries the type as an int (default 1) and it is turned into the String form
		// used in requests, e.g. extra 2 becomes "2".
		int type = getIntent().getIntExtra("regtype", 1);
		regtype = String.valueOf(type);
		rb_person_login = (RadioButton) findViewById(R.id.rb_person_login);
		rb_company_login = (RadioButton) findViewById(R.id.rb_company_login);
		et_phone_login = (RemoteEditText) findViewById(R.id.et_phone_login);
		et_psd_login = (RemoteEditText) findViewById(R.id.et_psd_login);
		bt_register_login = (Button) findViewById(R.id.bt_register_login);
		bt_submit_login = (Button) findViewById(R.id.bt_submit_login);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_stroll = (TextView) findViewById(R.id.tv_stroll);

		// Listeners are attached before the saved-type check below, so its setChecked(true) runs
		// onCheckedChanged and sets regtype to "2".
		rb_person_login.setOnCheckedChangeListener(this);
		rb_company_login.setOnCheckedChangeListener(this);
		bt_submit_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		tv_stroll.setOnClickListener(this);
		bt_register_login.setOnClickListener(this);

		et_phone_login.setDrawableLeft(R.drawable.ic_phone);
		et_psd_login.setDrawableLeft(R.drawable.ic_lock);
		// A saved type of "2" overrides the intent value and hides the browse link, since company
		// accounts do not get that option.
		if (saveUtil.getStringFromEditPop("regtype").equals("2")) {
			tv_stroll.setVisibility(View.GONE);
			rb_company_login.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly selected button changes
		// regtype and the title.
		if (isChecked) {
			String title = resourceUtil.getString(R.string.login_submit);
			switch (buttonView.getId()) {
				case R.id.rb_person_login:
					regtype = "1";
					tv_stroll.setVisibility(View.VISIBLE);
					// Title is the account-type label followed by the login label, e.g.
					// register_person + login_submit.
					title = resourceUtil.getString(R.string.register_person) + title;
					break;
				case R.id.rb_company_login:
					regtype = "2";
					tv_stroll.setVisibility(View.GONE);
					title = resourceUtil.getString(R.string.register_company) + title;
					break;
			}
			setTitle(title);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.bt_register_login:
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("regtype", regtype);
				startActivity(intent);
				break;
			case R.id.bt_submit_login:
				// Each empty field shows its own toast and breaks out, so no request is sent.
				if (textUtil.isEmpty(et_phone_login.getText().toString())) {
					showUtil.showToast(resourceUtil.getString(R.string.login_phone_input));
					break;
				}
				if (textUtil.isEmpty(et_psd_login.getText().toString())) {
					showUtil.showToast(resourceUtil.getString(R.string.login_psd_input));
					break;
				}
				mobile = getText(et_phone_login.getText().toString());
				password = getText(et_psd_login.getText().toString());
				doLogin();
				// Focus is cleared only after doLogin has started the request.
				et_phone_login.clearFocus();
				et_psd_login.clearFocus();
				break;
			case R.id.tv_stroll:
				// Browsing without an account resets the application's login flags and opens
				// MainActivity with the current type. The screen then finishes, so Back does not
				// return here.
				JobsAppliaction.getInstance().onDestory();
				JobsAppliaction.isResetLogin = true;
				JobsAppliaction.getInstance().isLogined = false;
				Intent intent_s = new Intent(this, MainActivity.class);
				intent_s.putExtra("regtype", regtype);
				startActivity(intent_s);
				finish();
				break;
			case R.id.tv_forget:
				Intent intent_f = new Intent(this, ForgotPasswordActivity.class);
				intent_f.putExtra("regtype", regtype);
				startActivity(intent_f);
				break;
		}
	}

	/**
	 * Shows a progress dialog and posts regtype, mobile and password; the callback dismisses the
	 * dialog before handling any result.
	 */
	private void doLogin() {
		showDialog(resourceUtil.getString(R.string.login_submiting));
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("regtype", regtype);
		parmas.put("mobile", mobile);
		parmas.put("password", password);
		httpUtil.doLogin(parmas, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				// Status 0 means the request completed; any other status shows login_submit_fail.
				switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
						// A null or empty parse result is treated as a connection error.
						if (http_data == null || http_data.size() == 0) {
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
							break;
						}
						// Concatenating with "" turns the code into text, e.g. 200 gives "200" and
						// a missing code gives "null", which fails the check.
						String status = http_data.get("code") + "";
						if ("200".equals(status)) {
							// actionToMain saves the new user id first: saveLogin and the chat
							// login both read it back from saveUtil.
							new UserUtil(LoginActivity.this).actionToMain(LoginActivity.this, password, http_data, isExit ? "-1" : regtype);
							saveUtil.saveLogin();
							Tools.Log("saveLogin...");
							try {
								// The chat account name is "zp" plus the stored user id. On
								// success all conversations are loaded; errors reported to onError
								// and exceptions from the call are ignored.
								EMChatManager.getInstance().login("zp" + saveUtil.getUserId(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
									@Override
									public void onSuccess() {
										try {
											EMChatManager.getInstance().loadAllConversations();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onProgress(int progress, String status) {}

									@Override
									public void onError(final int code, final String message) {}
								});
							} catch (Exception e) {}

						} else {
							// Any code other than "200" shows the server's message field.
							showUtil.showToast(http_data.get("message") + "");
						}
						break;
					default:
						showUtil.showToast(resourceUtil.getString(R.string.login_submit_fail));
						break;
				}

			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default Back handling, the application's onDestory is also called.
		JobsAppliaction.getInstance().onDestory();
	}

	@Override
	public void OnActionBarClick(int id) {
		super.OnActionBarClick(id);
		// 2: right action bar button
		if (id == 2) {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("regtype", regtype);
			startActivity(intent);
		}
	}

}
