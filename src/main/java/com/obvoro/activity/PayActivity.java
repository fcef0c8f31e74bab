/*
 * Confirms either a bounty-escrow order (payType 0) or a paid activity enrollment (payType 1),
 * then hands the outcome back to the calling screen. onCreate reads the intent extras, relabels
 * the layout for activities, and then asks the server for order details, which fill the trade
 * number, balance, type name and activity amount. Submitting opens a confirmation alert. A zero
 * bounty returns at once, an activity goes through the enrollment request, and a paid bounty is
 * first checked against the shown balance. Every successful path ends in doBackSubmit, which sets
 * RESULT_OK with the order data and finishes the screen.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

/**
 * Serves as its own TextWatcher for the amount field and as the click listener for the submit
 * button, which BaseActivity routes to onClick.
 */
public class PayActivity extends BaseActivity implements TextWatcher{
	private EditText et_order_money;
	private TextView tv_order_id,tv_order_account,tv_order_type,tv_order_time,tv_money_action,
	tv_order_name,tv_order_money_title,tv_action_info,tv_type_title,tv_name_title,tv_id_title;
	/**
	 * 0 means bounty order and 1 means activity. It comes from the "type" extra, defaulting to 0,
	 * and is sent to the server as payType+1, so activities send "2".
	 */
	private int payType=0;
	private Button bt_subit;
	private int orderTimeWidht=0;
    /**
     * tradeno stays empty until getOrderInfo gets a 200 reply, and doAction sends whatever it
     * holds at that time.
     */
    private String title,typename="",money,ordername,tradeno="",contentid;
    private ImageView iv_line1,iv_line2;
    private boolean isFinish=false;
    /**
     * Starts at 0, rises by one after each successful enrollment, and is returned to the caller as
     * the "account" extra.
     */
    private int account=0;//参加活动的,所以添加.
    private LinearLayout ll_order_time,ll_money,ll_action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initView();
        // Must run after initView, because the request uses contentid and payType, which are read
        // there.
        getOrderInfo();
	}
    private void getOrderInfo() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("contentid",getText(contentid));
        parmas.put("type",getText(String.valueOf(payType+1)));
        showDialog("正在获取订单信息");
        httpUtil.getOrderinfo(parmas, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity response) {
				dismissDialog();
                 switch (response.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data=JsonUtil.parseJsonFinal(response.getContentAsString());
                        if (http_data==null) {
                            showUtil.showToast(resourceUtil.getString(R.string.connect_fail));
                            return;
                        }
                        // Appending "" turns a numeric or a string code into text, so both 200 and
                        // "200" match below; a missing code becomes "null" and falls into the
                        // error branch.
                        String status=http_data.get("code")+"";
                        String msg=getText(http_data.get("message"));

                        if ("200".equals(status)) {//提交订单
                            tradeno=getText(http_data.get("tradeno"));
                            tv_order_id.setText(tradeno);
                            tv_order_account.setText(getText(http_data.get("balance")));
                            tv_order_type.setText(getText(http_data.get("typename")));
                            // The amount shown here is the value doAction later sends as the
                            // enrollment amount.
                            tv_money_action.setText(getText(http_data.get("amount")));
                        }else{
                            // An empty server message falls back to a generic failure text.
                            showUtil.showToast(msg.length()==0?"获取失败":msg);
                        }

                        break;
                    // A non-zero transport status only closes the dialog, with no toast, unlike
                    // doAction.
                    default:
                        break;
                    }
            }
            @Override
            public boolean stop() {
				return false;
            }
        });
    }

    private void initView() {
		initUtil();
        setActionBarLeft(true);
        payType=getIntent().getIntExtra("type", 0);
        ordername=getIntent().getStringExtra("ordername");
        money=getText(getIntent().getStringExtra("money"));
        contentid=getText(getIntent().getStringExtra("contentid"));

        ll_order_time=(LinearLayout) findViewById(R.id.ll_order_time);
        ll_money=(LinearLayout) findViewById(R.id.ll_money);
        ll_action=(LinearLayout) findViewById(R.id.ll_action);
        tv_action_info=(TextView) findViewById(R.id.tv_action_info);
        tv_type_title=(TextView) findViewById(R.id.tv_type_title);
        tv_name_title=(TextView) findViewById(R.id.tv_name_title);
        tv_id_title=(TextView) findViewById(R.id.tv_id_title);
        tv_money_action=(TextView) findViewById(R.id.tv_money_action);
        tv_order_type=(TextView) findViewById(R.id.tv_order_type);
        tv_order_id=(TextView) findViewById(R.id.tv_order_id);
        tv_order_account=(TextView) findViewById(R.id.tv_order_account);
        tv_order_name=(TextView) findViewById(R.id.tv_order_name);
        tv_order_money_title=(TextView) findViewById(R.id.tv_order_money_title);
        et_order_money=(EditText) findViewById(R.id.et_order_money);
        tv_order_time=(TextView) findViewById(R.id.tv_order_time);
        bt_subit=(Button) findViewById(R.id.bt_subit);
        iv_line1=(ImageView) findViewById(R.id.iv_line1);
        iv_line2=(ImageView) findViewById(R.id.iv_line2);
        title="赏金托管";

        // For activities, the time and money rows are hidden, the activity row is shown, and the
        // row labels and button text change to enrollment wording.
        if (payType==1) {
            title="活动支付";
            ll_order_time.setVisibility(View.GONE);
            ll_money.setVisibility(View.GONE);
            iv_line2.setVisibility(View.GONE);
            ll_action.setVisibility(View.VISIBLE);
            iv_line1.setVisibility(View.VISIBLE);
            tv_action_info.setText("活动详情");
            tv_type_title.setText("活动类型：");
            tv_name_title.setText("活动名称：");
            tv_id_title.setText("活动编号：");
            bt_subit.setText("确认报名");
        }

		setTitle(payType==0?"订单确认":"活动确认");
		tv_order_name.setText(getText(ordername));
		// An amount passed by the caller locks the field; without one the field stays editable and
		// starts at "0".
		if (money.length()>0) {
			et_order_money.setEnabled(false);
		}else {
			money="0";
		}
		et_order_money.setText(money);
		// The watcher is attached after setText, so the initial value does not run onTextChanged
		// and the time label keeps its layout text until the first edit.
		et_order_money.addTextChangedListener(this);


		bt_subit.setOnClickListener(this);
	}
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ishas is true only for empty text or exactly "0". Then the down drawable shows and the
		// label reads long-term valid. Any other text, such as "5" or "00", clears the drawable
		// and sets the three-day label, which doBackSubmit returns as tasktime.
		boolean ishas=true;
		if (s.length()>0) {
			try {
				String iputText=s.toString();
				if (iputText.length()>0&&!iputText.equals("0")) {
					ishas=false;
				}
			} catch (Exception e) {
			}
		}
		et_order_money.setCompoundDrawablesWithIntrinsicBounds(0, 0,ishas?R.drawable.down:0, 0);
		if (ishas) {
			tv_order_time.setText("长期有效");
		}else {
			tv_order_time.setText("3天有效");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_subit://提交订单
			submitOrder();
			break;

		default:
			break;
		}
	}
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		// After the alert is shown, the empty isFinish branch has no effect.
		if (position==0) {//返回
			setBack();
			if (!isFinish) {

			}
		}
	}
	/**
	 * Only a confirmed cancel calls finish, and no setResult is made here, so the caller gets the
	 * default cancelled result.
	 */
	private void setBack() {
        HashMap<String, String> params=new HashMap<String, String>();
        // The message and the two button texts switch between order and enrollment wording based
        // on payType.
        params.put("msg", "是否取消"+(payType==0?"该笔订单？":"此次报名?"));
        params.put("ok", "取消"+(payType==0?"订单":"报名"));
        params.put("cancal",payType==0?"继续完成":"继续报名");

        showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
            @Override
            public void onClick(View v,boolean isOk) {
                if (isOk) {
                    finish();
                }
            }
        });
	}
	@Override
	public void onBackPressed() {
		// The alert is non-blocking, so the system back behaviour runs only when isFinish is
		// already true.
		setBack();

		if (isFinish) {
			super.onBackPressed();
		}
	}
	/**
	 * 赏赐托管
	 * @param buntyStr
	 */
	protected void doPay(String buntyStr) {
		// Compares the entered amount with the displayed balance as floats. For example, 50
		// against 30.5 shows the insufficient-balance toast and stops. If either text is not a
		// number, Float.valueOf throws, the exception is swallowed, and nothing happens.
		String account=getText(tv_order_account.getText());
		String money=getText(et_order_money.getText());
		try {
			if (Float.valueOf(money)>Float.valueOf(account)) {
				showUtil.showToast(payType==0?"您余额不足,请先充值后再支付或发布0元悬赏":"您余额不足,请先充值后再支付");
				return;
			}else{
				doBackSubmit();
			}
		} catch (Exception e) {
		}


	}

    /**报名活动的支付*/
    private void doAction(String amount) {//@"contentid",@"amount",@"tradeno"
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("contentid",contentid);
        // The amount sent is the server-provided text in tv_money_action, not the method argument.
        parmas.put("amount",getText(tv_money_action.getText()));
        parmas.put("tradeno",tradeno);
        showDialog("正在报名...");
        httpUtil.enrollActivity(parmas, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity response) {
				dismissDialog();
                 switch (response.getStatus()) {
                    case 0:
                        HashMap<String, Object> data=JsonUtil.parseJsonFinal(response.getContentAsString());
                        if (data==null) {
                            showUtil.showToast(resourceUtil.getString(R.string.connect_fail));
                            return;
                        }
                        String status=getText(data.get("code"));
                        showUtil.showToast(getText(data.get("message")));
                        if (status.equals("200")) {
                            // Incremented before doBackSubmit so the result carries the updated
                            // count.
                            account++;
                            doBackSubmit();
                        }
                        break;
                    default:
                        // Unlike getOrderInfo, a transport failure here shows the
                        // connection-failure toast.
                        showUtil.showToast(resourceUtil.getString(R.string.connect_fail));
                        break;
                    }
            }
            @Override
            public boolean stop() {
				return false;
            }
        });
    }

    private void doBackSubmit() {
        Intent intent=new Intent();
        // The trade number is read from the view that getOrderInfo filled, so it is empty if that
        // request failed.
        intent.putExtra("tradeno", getText(tv_order_id.getText()));

        // The target class depends on payType, but the intent is only handed to setResult, not
        // started.
        intent.setClass(this, payType==1?ActionActivity.class:SendSimilarActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("tasktime", getText(tv_order_time.getText()));
        try {
            String order_money=getText(et_order_money.getText());
            // An empty amount is returned as "0" under the "balance" key, which carries the order
            // amount rather than the account balance.
            if (order_money.equals("")) order_money="0";
            intent.putExtra("balance", order_money);
        } catch (Exception e) {
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Asks for confirmation first; nothing is sent unless the user accepts.
     */
    public void submitOrder() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("msg", payType==0?"是否提交该笔订单？":"是否提交此次报名");
		params.put("ok", "提交");
		showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
			@Override
			public void onClick(View v,boolean isOk) {
				if (isOk) {
					money=getText(et_order_money.getText());
                    // An empty or "0" amount sends a bounty straight back as a free order with no
                    // server call, while an activity still goes through enrollment.
                    if (money.length()==0||money.equals("0")){
                        if (payType==0) {//发布0元悬赏
                        	doBackSubmit();
                            return;
                        }else{
                            doAction(money);
                        }
                        return;
                    }
                    if (payType==1) {//活动
                        doAction(money);
                    }else { //赏赐
                        doPay(money);
                    }
                }
			}
		});
	}

}
