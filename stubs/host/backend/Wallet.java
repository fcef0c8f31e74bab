// 后端替身的一部分：钱包账户、提现、充值申请、收支明细、等级表、订单与活动报名付款。
// 钱只是服务器自己的账：不重建任何支付渠道。充值申请记下后答复未到账，不加余额；付款与提现都先查余额。
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.State.fail;
import static backend.State.money;
import static backend.State.ok;
import static backend.State.page;
import static backend.State.pick;
import static backend.State.row;
import static backend.State.str;

class Wallet {

	static void register(Map<String, Action> a) {
		a.put("getwalletinfo", Wallet::getwalletinfo);
		a.put("walletedit", Wallet::walletedit);
		a.put("cashoutrequest", Wallet::cashoutrequest);
		a.put("payrequest", Wallet::payrequest);
		a.put("getfinancelist", Wallet::getfinancelist);
		a.put("getgradelist", Wallet::getgradelist);
		a.put("getorderinfo", Wallet::getorderinfo);
		a.put("enrollactivity", Wallet::enrollactivity);
	}

	static final String[] ACCOUNT = {"username", "bankname", "number", "alipayno", "wealthno"};

	static Map<String, Object> getwalletinfo(State s, Req r) {
		if (s.user(r.s("userid")) == null) return fail("用户不存在");
		Row w = s.wallets.get(r.s("userid"));
		return ok("获取成功", "result", w == null ? pick(null, ACCOUNT) : w);
	}

	static boolean phoneOrMail(String v) {
		return v.matches("1[3-9]\\d{9}") || v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static Map<String, Object> walletedit(State s, Req r) {
		if (s.user(r.s("userid")) == null) return fail("用户不存在");
		if (r.s("username").isEmpty()) return fail("用户名不能为空");
		if (r.s("bankname").isEmpty() != r.s("number").isEmpty()) return fail("开户银行与银行卡号须一起填写");
		if (r.s("number").length() > 0 && !r.s("number").matches("\\d{12,19}")) return fail("银行卡号无效");
		for (String k : new String[] {"alipayno", "wealthno"})
			if (r.s(k).length() > 0 && !phoneOrMail(r.s(k))) return fail("账号须为手机号或邮箱");
		Row w = new Row();
		for (String k : ACCOUNT) w.put(k, r.s(k));
		s.wallets.put(r.s("userid"), w);
		return ok("保存成功", "result", w);
	}

	/** 提现：type 1 银行卡，2 支付宝，3 财付通；超过余额的拒绝 */
	static Map<String, Object> cashoutrequest(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("用户不存在");
		if (r.s("username").isEmpty()) return fail("用户名不能为空");
		String account;
		switch (r.s("type")) {
		case "1": account = r.s("bankname").isEmpty() ? "" : r.s("bankname") + " " + r.s("number"); break;
		case "2": account = r.s("alipayno"); break;
		case "3": account = r.s("wealthno"); break;
		default: return fail("请选择提现方式");
		}
		if (account.trim().isEmpty() || (r.s("type").equals("1") && r.s("number").isEmpty())) return fail("请填写收款账号");
		BigDecimal amount = money(r.s("amount"));
		if (amount.signum() <= 0) return fail("请选择提现金额");
		if (money(u.g("balance")).compareTo(amount) < 0) return fail("余额不足，当前余额" + money(u.g("balance")).toPlainString() + "元");
		s.book(u, "2", amount, "提现");
		s.cashouts.add(row("userid", u.g("userid"), "type", r.s("type"), "amount", amount.toPlainString(), "username", r.s("username"),
				"account", account, "mobile", r.s("mobile"), "status", "处理中", "createtime", State.now()));
		return ok("提现申请已提交，1-3个工作日到账");
	}

	/** 充值申请：只受理银行转账（type 3），记下后答复未到账，不加余额 */
	static Map<String, Object> payrequest(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("用户不存在");
		if (!r.s("type").equals("3")) return fail("该支付方式暂未开通");
		BigDecimal amount = money(r.s("amount"));
		if (amount.signum() <= 0) return fail("请输入充值金额");
		Row p = row("id", s.id(), "userid", u.g("userid"), "type", r.s("type"), "amount", amount.toPlainString(), "title", r.s("title"),
				"paysource", r.s("paysource"), "status", "unpaid", "createtime", State.now());
		s.payrequests.add(p);
		return ok("充值申请已提交（单号" + p.g("id") + "），请按页面信息转账，到账后余额自动更新", "tradeno", p.g("id"), "paystatus", "unpaid");
	}

	static Map<String, Object> getfinancelist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Row f : s.finance) if (f.g("userid").equals(r.s("userid"))) l.add(0, pick(f, "message", "createtime", "type", "amount", "balance"));
		Map<String, Object> reply = ok("获取成功");
		reply.put("result", page(l, r, reply));
		return reply;
	}

	/** 等级表：rank 等级，name 称号，invitation 所需经验 */
	static Map<String, Object> getgradelist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Map<String, Object> g : s.list("grades")) l.add(row("rank", str(g.get("rank")), "invitation", str(g.get("invitation")), "name", str(g.get("name"))));
		return ok("获取成功", "result", l);
	}

	/** 订单：type "1" 职位悬赏押金，"2" 活动报名费；同一内容未付的订单沿用 */
	static Map<String, Object> getorderinfo(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("请先登录");
		String type = r.s("type"), amount, typename;
		if (type.equals("2")) {
			Row e = s.events.get(r.s("contentid"));
			if (e == null) return fail("活动不存在");
			amount = money(e.g("fee")).toPlainString();
			typename = "活动报名费（" + e.g("name") + "）";
		} else if (type.equals("1")) {
			Row p = s.positions.get(r.s("contentid"));
			amount = p == null ? "0.00" : money(p.g("bounty")).toPlainString();
			typename = "职位悬赏押金";
		} else {
			return fail("订单类型错误");
		}
		Row o = null;
		for (Row x : s.orders.values())
			if (x.g("userid").equals(u.g("userid")) && x.g("contentid").equals(r.s("contentid")) && x.g("type").equals(type) && x.g("status").equals("unpaid")) o = x;
		if (o == null) {
			o = row("tradeno", s.id(), "userid", u.g("userid"), "contentid", r.s("contentid"), "type", type, "amount", amount, "status", "unpaid",
					"createtime", State.now());
			s.orders.put(o.g("tradeno"), o);
		}
		return ok("获取成功", "tradeno", o.g("tradeno"), "balance", money(u.g("balance")).toPlainString(), "typename", typename, "amount", o.g("amount"));
	}

	/** 用余额付活动报名费并报名；金额以订单为准，余额不足的拒绝 */
	static Map<String, Object> enrollactivity(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("请先登录");
		Row o = s.orders.get(r.s("tradeno"));
		if (o == null || !o.g("userid").equals(u.g("userid")) || !o.g("type").equals("2") || !o.g("contentid").equals(r.s("contentid")))
			return fail("订单不存在");
		if (!o.g("status").equals("unpaid")) return fail("订单已支付");
		Row e = s.events.get(o.g("contentid"));
		if (e == null) return fail("活动不存在");
		if (e.g("status").equals("2") && !u.g("regtype").equals("2")) return fail("该活动仅限企业报名");
		for (Row x : s.enrolls) if (x.g("userid").equals(u.g("userid")) && x.g("contentid").equals(e.g("id"))) return fail("已经报过名了");
		BigDecimal amount = money(o.g("amount"));
		if (money(u.g("balance")).compareTo(amount) < 0) return fail("余额不足，请先充值");
		if (amount.signum() > 0) s.book(u, "2", amount, "活动报名：" + e.g("name"));
		o.put("status", "paid");
		s.enrolls.add(row("userid", u.g("userid"), "contentid", e.g("id"), "tradeno", o.g("tradeno"), "createtime", State.now()));
		return ok("报名成功");
	}
}
