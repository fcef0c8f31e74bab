/*
 * Runs a top-up or payment screen. The user taps one of three methods, stored as type "1", "2" or
 * "3" ("0" means none yet), types an amount and presses submit. Only type "3" reaches doPay, which
 * posts the request through httpUtil.payRequest; types "1" and "2" just show a not-yet-available
 * toast. A "200" reply for type "3" swaps the method menu for a bank panel and hides submit. Back
 * and action-bar type 0 undo that swap before they close the screen.
 */
package com.obvoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

public class CashManagerActivity extends BaseActivity {
	private TextView tv_alipay_payway, tv_tenpay_payway, tv_limit_payway;
	private TextView tv_cashtitle_payway, tv_bank_payway;
	private EditText et_cash_payway;
	private Button bt_submit;
	private LinearLayout ll_menu, ll_bank;
	private boolean isPayMode = false;
	/**
	 * Selected method: "0" for none, otherwise set by onClick to "1", "2" or "3" and sent as the
	 * request's "type".
	 */
	private String type = "0";
	private String balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashmanager);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		initUtil();
		isPayMode = getIntent().getBooleanExtra("isPayMode", false);
		// The "balance" extra is stored in balance and shown in tv_limit_payway, and is not used
		// as the screen title.
		String title = getText(getIntent().getStringExtra("balance"));
		balance = title;
		String innerTitle = "用户充值";
		if (isPayMode) {
			innerTitle = "用户支付";
		}
		setTitle(innerTitle);
		setActionBarLeft(true);
		tv_alipay_payway = (TextView) findViewById(R.id.tv_alipay_payway);
		tv_tenpay_payway = (TextView) findViewById(R.id.tv_tenpay_payway);
		tv_limit_payway = (TextView) findViewById(R.id.tv_limit_payway);
		tv_bank_payway = (TextView) findViewById(R.id.tv_bank_payway);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		tv_cashtitle_payway = (TextView) findViewById(R.id.tv_cashtitle_payway);

		et_cash_payway = (EditText) findViewById(R.id.et_cash_payway);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_bank = (LinearLayout) findViewById(R.id.ll_bank);
		tv_alipay_payway.setOnClickListener(this);
		tv_tenpay_payway.setOnClickListener(this);
		tv_bank_payway.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		// Pay mode only relabels the first two options; the request sent by doPay is the same in
		// both modes.
		if (isPayMode) {
			tv_alipay_payway.setText("支付宝支付");
			tv_tenpay_payway.setText("微信支付");
		}

		tv_limit_payway.setText(balance);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_alipay_payway:
			type = "1";
			break;
		case R.id.tv_tenpay_payway:
			type = "2";
			break;
		case R.id.tv_bank_payway:
			type = "3";
			break;
		case R.id.bt_submit:
			// Submit checks type: "1" or "2" shows a toast, "0" asks for a method, and only "3"
			// calls doPay.
			if (type.equals("1") || type.equals("2")) {
				showUtil.showToast("该功能暂时还没有开通");
			} else if (type.equals("0")) {
				showUtil.showToast("请选择支付方式");
			}else if(type.equals("3")){
				doPay();
			}
			break;
		default:
			break;
		}
		// Runs after every click, submit included, so exactly the option matching type shows
		// ic_flow_check. For example, tapping the bank row sets "3", so only tv_bank_payway is
		// checked; with "0" all three are unchecked.
		tv_alipay_payway.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_alipay_cash,
				0,
				type.equals("1") ? R.drawable.ic_flow_check
						: R.drawable.ic_flow_uncheck, 0);
		tv_tenpay_payway.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_weixin_cash,
				0,
				type.equals("2") ? R.drawable.ic_flow_check
						: R.drawable.ic_flow_uncheck, 0);
		tv_bank_payway.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_wallet_card,
				0,
				type.equals("3") ? R.drawable.ic_flow_check
						: R.drawable.ic_flow_uncheck, 0);
	}

	/**
	 * 切换到银行卡界面
	 */
	private void doBank() {
		ll_menu.setVisibility(View.GONE);
		ll_bank.setVisibility(View.VISIBLE);
		
		bt_submit.setVisibility(View.GONE);
	}

	@Override
	public void OnActionBarClick(int type) {
		super.OnActionBarClick(type);
		switch (type) {
		case 0:
			// Type 0 behaves like back: while the bank panel is showing it restores the menu and
			// submit button instead of finishing.
			if (ll_bank.getVisibility() == View.VISIBLE) {
				ll_bank.setVisibility(View.GONE);
				ll_menu.setVisibility(View.VISIBLE);
				bt_submit.setVisibility(View.VISIBLE);
				return;
			} else {
				finish();
			}
			break;
		case 1:
			break;
		case 2:
			showUtil.showToast("该功能暂时还没有开通");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors OnActionBarClick case 0, so the hardware back key also leaves the bank panel
		// before it leaves the screen.
		if (ll_bank.getVisibility() == View.VISIBLE) {
			ll_bank.setVisibility(View.GONE);
			ll_menu.setVisibility(View.VISIBLE);
			bt_submit.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 调用支付接口
	 */
	protected void doPay() {
		String money = getText(et_cash_payway.getText());
		// Only an empty field is rejected here; the text is otherwise sent as typed.
		if (money.length() == 0) {
			showUtil.showToast("请输入充值金额");
			return;
		}
		showDialog("正在充值...");
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("type", type);
		parmas.put("amount", getText(et_cash_payway.getText()));
		parmas.put("title", getText(""));
		parmas.put("paysource", "");
		httpUtil.payRequest(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				// The progress dialog is dismissed first, whatever the response status.
				dismissDialog();
				// Status 0 means a response arrived; any other status, or a body that fails to
				// parse, shows connect_fail. Inside a parsed body, "code" decides success, and
				// "message" is toasted whatever the code.
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil
								.getString(R.string.connect_fail));
						return;
					}
					String code = getText(http_data.get("code"));
					showUtil.showToast(getText(http_data.get("message")));
					if (code.equals("200")) {
						// type is read when the response arrives, so it reflects the selection at
						// that moment.
						if (type.equals("3")) {
							doBank();
						} else {
							finish();
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil
							.getString(R.string.connect_fail));
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}
}
