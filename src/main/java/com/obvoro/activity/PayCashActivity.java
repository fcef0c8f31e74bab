/*
 * Sends a cash-out request from the user's wallet to a bank card (type 1), Alipay (type 2) or
 * Tenpay (type 3), chosen by the "type" extra. The account number, user name and bank name come
 * from the extras. Tapping the account opens WalletActivity for result 10, whose reply can replace
 * them. Tapping the amount opens a picker whose chosen view tag becomes the amount. Submit checks
 * name, account and amount in that order, then posts cashoutRequest with type-specific keys and
 * finishes on code 200. Both back paths return RESULT_OK, with the chosen account map if one was
 * picked.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

public class PayCashActivity extends BaseActivity implements
		JobsListener.OnPhotoMethodListener, TextWatcher {
	private LinearLayout ll_bank_cash;
	private TextView tv_title_paycash, tv_title_hint_paycash,
			tv_paycash_account, tv_paycash_cash, tv_username_cash, tv_bank_cash;
	private ImageView iv_line_cash;
    /**
     * Holds the account map returned by WalletActivity; doback hands it back to the caller under
     * "data".
     */
    private HashMap<String, Object> mData;
	private Button bt_submit_paycash;
	/**
	 * Replaced in initView by the extra, which defaults to 0. A value outside 1 to 3 keeps the
	 * Alipay texts and sends no account key.
	 */
	private int type = 1;
	private String number = "", username = "", bankname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycash);
		initView();
		initData();
	}

	private void initData() {
	}

	private void initView() {
		initUtil();
		type = getIntent().getIntExtra("type", 0);
		number = getIntent().getStringExtra("number");
		username = getIntent().getStringExtra("username");
		bankname = getIntent().getStringExtra("bankname");
		ll_bank_cash = (LinearLayout) findViewById(R.id.ll_bank_cash);
		tv_title_paycash = (TextView) findViewById(R.id.tv_title_paycash);
		tv_title_hint_paycash = (TextView) findViewById(R.id.tv_title_hint_paycash);
		tv_paycash_account = (TextView) findViewById(R.id.tv_paycash_account);
		tv_paycash_cash = (TextView) findViewById(R.id.tv_paycash_cash);
		tv_username_cash = (TextView) findViewById(R.id.tv_username_cash);
		tv_bank_cash = (TextView) findViewById(R.id.tv_bank_cash);
		iv_line_cash = (ImageView) findViewById(R.id.iv_line_cash);
		bt_submit_paycash = (Button) findViewById(R.id.bt_submit_paycash);
		bt_submit_paycash.setOnClickListener(this);
		tv_paycash_account.setOnClickListener(this);
		tv_paycash_cash.setOnClickListener(this);
		// Registered before setText, so filling the account number already triggers
		// afterTextChanged.
		tv_paycash_account.addTextChangedListener(this);

		tv_paycash_account.setText(getText(number));
		tv_username_cash.setText(getText(username));

        // Alipay resources are the defaults, kept for any type other than 1 and 3.
        int title=R.string.cash_alipay;
        int msg=R.string.wallet_paycash_alipay;
        int hint=R.string.wallet_paycash_alipay_hint;


		switch (type) {
		case 1:
			title=R.string.cash_bank;
            msg=R.string.wallet_paycash_cardpay;
            hint=R.string.wallet_paycash_cardpay_hint;

			// Only the bank-card type shows the bank-name row and its divider.
			ll_bank_cash.setVisibility(View.VISIBLE);
			iv_line_cash.setVisibility(View.VISIBLE);
			tv_bank_cash.setText(getText(bankname));
			break;
		case 2:
            title=R.string.cash_alipay;
            msg=R.string.wallet_paycash_alipay;
            hint=R.string.wallet_paycash_alipay_hint;
			break;
		case 3:
            title=R.string.cash_tenpay;
            msg=R.string.wallet_paycash_tenpay;
            hint=R.string.wallet_paycash_tenpay_hint;
			break;
		default:
			break;
		}
        setTitle(resourceUtil.getString(title));
        tv_title_paycash.setText(resourceUtil.getString(msg));
        tv_title_hint_paycash.setText(resourceUtil.getString(hint));
		setActionBarLeft(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_paycash_account:// 账号//账号管理
			Intent intent = new Intent(this, WalletActivity.class);
			intent.putExtra("type", type);
			// Request code 10 is the one onActivityResult handles.
			this.startActivityForResult(intent, 10);
			break;

		case R.id.tv_paycash_cash:// 提现金额
			// Passing this as the listener routes the picker choice to onMethodChecked.
			showUtil.showPayCashMethod(this, view_actionbar, this);
			break;
		case R.id.bt_submit_paycash:// 提现
			String name = getText(tv_username_cash.getText());
			// Each check shows its own toast and returns, so only the first missing field is
			// reported.
			if (name.length() == 0) {
				showUtil.showToast("用户名不能为空");
				return;
			}

			String account = getText(tv_paycash_account.getText());
			if (account.length() == 0) {
				// The empty-account message follows the same type mapping as the titles, with
				// Alipay as the fallback.
				int toast = R.string.wallet_paycash_alipay_toast;
				switch (type) {
				case 1:
					toast = R.string.wallet_paycash_cardpay_toast;
					break;
				case 2:
					toast = R.string.wallet_paycash_alipay_toast;
					break;
				case 3:
					toast = R.string.wallet_paycash_tenpay_toast;
					break;

				default:
					break;
				}
				showUtil.showToast(resourceUtil.getString(toast));
				return;
			}

			String amount = getText(tv_paycash_cash.getText());
			if (amount.length() == 0) {
				showUtil.showToast(resourceUtil
						.getString(R.string.wallet_paycash_cash_toast));
				return;
			}
            // The dialog opens before the request and is closed in the callback whatever the
            // outcome.
            showDialog(resourceUtil.getString(R.string.load_wait));
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("userid", saveUtil.getUserId());
			parmas.put("type", String.valueOf(type));
			parmas.put("amount", amount);
			// Sends the username field, which onActivityResult updates along with the visible
			// name.
			parmas.put("username", username);
			// A bank card sends the stored bank name and number fields. Alipay and Tenpay send the
			// displayed account text under alipayno or wealthno.
			switch (type) {
			case 1:
				parmas.put("bankname", bankname);
				parmas.put("number", number);
				break;
			case 2:
				parmas.put("alipayno", getText(tv_paycash_account.getText()));
				break;
			case 3:
				parmas.put("wealthno", getText(tv_paycash_account.getText()));
				break;
			default:
				break;
			}
			// The mobile number is read from saved local data, not from this form.
			parmas.put("mobile", saveUtil.getStringFromEditPop("mobile"));
			httpUtil.cashoutRequest(parmas, new AjaxCallBack() {
				@Override
				public void callBack(ResponseEntity response) {
					dismissDialog();
                    switch (response.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil
                                    .parseJsonFinal(response.getContentAsString());
                            if (http_data == null) {
                                showUtil.showToast(resourceUtil
                                        .getString(R.string.connect_error));
                                return;
                            }
                            showUtil.showToast(getText(http_data.get("message")));
                            // The server message is shown in every case, but only code "200"
                            // closes the screen.
                            if ("200".equals(getText(http_data.get("code")))) {
                                finish();
                            }
                            break;
                        default:
                            showUtil.showToast(resourceUtil.getString(R.string.connect_error));
                            break;
                        }
				}

				@Override
				public boolean stop() {
					return false;
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results from WalletActivity leave the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				String numberB = getText(data.getStringExtra("number"));
				String usernameB = getText(data.getStringExtra("username"));
				String banknameB = getText(data.getStringExtra("bankname"));
				// Each returned field replaces the current value only when it is non-empty.
				if (numberB.length() > 0) {
					number = numberB;
					tv_paycash_account.setText(numberB);
				}
				if (usernameB.length() > 0) {
					username = usernameB;
					tv_username_cash.setText(getText(usernameB));
				}
				if (banknameB.length() > 0) {
					bankname = banknameB;
					tv_bank_cash.setText(getText(banknameB));
				}
                // When a "data" map comes back, it is kept for doback, and its type-specific key
                // sets the shown account. For example, type 2 reads "alipayno". This updates the
                // view but not the number field.
                HashMap<String, Object> map=(HashMap<String, Object>) data.getSerializableExtra("data");
                if (map!=null) {
                    mData=map;
                    String key="number";
                    if (type==2) {
                        key="alipayno";
                    }
                    if (type==3) {
                        key="wealthno";
                    }
                    tv_paycash_account.setText(getText(map.get(key)));
                }

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		if (position == 0) {
			doback();
		}
	}

	@Override
	public void onBackPressed() {
		doback();
		super.onBackPressed();
	}

	/**
	 * Always returns RESULT_OK to the caller and finishes, adding the account map only when one
	 * was picked.
	 */
	private void doback() {
		Intent intent = new Intent(this, GeldwechselActivity.class);
        if (mData!=null) {
            intent.putExtra("data", mData);
        }
		setResult(RESULT_OK, intent);
		finish();
	}


	@Override
	public void onMethodChecked(View v) {
		// The tag of the picked view becomes the amount text; an empty tag leaves the amount
		// unchanged.
		String tagStr = getText(v.getTag());
		if (tagStr.length() != 0)
			tv_paycash_cash.setText(String.valueOf(tagStr));
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (getText(bt_submit_paycash.getText()).length() > 0) {
			bt_submit_paycash.setBackgroundResource(R.drawable.shape_blue_selector);
			int dimen = (int) getResources().getDimension(R.dimen.size_item_padding_mediu);
			bt_submit_paycash.setPadding(dimen, dimen, dimen, dimen);
			bt_submit_paycash.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
