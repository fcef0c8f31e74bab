/*
 * A three-step password reset screen. In step one, the phone number is checked with the server
 * through a "checkphone" request, which returns a userid. In step two, the user requests and types
 * an SMS code. In step three, a new password is entered twice and sent with the code as a
 * "passwordedit" request. The step field selects which of the three panels setViewShow shows.
 * Handler message 0 moves the screen to step two. The runnable runs a 60-second countdown on the
 * get-code button, and both back paths stop it and step back.
 */
package com.obvoro.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UserUtil;
import com.obvoro.view.RemoteEditText;

import java.util.HashMap;

/**
 * 忘记密码
 * 1.验证手机号2.输入验证码3.重置密码
 * */
public class ForgotPasswordActivity extends BaseActivity implements
		JobsListener.OnActionBarClickListener {
	private LinearLayout ll_head_forget, ll_getcode_forget, ll_reset_forget;
	private EditText et_code_forget;
	private EditText et_newpsd_reset, et_newpsdqr_reset;
	private RemoteEditText et_phone_forget;

	private Button bt_submit_forget, bt_getcode_forget, bt_submit_reset;
	/**
	 * mobile is stored only after the server accepts the number; password holds the confirmed new
	 * password sent in step three.
	 */
	private String mobile, password;

	private TextView tv_phone_forget;
	/**
	 * Always 1, 2 or 3; it selects the visible panel and how back navigation behaves.
	 */
	private int step = 1;
	/**
	 * The "1" default is replaced in initData by the intent extra, which is null when the caller
	 * passes no "regtype".
	 */
	private String userid, regtype = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forget);
		initView();
		initData();
	}

	private void initData() {
		initUtil();

		// regtype is sent with the phone check and later passed to actionToMain.
		regtype = getIntent().getStringExtra("regtype");
	}

	private void initView() {
		setActionBarLeft(true);
		setTitle(resourceUtil.getString(R.string.forget_title));

		ll_head_forget = (LinearLayout) findViewById(R.id.ll_head_forget);
		ll_getcode_forget = (LinearLayout) findViewById(R.id.ll_getcode_forget);
		ll_reset_forget = (LinearLayout) findViewById(R.id.ll_reset_forget);

		et_phone_forget = (RemoteEditText) findViewById(R.id.et_phone_forget);
		et_code_forget = (EditText) findViewById(R.id.et_code_forget);

		et_newpsd_reset = (EditText) findViewById(R.id.et_newpsd_reset);
		et_newpsdqr_reset = (EditText) findViewById(R.id.et_newpsdqr_reset);

		bt_submit_forget = (Button) findViewById(R.id.bt_submit_forget);

		bt_submit_reset = (Button) findViewById(R.id.bt_submit_reset);

		bt_getcode_forget = (Button) findViewById(R.id.bt_getcode_forget);

		tv_phone_forget = (TextView) findViewById(R.id.tv_phone_forget);

		bt_submit_forget.setOnClickListener(this);
		bt_getcode_forget.setOnClickListener(this);
		bt_submit_reset.setOnClickListener(this);
		et_phone_forget.setDrawableLeft(R.drawable.ic_phone);
		setOnActionBarClickListener(this);

		// With step still 1, only the phone panel is shown and the right action-bar button is
		// hidden.
		setViewShow();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_submit_forget:
			String phone = et_phone_forget.getText().toString();
			if (textUtil.isEmpty(phone))
				showUtil.showToast(resourceUtil
						.getString(R.string.login_phone_input));
			else {
				// This local mobile shadows the field; the field is set only inside checkMobile's
				// success callback.
				String mobile = getText(phone);
				checkMobile(mobile);
			}
			break;
		case R.id.bt_getcode_forget:
			getCode();
			break;
		case R.id.bt_submit_reset:
			// The checks run in order: empty password, empty confirmation, then mismatch. Only
			// when all pass is the confirmation text stored and submitted.
			if (Tools.isNull(et_newpsd_reset.getText()))
				showUtil.showToast(resourceUtil
						.getString(R.string.login_psd_input));
			else if (Tools.isNull(et_newpsdqr_reset.getText()))
				showUtil.showToast(resourceUtil
						.getString(R.string.login_psdnew_input));
			else if (!et_newpsd_reset
					.getText()
					.toString()
					.equals(et_newpsdqr_reset.getText().toString())) {
				showUtil.showToast(resourceUtil
						.getString(R.string.forget_psdunsame));
			} else {
				password = et_newpsdqr_reset.getText().toString();
				subitReset();
			}
			break;

		default:
			break;
		}

	}

	private void subitReset() {
		showDialog(getString(R.string.load_wait));
		// The request combines the mobile and userid from step one with the SMS code typed in step
		// two.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("mobile", mobile);
		parmas.put("userid", userid);
		parmas.put("password", password);
		parmas.put("smscode", getText(et_code_forget.getText()));
		parmas.put("acttype", "passwordedit");
		httpUtil.getCode(parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());

					if (http_data == null || http_data.size()==0) {
						showUtil.showToast(resourceUtil
								.getString(R.string.connect_error));
						return;
					}

					// Prefixing with "" turns a numeric or string code into text so it can be
					// compared with "200"; a missing code becomes "null" and is treated as a
					// failure.
					String status = "" + http_data.get("code");

					if ("200".equals(status)) {
						// The isforget flag is added to the response map before it is handed to
						// actionToMain.
						http_data.put("isforget", true);
						UserUtil userUtil = new UserUtil(ForgotPasswordActivity.this);
						userUtil.actionToMain(ForgotPasswordActivity.this, password,
								http_data, regtype);
					} else {
						showUtil.showToast(getText(http_data.get("message")));
						// A failed reset stops any running countdown.
						handler.removeCallbacks(runnable);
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

	public void checkMobile(final String mobile) {
		showDialog(getString(R.string.load_wait));
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("mobile", mobile);
		parmas.put("regtype", regtype);
		parmas.put("acttype", "checkphone");
		httpUtil.getCode(parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());

					if (http_data == null || http_data.size()==0) {
						showUtil.showToast(resourceUtil
								.getString(R.string.connect_error));
						return;
					}

					String status = "" + http_data.get("code");

					// On success the server's "result" map is expected to hold the userid needed
					// later by subitReset.
					if ("200".equals(status)) {
						HashMap<String, Object> result = (HashMap<String, Object>) http_data
								.get("result");
						ForgotPasswordActivity.this.mobile = mobile;
						userid = (String) result.get("userid");
						// Posting the runnable starts the countdown at once. Message 0 then
						// switches the screen to step two on the handler's thread.
						handler.post(runnable);
						handler.sendEmptyMessage(0);
					} else {
						showUtil.showToast(http_data.get("message") + "");
						handler.removeCallbacks(runnable);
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

	public void getCode() {
		// The countdown starts before the request is sent, so the button stays disabled while the
		// request is pending; a failed reply undoes this below.
		handler.post(runnable);
		HashMap<String, String> parmas = new HashMap<String, String>();
		// The number is read from the input as it currently stands, not from the verified mobile
		// field.
		parmas.put("mobile", getText(et_phone_forget.getText()));
		parmas.put("acttype", "getsmscode");
		httpUtil.getCode(parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());

					if (http_data == null || http_data.size()==0) {
						showUtil.showToast(resourceUtil
								.getString(R.string.connect_error));
						return;
					}

					String status = "" + http_data.get("code");

					if (!"200".equals(status)) {
						showUtil.showToast(http_data.get("message") + "");
						handler.removeCallbacks(runnable);
						// Resetting count to 60 lets the next countdown start from the full time.
						count = 60;
						bt_getcode_forget.setEnabled(true);
						bt_getcode_forget
								.setBackgroundResource(R.drawable.shape_blue_selector);
						bt_getcode_forget.setText("获取验证码");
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

	/**
	 * The handler is created as a field during construction, so it uses the looper of the thread
	 * that builds the activity. Message 0 copies the entered number to the step-two label and
	 * advances to step two.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_phone_forget.setText(et_phone_forget.getText());
				step = 2;
				setViewShow();
				break;
			case 1:
				step = 3;
				setViewShow();
				break;
			case 2:
				Intent intent = new Intent(ForgotPasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each panel is visible only for its own step. The right action-bar button is shown only in
	 * step two, where the code is entered.
	 */
	public void setViewShow() {
		ll_head_forget.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		ll_getcode_forget.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
		ll_reset_forget.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
		Tools.Log("step=" + step);
		if (step == 2)
			setActionBarRight(true, 0, resourceUtil.getString(R.string.action_next));
		else
			setActionBarRight(false);
	}

	/**
	 * Shared by the runnable and by getCode's failure path; it counts down the seconds left before
	 * another code can be requested.
	 */
	private int count = 60;
	/**
	 * Each run shows count and then decrements it. From 60 it shows "60", becomes 59 and reposts
	 * itself one second later. The run that shows 1 brings count to 0, resets it to 60 and
	 * re-enables the button, so there are 60 runs, about a minute.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			bt_getcode_forget.setEnabled(false);
			bt_getcode_forget.setBackgroundResource(R.drawable.shape_gray);
			bt_getcode_forget.setText(count + "秒后再次获取");
			count--;
			if (count == 0) {
				count = 60;
				bt_getcode_forget.setEnabled(true);
				bt_getcode_forget
						.setBackgroundResource(R.drawable.shape_blue_selector);
				int padding = (int) getResources().getDimension(
						R.dimen.size_button_padding);
				bt_getcode_forget.setPadding(padding, padding, padding, padding);
				bt_getcode_forget.setText("获取验证码");
				handler.removeCallbacks(runnable);
			} else
				handler.postDelayed(runnable, 1000);
		}
	};

	@Override
	protected void onDestroy() {
		// Removing pending posts stops the runnable from touching the button's views after the
		// activity is destroyed.
		if (handler != null && runnable != null)
			handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// From steps two and three, back moves one step back and stops the countdown instead of
		// leaving the screen.
		if (step == 3 || step == 2) {
			if (handler != null && runnable != null)
				handler.removeCallbacks(runnable);

			step--;
			setViewShow();
		} else
			super.onBackPressed();
	}

	@Override
	public void OnActionBarClick(int resId) {
		switch (resId) {
		case 0:
			// Going back from the action bar also re-enables the code button and restores its
			// padding before stepping back; from step one it closes the screen.
			if (step == 3 || step == 2) {
				if (handler != null && runnable != null) {
					handler.removeCallbacks(runnable);
					bt_getcode_forget.setEnabled(true);
					bt_getcode_forget
							.setBackgroundResource(R.drawable.shape_blue_selector);
					int padding = (int) getResources().getDimension(
							R.dimen.size_button_padding);
					bt_getcode_forget.setPadding(padding, padding, padding,
							padding);
				}
				step--;
				setViewShow();
			} else
				finish();
			break;
		case 2:
			// The code is only checked to be non-empty here; the server checks it when subitReset
			// sends it.
			if (Tools.isNull(et_code_forget.getText()))
				showUtil.showToast(resourceUtil
						.getString(R.string.login_code_input));
			else {
				if (step == 2)
					step = 3;
				setViewShow();
			}
			break;
		default:
			break;
		}
	}
}
