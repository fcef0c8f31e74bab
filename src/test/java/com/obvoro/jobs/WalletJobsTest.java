/*
 * UI tests for the money features: balance and income on Me, withdrawal, editing and checking the
 * wallet account, recharge for an HR account, income history and the bounty deposit order.
 * claimRedPacket gives an account its only income, 5.00 from the registration red packet. Tests
 * that skip it start at 0.00, which is what makes the balance checks refuse.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.obvoro.AppTest;
import com.obvoro.R;
import com.obvoro.activity.CashManagerActivity;
import com.obvoro.activity.FinanceDetailActivity;
import com.obvoro.activity.MeActivity;
import com.obvoro.activity.PayActivity;
import com.obvoro.activity.PayCashActivity;

/** 钱包与付款（jobs.md 56-61）：余额与收入、提现、钱包账户、HR 充值、收入明细、悬赏押金订单 */
public class WalletJobsTest extends AppTest {

	/** 注册并登录一个求职者，停在首页 */
	private void person(String mobile) {
		register(mobile, false);
		login(mobile, false);
	}

	/** 消息 → 系统消息 → 领取注册红包（5.00 元），回到首页 */
	private void claimRedPacket() {
		// The two back presses leave system messages and then the message tab, returning to the
		// home screen.
		device.click("tv_tab_message").click("ll_msg_system").click("bt_done");
		device.back().back();
	}

	/** 打开“我的”，关掉打开时的静默更新提示 */
	private void me() {
		device.click("tv_tab_me").click("bt_cancal_alert");
	}

	/**
	 * Expected messages are read from the app's string resources, so the tests follow resource
	 * changes instead of hard-coded text.
	 */
	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void balanceAndIncomeOnMe() {
		person("13800000001");
		claimRedPacket();
		me();
		// With the red packet as the only income, the balance and the income total both show 5.00.
		assertEquals("5.00", text("tv_balance_me"));
		assertEquals("5.00", text("tv_award_me"));
	}

	@Test
	public void withdrawGoesThroughWalletToServerBalanceCheck() {
		person("13800000002");
		me();
		// This account has no bank card yet, so the bank entry opens the wallet form before the
		// withdrawal.
		device.click("ll_balance_me").click("ll_bank_geldwechsel");
		// 还没有银行卡：先填钱包，保存后直接进入提现
		device.type("et_name_wallet", "张三").type("et_bank_wallet", "招商银行").type("et_card_wallet", "6222020200112230");
		device.click("tv_actionbar_next");
		assertTrue(device.screen(), device.current() instanceof PayCashActivity);
		assertEquals("6222020200112230", text("tv_paycash_account"));
		// Chooses the 10 amount. Nothing was claimed, so the balance is 0.00 and the server must
		// refuse.
		device.click("tv_paycash_cash").click("bt_10_cash").click("bt_submit_paycash");
		assertEquals("余额不足，当前余额0.00元", device.toast());
		assertTrue(device.current() instanceof PayCashActivity);
	}

	/** 提现界面的空项提示（按 Geldwechsel 建的意图打开） */
	@Test
	public void withdrawEmptyFields() {
		person("13800000003");
		// Each row holds the type extra, the username, the account number and the expected
		// message. Types 1 to 3 give each kind of account its own empty-account message. The last
		// row fills in the account, so the expected message becomes the one named for the cash
		// amount.
		String[][] cases = {
				{ "1", "", "6222020200112230", "用户名不能为空" },
				{ "1", "张三", "", string(R.string.wallet_paycash_cardpay_toast) },
				{ "2", "张三", "", string(R.string.wallet_paycash_alipay_toast) },
				{ "3", "张三", "", string(R.string.wallet_paycash_tenpay_toast) },
				{ "2", "张三", "13800000003", string(R.string.wallet_paycash_cash_toast) } };
		for (String[] c : cases) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCashActivity.class);
			// The type extra is put in as an int, so the text in the table is parsed first.
			intent.putExtra("type", Integer.parseInt(c[0]));
			intent.putExtra("username", c[1]);
			intent.putExtra("number", c[2]);
			device.open(intent).click("bt_submit_paycash");
			assertEquals(c[3], device.toast());
			// Closes each screen it opened, so every row starts from the same screen.
			device.back();
		}
	}

	@Test
	public void editWalletAccountsIsKept() {
		person("13800000004");
		me();
		// On the balance screen the action-bar button opens the wallet form.
		device.click("ll_balance_me").click("tv_actionbar_next");
		device.type("et_name_wallet", "张三").type("et_alipay_wallet", "zhangsan@example.com");
		device.click("tv_actionbar_next");
		assertEquals("保存成功", device.toast());
		// Opens the form again to show that the saved values are loaded back.
		device.click("tv_actionbar_next");
		assertEquals("zhangsan@example.com", text("et_alipay_wallet"));
		assertEquals("张三", text("et_name_wallet"));
	}

	@Test
	public void walletChecksRefuseBadAccounts() {
		person("13800000005");
		me();
		device.click("ll_balance_me").click("tv_actionbar_next");
		// An empty form is refused first with the name hint.
		device.click("tv_actionbar_next");
		assertEquals(string(R.string.wallet_name_hint), device.toast());
		device.type("et_name_wallet", "张三").type("et_bank_wallet", "招商银行").type("et_card_wallet", "6222020200112233");
		device.click("tv_actionbar_next");
		// This card number differs from the one accepted in the withdrawal test only in its last
		// digit, and the app's card check must refuse it.
		assertEquals(string(R.string.wallet_card_unavilable), device.toast());
		// The bank fields are cleared so that only the second account field is checked. Its
		// message is that account's label followed by the shared resource text.
		device.type("et_bank_wallet", "").type("et_card_wallet", "").type("et_alipay_wallet", "zhangsan");
		device.click("tv_actionbar_next");
		assertEquals("支付宝" + string(R.string.wallet_account_unavilable), device.toast());
	}

	@Test
	public void hrRechargeIsAnsweredUnpaid() {
		// An account registered with true is never logged in here; Me is opened directly by
		// intent.
		register("13900000001", true);
		device.open(new Intent(RuntimeEnvironment.getApplication(), MeActivity.class)).click("bt_cancal_alert");
		device.click("ll_balance_me");
		// For this account the balance row opens the recharge screen, not the wallet.
		assertTrue(device.screen(), device.current() instanceof CashManagerActivity);
		device.click("bt_submit");
		// The checks run in order: payment method, then whether that method is available, then the
		// amount, and only then the request goes through.
		assertEquals("请选择支付方式", device.toast());
		device.click("tv_alipay_payway").click("bt_submit");
		assertEquals("该功能暂时还没有开通", device.toast());
		device.click("tv_bank_payway").click("bt_submit");
		assertEquals("请输入充值金额", device.toast());
		device.type("et_cash_payway", "100").click("bt_submit");
		assertTrue(device.toast(), device.toast().contains("充值申请已提交"));
		assertEquals(View.VISIBLE, device.find("ll_bank").getVisibility());
		device.back().back();
		device.open(new Intent(RuntimeEnvironment.getApplication(), MeActivity.class)).click("bt_cancal_alert");
		// The recharge is only requested and not paid, so the balance stays 0.00.
		assertEquals("0.00", text("tv_balance_me"));
	}

	@Test
	public void incomeHistoryListsTheRedPacket() {
		person("13800000006");
		claimRedPacket();
		me();
		device.click("ll_award_me");
		assertTrue(device.current() instanceof FinanceDetailActivity);
		assertEquals("领取红包", text("tv_title_finance"));
		// The income row shows the change with a plus sign, while tv_limit_finance shows 5.00
		// without one.
		assertEquals("+5.00", text("tv_cash_finance"));
		assertEquals("5.00", text("tv_limit_finance"));
	}

	/** 悬赏押金订单：首次提交中没有界面启动它，这里按 SendSimilar 等待的约定直接打开 */
	@Test
	public void bountyOrderChecksBalance() {
		person("13800000007");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
		// Type 0 selects the bounty deposit order.
		intent.putExtra("type", 0);
		device.open(intent);
		assertEquals("职位悬赏押金", text("tv_order_type"));
		assertEquals("0.00", text("tv_order_account"));
		assertEquals("长期有效", text("tv_order_time"));
		device.type("et_order_money", "100");
		// The validity label changes from long-term to three days as soon as an amount is typed.
		assertEquals("3天有效", text("tv_order_time"));
		// Confirms the alert; with a 0.00 balance the order is refused, and the message offers a
		// zero bounty instead.
		device.click("bt_subit").click("bt_ok_alert");
		assertEquals("您余额不足,请先充值后再支付或发布0元悬赏", device.toast());
	}
}
