/*
 * Lets the user pick one of three payout rows (bank, alipayno, wealthno), using wallet details
 * fetched on start. getData stores the server's result map in data. onClick then opens
 * PayCashActivity with the stored account number or, when that number is empty, WalletActivity to
 * enter one. The type field remembers the chosen row, so onActivityResult can forward straight to
 * PayCashActivity with the matching number after WalletActivity returns a new map with isFromMe
 * set.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

public class GeldwechselActivity extends BaseActivity {
	private LinearLayout ll_bank_geldwechsel;
	private LinearLayout ll_alipay_geldwechsel;
	private LinearLayout ll_tenpay_geldwechsel;
	private HashMap<String, Object> data;
	/**
	 * Set to 1, 2 or 3 by the clicked row, and reused in onActivityResult to choose which account
	 * fields go to PayCashActivity.
	 */
	private int type = 1;// 默认为银行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geldwechsel);
		initView();
		getData();
	}

	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());

		httpUtil.getWalletinfo(parmas, new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					// A parse failure or a code other than 200 leaves data as it was, so the next
					// click asks for the wallet again.
					if (http_data != null) {
						if (getText(http_data.get("code"))
								.equals("200")) {
							data = (HashMap<String, Object>) http_data
									.get("result");
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil
							.getString(R.string.load_error));
					break;
				}
			}
		});
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setActionBarRight(true, 0, "钱包");
		setTitle(resourceUtil.getString(R.string.cash_title));

		ll_bank_geldwechsel = (LinearLayout) findViewById(R.id.ll_bank_geldwechsel);
		ll_alipay_geldwechsel = (LinearLayout) findViewById(R.id.ll_alipay_geldwechsel);
		ll_tenpay_geldwechsel = (LinearLayout) findViewById(R.id.ll_tenpay_geldwechsel);

		ll_bank_geldwechsel.setOnClickListener(this);
		ll_alipay_geldwechsel.setOnClickListener(this);
		ll_tenpay_geldwechsel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		String number;
		Intent intent = new Intent();

		// Until wallet info has arrived, a click only shows a progress dialog and refetches. The
		// callback's dismissDialog closes that dialog, and the user must click again.
		if (data == null) {
			showDialog("正在获取钱包信息...");
			getData();
		} else {

			// The username is copied into the outgoing intent whichever row was clicked.
			intent.putExtra("username", getText(data.get("username")));

			switch (v.getId()) {
			case R.id.ll_bank_geldwechsel:
				type = 1;

				number = getText(data.get("number"));

				// An empty account number opens WalletActivity with isFromMe so one can be
				// entered; otherwise the cash-out screen opens directly.
				if (number.length() == 0) {
					intent.setClass(this, WalletActivity.class);
					intent.putExtra("isFromMe", true);
					intent.putExtra("type", type);
				} else {
					intent.setClass(this, PayCashActivity.class);
				}
				if (data != null) {
					intent.putExtra("number", number);
					intent.putExtra("bankname", getText(data.get("bankname")));
				}
				intent.putExtra("type", type);
				startActivityForResult(intent, 10);
				break;
			case R.id.ll_alipay_geldwechsel:
				type = 2;
				// Same flow as the bank row, but keyed on alipayno and without a bank name.
				number = getText(data.get("alipayno"));
				if (number.length() == 0) {
					intent.setClass(this, WalletActivity.class);
					intent.putExtra("isFromMe", true);
					intent.putExtra("type", type);
				} else {
					intent.setClass(this, PayCashActivity.class);
				}
				if (data != null) {
					intent.putExtra("number", number);
				}
				intent.putExtra("type", type);
				startActivityForResult(intent, 10);
				break;
			case R.id.ll_tenpay_geldwechsel:
				type = 3;
				// Same flow again, keyed on wealthno.
				number = getText(data.get("wealthno"));
				if (number.length() == 0) {
					intent.setClass(this, WalletActivity.class);
					intent.putExtra("isFromMe", true);
					intent.putExtra("type", type);
				} else {
					intent.setClass(this, PayCashActivity.class);
				}
				if (data != null) {
					intent.putExtra("number", number);
				}
				intent.putExtra("type", type);
				startActivityForResult(intent, 10);
				break;
			}
		}

	}

	@Override
	public void OnActionBarClick(int position) {

		switch (position) {
		case 0:
			finish();
			break;
		// WalletActivity opened from this right-hand button gets no isFromMe extra, so its result
		// only replaces data and does not continue to PayCashActivity.
		case 2:
			Intent intent = new Intent(this, WalletActivity.class);
			startActivityForResult(intent, 10);
			break;
		}

		super.OnActionBarClick(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				// The returned map replaces the wallet info from getData. The parameter named data
				// shadows the field, so the field is reached as this.data.
				boolean isFromMe = data.getBooleanExtra("isFromMe", false);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) data
						.getSerializableExtra("data");
				if (map != null) {
					this.data = map;
					// Only when the wallet screen was opened from a row click does the user
					// continue to PayCashActivity, using the type saved by that click. Request
					// code 11 has no case in this method.
					if (isFromMe) {
						Intent intent = new Intent();

						String number;

						intent.setClass(this, PayCashActivity.class);
						intent.putExtra("username",
								getText(this.data.get("username")));

						intent.putExtra("type", type);

						switch (type) {
						case 1:
							number = getText(this.data
									.get("number"));
							intent.putExtra("number", number);
							intent.putExtra("bankname",
									getText(this.data.get("bankname")));
							break;
						case 2:
							number = getText(this.data
									.get("alipayno"));
							intent.putExtra("number", number);
							break;

						case 3:
							number = getText(this.data
									.get("wealthno"));
							intent.putExtra("number", number);
							break;

						}

						startActivityForResult(intent, 11);
					}
				}

				break;
			}
		}

	}
}
