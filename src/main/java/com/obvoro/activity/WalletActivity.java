/*
 * Loads the current user's payout details (holder name, bank, card number, Alipay and Tenpay
 * accounts) into five edit fields, validates the user's edits and submits them, then hands them
 * back to the caller as a result intent. onCreate runs initView, which reads the "type" and
 * "isFromMe" extras and registers the activity as text watcher on every field, and then getData
 * fills the fields. isLoaded and isChange together track whether the user edited anything after
 * loading. The action-bar back button and the back key both go through doBack, which either offers
 * to save unsaved edits or returns at once through setBack. A successful save clears isChange and
 * stores the server's result, which setBack passes back.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;

import java.util.HashMap;

/**
 * The activity is itself the TextWatcher, so one instance serves all five fields, and only
 * afterTextChanged does anything.
 */
public class WalletActivity extends BaseActivity implements TextWatcher {

	private EditText et_name_wallet,et_bank_wallet,et_card_wallet,et_alipay_wallet,et_tenpay_wallet;
	private TextView tv_msg_wallet;
	
	private HashMap<String, Object> data;
	/**
	 * Payment type from the launching intent: 1 bank card, 2 Alipay, 3 Tenpay. It is -1 when the
	 * extra is absent, which skips the type-specific checks in doEdit and makes setBack return an
	 * empty number.
	 */
	private int type = -1;
	
	/**
	 * False while server data is written into the fields, so those setText calls, which notify the
	 * watcher, do not count as edits.
	 */
	private boolean isLoaded = false;
	/**
	 * Set by the watcher once loading is done; doBack and onBackPressed read it to decide whether
	 * to prompt before leaving.
	 */
	private boolean isChange = false;
	private boolean isFromMe = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initView();
		prepareLoading();
		getData();
	}
	
	private void getData(){
		isLoaded = false;
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		
		httpUtil.getWalletinfo(parmas, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				dismissDialog();

				// Status 0 means the request came back, and the JSON body's code must then be
				// "200" before the fields are filled. Any other status only shows a load-error
				// toast, and the fields keep their text.
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());

					if (http_data != null) {
						String code = getText(http_data.get("code"));
						if(code.equals("200")){
							// Kept so that setBack can hand the server's record back to the caller
							// even when nothing is saved.
							data = (HashMap<String, Object>) http_data.get("result");
							et_name_wallet.setText(getText(data.get("username")));
							et_bank_wallet.setText(getText(data.get("bankname")));
							et_card_wallet.setText(getText(data.get("number")));
							et_alipay_wallet.setText(getText(data.get("alipayno")));
							et_tenpay_wallet.setText(getText(data.get("wealthno")));
						}
					}

					break;
				default:
					showUtil.showToast(resourceUtil
							.getString(R.string.load_error));
					break;
				}
				
				// text changes made before this point are not user edits
				isLoaded = true;
			}
			
			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	private void initView(){
		initUtil();
		type = getIntent().getIntExtra("type", -1);
		isFromMe = getIntent().getBooleanExtra("isFromMe", false);
		
		setActionBarLeft(true);
		setActionBarRight(true, 0, "\u4fdd\u5b58");
		setTitle(resourceUtil.getString(R.string.wallet_title));
		
		et_name_wallet = (EditText) findViewById(R.id.et_name_wallet);
		et_bank_wallet = (EditText) findViewById(R.id.et_bank_wallet);
		et_card_wallet = (EditText) findViewById(R.id.et_card_wallet);
		et_alipay_wallet = (EditText) findViewById(R.id.et_alipay_wallet);
		et_tenpay_wallet = (EditText) findViewById(R.id.et_tenpay_wallet);
		
		tv_msg_wallet = (TextView) findViewById(R.id.tv_msg_wallet);
		
		et_name_wallet.addTextChangedListener(this);
		et_bank_wallet.addTextChangedListener(this);
		et_card_wallet.addTextChangedListener(this);
		et_alipay_wallet.addTextChangedListener(this);
		et_tenpay_wallet.addTextChangedListener(this);
	}
	
	
	
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		// Position 0 is the left (back) button and position 2 is the right (save) button.
		switch (position) {
		case 0:
			doBack();
			break;
		case 2:
			doEdit();
			break;
		default:
			break;
		}
	}
	
	private void doEdit(){
		String username = getText(et_name_wallet.getText());
		String bankname = getText(et_bank_wallet.getText());
		String number = getText(et_card_wallet.getText());
		String alipayno = getText(et_alipay_wallet.getText());
		String wealthno = getText(et_tenpay_wallet.getText());
		
		// The name is required for every type, and it is checked before the type-specific checks.
		if(username.length() == 0){
			showUtil.showToast(resourceUtil.getString(R.string.wallet_name_hint));
			return;
		}
		
		// the account required depends on the payment type: 1 bank card, 2 Alipay, 3 Tenpay
		switch (type) {
		case 1:
			if(bankname.length() == 0){
				showUtil.showToast(resourceUtil.getString(R.string.wallet_bank_hint));
				return;
			}
			if(number.length() == 0){
				showUtil.showToast(resourceUtil.getString(R.string.wallet_paycash_cardpay_toast));
				return;
			}
			
			break;
		case 2:
			if(alipayno.length() == 0){
				showUtil.showToast(resourceUtil.getString(R.string.wallet_paycash_alipay_toast));
				return;
			}
			
			break;
		case 3:
			if(wealthno.length() == 0){
				showUtil.showToast(resourceUtil.getString(R.string.wallet_paycash_tenpay_toast));
				return;
			}
			
			break;

		default:
			break;
		}
		
		// These cross-field rules apply whatever the type: bank name and card number must be both
		// filled or both empty, and any filled account must pass its format check. For example,
		// with type 2, a valid Alipay account and a card number but no bank name, the save stops
		// with the bank-name hint.
		if (number.length() > 0 && bankname.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.wallet_bank_hint));
			return;
		} else if (bankname.length() > 0 && number.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.wallet_paycash_cardpay_toast));
			return;
		} else if(number.length() > 0 && !Tools.validateBankCard(number)){
			showUtil.showToast(resourceUtil.getString(R.string.wallet_card_unavilable));
			return;
		}else if (alipayno.length() > 0 && !Tools.validatePhone(alipayno) && !Tools.validateEmail(alipayno)) {
			showUtil.showToast("\u652f\u4ed8\u5b9d" + resourceUtil.getString(R.string.wallet_account_unavilable));
			return;
		}else if (wealthno.length() > 0 && !Tools.validatePhone(wealthno) && !Tools.validateEmail(wealthno)) {
			showUtil.showToast("\u8d22\u4ed8\u901a" + resourceUtil.getString(R.string.wallet_account_unavilable));
			return;
		}
		
		// All five values are sent, empty ones included.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("username", username);
		parmas.put("bankname", bankname);
		parmas.put("number", number);
		parmas.put("alipayno", alipayno);
		parmas.put("wealthno", wealthno);
		
		
		showDialog(resourceUtil.getString(R.string.load_wait));
		httpUtil.editWallet(parmas, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();

				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());

					if (http_data != null) {
						String code = getText(http_data.get("code"));
						// The server message is shown whether or not the code is 200, but only 200
						// closes the screen.
						showUtil.showToast(getText(http_data.get("message")));
						if(code.equals("200")){
							// The saved values are now current, so leaving the screen no longer
							// prompts.
							isChange = false;
							data = (HashMap<String, Object>) http_data.get("result");
							setBack();
						}
					}

					break;
				default:
					showUtil.showToast(resourceUtil
							.getString(R.string.load_error));
					break;
				}
			}
			
			@Override
			public boolean stop() {
				return false;
			}
		});
	
	}

	private void setBack(){
		String number = "";
		// The returned number is the account that matches the type: card number, Alipay account or
		// Tenpay account.
		switch (type) {
		case 1:
			number = getText(et_card_wallet.getText());
			break;
		case 2:
			number = getText(et_alipay_wallet.getText());
			break;
		case 3:
			number = getText(et_tenpay_wallet.getText());
			break;

		default:
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("number", number);
		intent.putExtra("data", data);
		intent.putExtra("username", getText(et_name_wallet.getText()));
		intent.putExtra("bankname", getText(et_bank_wallet.getText()));
		if(isFromMe){
			// The flag is passed on only when an account number was filled for the type.
			if(number.length() > 0)
				intent.putExtra("isFromMe", isFromMe);
			intent.setClass(this, GeldwechselActivity.class);
		}else{
			intent.setClass(this, PayCashActivity.class);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		// Only edits made after the initial load count as changes.
		if(isLoaded)
			isChange = true;
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}

	
	@Override
	public void onBackPressed() {
		doBack();
		// With unsaved changes, doBack only shows the prompt, so the default back handling is
		// skipped to keep the screen open until the user chooses.
		if(!isChange)
			super.onBackPressed();
	}
	private void doBack(){
		if (isChange) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("msg", "是否保存我的钱包信息？");
			params.put("cancal", "不保存");
			params.put("ok", "保存");
			
			showUtil.showAlert(view_actionbar,params, new JobsListener.OnAlertListener() {
				
				@Override
				public void onClick(View view, boolean isOk) {

					// Saving goes through doEdit's validation, so an invalid field keeps the
					// screen open. Declining returns the current field text without saving it.
					if (isOk) {
						doEdit();
					}else{
						isChange = false;
						setBack();
					}
				}
			});
		}else{
			setBack();
		}
	}

	@Override
	public void OnReload() {
		super.OnReload();
		// Unlike the first load, a reload shows a wait dialog, which the getData callback
		// dismisses.
		showDialog(resourceUtil.getString(R.string.load_wait));
		getData();
	}
}
