/*
 * Registration screen that requests an SMS code for a phone number, then posts the number, code,
 * password, account type and device id. getCode starts a 60-second countdown on the code button
 * through the shared handler and runnable. It stops and resets that countdown early when the
 * server rejects the request, and onDestroy removes any pending tick. The count field is shared by
 * the countdown and onTextChanged, which restyles the code button for an 11-character number only
 * while count is at 0 or 60. On a 200 reply a personal account goes through UserUtil to the main
 * flow, a company account is saved and sent to AuditActivity, and both then log into the chat
 * service.
 */
package com.obvoro.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UserUtil;
import com.obvoro.view.RemoteEditText;

import java.util.HashMap;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {
	private RadioButton			rb_person_register;
	private RadioButton			rb_company_register;
	private Button				bt_code_register;
	private Button				bt_register;
	private EditText			et_code_register;
	private RemoteEditText		et_phone_register;
	private RemoteEditText		et_psd_register;

	private String				title	= "";
	/**
	 * Replaced in initData by the String "regtype" extra from the intent.
	 */
	private String				regtype	= "1";
	private String				mobile	= "";
	private String				password	= "";
	private String				smscode	= "";
	/**
	 * Filled from the application's getDeviceId_2 and sent only with the register request.
	 */
	private String				deviceid	= "";

	/**
	 * Created with the activity, so it posts to the thread that builds the activity and the
	 * countdown updates the button there.
	 */
	private Handler				handler	= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		initView();
		initData();
	}

	private void initData() {
		initUtil();
		// LoginActivity passes this extra as a String. The radio listeners are already attached by
		// initView, so checking the company radio also runs onCheckedChanged.
		regtype = getIntent().getStringExtra("regtype");
		title = "个人注册";
		if (regtype.equals("2")) {
			title = "企业注册";
			rb_company_register.setChecked(true);
		}
		setTitle(title);
		deviceid = JobsAppliaction.getInstance().getDeviceId_2();
	}

	private void initView() {
		setActionBarLeft(true);
		rb_person_register = (RadioButton) findViewById(R.id.rb_person_register);
		rb_company_register = (RadioButton) findViewById(R.id.rb_company_register);
		et_phone_register = (RemoteEditText) findViewById(R.id.et_phone_register);
		et_code_register = (EditText) findViewById(R.id.et_code_register);
		et_psd_register = (RemoteEditText) findViewById(R.id.et_psd_register);
		bt_code_register = (Button) findViewById(R.id.bt_code_register);
		bt_register = (Button) findViewById(R.id.bt_register);

		bt_code_register.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		et_phone_register.addTextChangedListener(this);
		rb_person_register.setOnCheckedChangeListener(this);
		rb_company_register.setOnCheckedChangeListener(this);

		et_phone_register.setDrawableLeft(R.drawable.ic_phone);
		et_psd_register.setDrawableLeft(R.drawable.ic_lock);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_actionbar_back:
				finish();
				break;
			case R.id.bt_code_register:
				// Each check shows a toast and breaks before any request is made.
				if (Tools.isNull(et_phone_register.getText())) {
					showUtil.showToast(resourceUtil.getString(R.string.login_phone_input));
					break;
				}

				// The number must pass Tools.validatetel; otherwise login_ephone_input is shown
				// and no code is requested.
				if (!Tools.validatetel(getText(et_phone_register.getText()))) {
					showUtil.showToast(resourceUtil.getString(R.string.login_ephone_input));
					break;
				}
				bt_code_register.setTextColor(resourceUtil.getColor(R.color.black_jobinfo));
				getCode();
				break;
			case R.id.bt_register:

				if (Tools.isNull(et_phone_register.getText())) {
					showUtil.showToast(resourceUtil.getString(R.string.login_phone_input));
					break;
				}

				if (Tools.isNull(et_code_register.getText())) {
					showUtil.showToast(resourceUtil.getString(R.string.login_code_input));
					break;
				}

				if (Tools.isNull(et_psd_register.getText())) {
					showUtil.showToast(resourceUtil.getString(R.string.login_psd_input));
					break;
				}
				// Values are copied into fields so doRegister and its callback read the values
				// that were just validated.
				mobile = getText(et_phone_register.getText());
				password = getText(et_psd_register.getText());
				smscode = getText(et_code_register.getText());
				et_phone_register.clearFocus();
				et_psd_register.clearFocus();
				doRegister();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isCheck) {
		String title = this.title;
		switch (view.getId()) {
			case R.id.rb_person_register:
				if (isCheck) {
					setTitle("个人注册");
					regtype = "1";
				}
				break;
			case R.id.rb_company_register:
				if (isCheck) {
					setTitle("企业注册");
					regtype = "2";
				}
				break;
		}
	}

	/**
	 * The countdown is posted at once, before the server answers, so the first tick shows 60 while
	 * the request is still pending.
	 */
	public void getCode() {
		showDialog("验证码发送中..");
		handler.post(runnable);
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("mobile", getText(et_phone_register.getText()));
		parmas.put("acttype", "getsmscode");
		httpUtil.getCode(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
						String status = http_data.get("code") + "";
						// On rejection the pending tick is removed and count and the button are
						// reset to the same idle state the runnable restores at the end of its
						// countdown.
						if (!"200".equals(status)) {
							showUtil.showToast(http_data.get("message") + "");
							handler.removeCallbacks(runnable);
							count = 60;
							bt_code_register.setEnabled(true);
							bt_code_register.setBackgroundResource(R.drawable.shape_white_tab);
							bt_code_register.setText(resourceUtil.getString(R.string.register_getcode));
							bt_code_register.setTextColor(resourceUtil.getColor(R.color.gray));
						}
						break;
					default:
						// A failed request shows load_error but leaves the countdown running.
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

	/**
	 * Sends all five fields collected in onClick; the callback dismisses the progress dialog
	 * first.
	 */
	public void doRegister() {
		showDialog(resourceUtil.getString(R.string.register_doing));
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("regtype", regtype);
		parmas.put("mobile", mobile);
		parmas.put("password", password);
		parmas.put("smscode", smscode);
		parmas.put("deviceid", deviceid);
		httpUtil.doRegister(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
						// A null or empty parse result shows connect_error and skips the code
						// check.
						if (http_data == null || http_data.size() == 0) {
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
							break;
						}

						String status = http_data.get("code") + "";
						if ("200".equals(status)) {
							// Only types "1" and "2" are handled. "1" goes through actionToMain;
							// "2" saves the user info, opens AuditActivity and closes this screen.
							if ("1".equals(regtype)) {
								new UserUtil(RegisterActivity.this).actionToMain(RegisterActivity.this, password, http_data, regtype);
							} else if ("2".equals(regtype)) {
								new UserUtil(RegisterActivity.this).saveUserInfo(http_data, regtype, password);
								Intent intent = new Intent(RegisterActivity.this, AuditActivity.class);
								startActivity(intent);
								finish();
							}

							try {
								// Runs after the user info is saved, so saveUtil.getUserId returns
								// the new account's id for the "zp"-prefixed chat name.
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
						}
						// The server's message is shown for a 200 reply as well as for a
						// rejection.
						showUtil.showToast(http_data.get("message") + "");
						break;
					default:
						// Any status other than 0 shows both the error dialog and a load_error
						// toast.
						showErrorDialog();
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

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the runnable does not change the button after the activity is
		// destroyed.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	private boolean		isChange	= false;
	/**
	 * Seconds left on the code button; 60 is the idle value, and the runnable sets it back to 60
	 * as soon as it reaches 0.
	 */
	private int			count		= 60;
	// Countdown on the SMS code button, ticking once per second
	Runnable				runnable	= new Runnable() {
										@Override
										public void run() {
											// The button shows the current count and then count is
											// decremented. At count 1 the text reads 1 followed by
											// register_getcode_again, count becomes 0, the button
											// is reset and no further tick is posted. That gives
											// 60 ticks one second apart.
											bt_code_register.setEnabled(false);
											bt_code_register.setBackgroundResource(R.drawable.shape_gray);
											bt_code_register.setText(count+ resourceUtil.getString(R.string.register_getcode_again));
											bt_code_register.setTextColor(resourceUtil.getColor(R.color.white));
											count--;
											if (count == 0) {
												count = 60;
												bt_code_register.setEnabled(true);
												bt_code_register.setBackgroundResource(R.drawable.shape_white_tab);
												bt_code_register.setText(resourceUtil.getString(R.string.register_getcode));
												bt_code_register.setTextColor(resourceUtil.getColor(R.color.gray));
												handler.removeCallbacks(runnable);
											} else {
												handler.postDelayed(runnable, 1000);
											}
										}
									};

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// this.count refers to the countdown field because the parameter named count hides it.
		// While a countdown is showing, typing does not restyle the button.
		if (this.count == 0 || this.count == 60) {
			// Exactly 11 characters gives the blue selector with white text; any other length
			// gives the white background with dark text.
			bt_code_register.setBackgroundResource(getText(s).length() == 11 ? R.drawable.shape_blue_selector : R.drawable.shape_white);
			bt_code_register.setTextColor(resourceUtil.getColor(getText(s).length() == 11 ? R.color.white : R.color.black_jobinfo));
		}
	}

}
