// 后端替身的一部分：职位、公司列表、收藏关注、投递推荐、任务与人才库、简历状态与邮件、举报反馈。
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.fail;
import static backend.State.match;
import static backend.State.nick;
import static backend.State.ok;
import static backend.State.page;
import static backend.State.pick;
import static backend.State.row;

class Positions {

	static void register(Map<String, Action> a) {
		a.put("getpostionlist", Positions::getpostionlist);
		a.put("getpostioninfo", Positions::getpostioninfo);
		a.put("postionadd", Positions::postionadd);
		a.put("favoriteadd", Positions::favoriteadd);
		a.put("followcompany", Positions::followcompany);
		a.put("getfollowlist", Positions::getfollowlist);
		a.put("recommenduser", Positions::recommenduser);
		a.put("gettasklist", Positions::gettasklist);
		a.put("gettaskinfo", Positions::gettaskinfo);
		a.put("getresumelist", Positions::getresumelist);
		a.put("updateresumestatus", Positions::updateresumestatus);
		a.put("sendresume", Positions::sendresume);
		a.put("reportadd", Positions::reportadd);
		a.put("getnearbylist", Positions::getnearbylist);
	}

	/** 已发布（非草稿）的职位，新的在前 */
	static List<Row> published(State s) {
		List<Row> l = new ArrayList<>();
		for (Row p : s.positions.values()) if (!p.g("draft").equals("1")) l.add(p);
		Collections.reverse(l);
		return l;
	}

	static String companyName(State s, Row p) {
		Row c = s.companies.get(p.g("companyid"));
		return c == null ? "" : c.g("name");
	}

	static int count(State s, String positionid, boolean self) {
		int n = 0;
		for (Row a : s.applications.values()) if (a.g("positionid").equals(positionid) && a.g("type").equals("2") == self) n++;
		if (!self) for (Row x : s.phoneRecommends) if (x.g("positionid").equals(positionid)) n++;
		return n;
	}

	static String distanceTo(Req r, Row place) {
		return place == null ? "" : State.distance(r.s("latitude"), r.s("longitude"), place.g("latitude"), place.g("longitude"));
	}

	/** 某 HR 能看到的投递：发到本公司职位上的 */
	static List<Row> applicationsFor(State s, Row hr) {
		List<Row> l = new ArrayList<>();
		if (hr == null) return l;
		for (Row a : s.applications.values()) {
			Row p = s.positions.get(a.g("positionid"));
			if (p != null && p.g("companyid").equals(hr.g("companyid")) && hr.g("companyid").length() > 0) l.add(a);
		}
		Collections.reverse(l);
		return l;
	}

	/** 简历条目（人才库、任务详情里的候选人） */
	static Row resumeItem(State s, Row a) {
		Row u = s.user(a.g("userid"));
		Row p = s.positions.get(a.g("positionid"));
		Row it = pick(a, "id", "userid", "positionid", "viewmobile", "type", "status", "createtime");
		it.put("username", u == null ? "" : (u.g("username").isEmpty() ? nick(u) : u.g("username")));
		it.put("nickname", nick(u));
		it.put("headphoto", u == null ? "" : u.g("headphoto"));
		it.put("headforum", u == null ? "" : u.g("headforum"));
		it.put("sex", u == null ? "" : u.g("sex"));
		it.put("name", p == null ? "" : p.g("name"));
		return it;
	}

	// ---------- 首页列表 ----------

	/** filter 1 职位，2 公司，3 候聘者，4 本公司任务，5 投来的简历；searchkey 搜索 */
	static Map<String, Object> getpostionlist(State s, Req r) {
		String key = r.s("searchkey");
		Row me = s.user(r.s("userid"));
		List<Row> out = new ArrayList<>();
		switch (r.s("filter")) {
		case "2":
			for (Row c : s.companies.values()) {
				if (c.g("name").isEmpty() || !match(key, c.g("name"), c.g("industry"), c.g("area"), c.g("address"))) continue;
				Row hr = s.user(c.g("userid"));
				out.add(row("companyid", c.g("id"), "companyname", c.g("name"), "distance", distanceTo(r, c), "headphoto",
						hr == null ? "" : hr.g("headphoto")));
			}
			Collections.reverse(out);
			break;
		case "3":
			for (Row u : s.users.values()) {
				if (!u.g("regtype").equals("1") || u == me) continue;
				if (!match(key, u.g("nickname"), u.g("username"), u.g("signature"), u.g("area"))) continue;
				Row it = pick(u, "userid", "username", "headphoto", "sex");
				it.put("nickname", nick(u));
				it.put("distance", distanceTo(r, u));
				out.add(it);
			}
			break;
		case "4":
			String cid = r.s("companyid").isEmpty() && me != null ? me.g("companyid") : r.s("companyid");
			for (Row p : published(s)) {
				if (!p.g("companyid").equals(cid) || !match(key, p.g("name"), p.g("typename"), p.g("area"))) continue;
				out.add(task(s, p, r.s("userid")));
			}
			break;
		case "5":
			for (Row a : applicationsFor(s, me)) {
				Row it = resumeItem(s, a);
				if (!match(key, it.g("username"), it.g("nickname"), it.g("name"))) continue;
				it.put("distance", distanceTo(r, s.user(a.g("userid"))));
				out.add(it);
			}
			break;
		default:
			for (Row p : published(s)) {
				String cname = companyName(s, p);
				if (!match(key, p.g("name"), cname, p.g("typename"), p.g("area"), p.g("describe"), p.g("welfare"))) continue;
				Row it = pick(p, "id", "name", "createtime", "salary");
				it.put("companyname", cname);
				it.put("distance", distanceTo(r, s.companies.get(p.g("companyid"))));
				out.add(it);
			}
		}
		Map<String, Object> reply = ok("获取成功");
		reply.put("result", page(out, r, reply));
		return reply;
	}

	/** 任务条目：职位连同负责 HR 与投递、推荐人数 */
	static Row task(State s, Row p, String viewer) {
		Row hr = s.user(p.g("hrid"));
		Row t = pick(p, "id", "name", "status", "createtime", "salary");
		t.put("companyname", companyName(s, p));
		t.put("nickname", nick(hr));
		t.put("headforum", hr == null ? "" : hr.g("headforum"));
		t.put("headphoto", hr == null ? "" : hr.g("headphoto"));
		t.put("userid", p.g("hrid"));
		t.put("resume", String.valueOf(count(s, p.g("id"), true) + count(s, p.g("id"), false)));
		t.put("taskcount", String.valueOf(count(s, p.g("id"), false)));
		t.put("isfriend", s.isFriend(viewer, p.g("hrid")) ? "1" : "0");
		return t;
	}

	// ---------- 职位 ----------

	static Map<String, Object> getpostioninfo(State s, Req r) {
		Row p = s.positions.get(r.s("postionid"));
		if (p == null) return fail("职位不存在");
		String viewer = r.s("userid");
		Row hr = s.user(p.g("hrid"));
		Row c = s.companies.get(p.g("companyid"));
		Row mine = null;
		boolean trap = false;
		for (Row a : s.applications.values()) {
			if (!a.g("positionid").equals(p.g("id"))) continue;
			if (a.g("userid").equals(viewer)) mine = a;
			if (a.g("recommender").equals(viewer)) trap = true;
		}
		for (Row x : s.phoneRecommends) if (x.g("positionid").equals(p.g("id")) && x.g("recommender").equals(viewer)) trap = true;
		Row user = row("isfavorite", s.favorites.contains(viewer + ":" + p.g("id")) ? "1" : "0", "isrecommend", mine != null ? "1" : "0",
				"istrap", trap ? "1" : "0", "companyid", p.g("companyid"), "trapnick", mine == null ? "" : nick(s.user(mine.g("recommender"))),
				"userid", p.g("hrid"), "companyname", c == null ? "" : c.g("name"), "nickname", nick(hr), "postionname",
				hr == null ? "" : hr.g("postion"), "headforum", hr == null ? "" : hr.g("headforum"), "tasktype", p.g("tasktype"));
		Row task = pick(p, "id", "bounty", "status");
		task.put("resttime", "长期有效");
		Row intro = pick(p, "name", "area", "salary", "typeid", "subtypeid");
		intro.put("type", p.g("typename"));
		List<Row> hrs = new ArrayList<>();
		if (c != null) for (Row u : s.users.values())
			if (u.g("companyid").equals(c.g("id")) && u.g("regtype").equals("2")) hrs.add(row("id", u.g("userid"), "name", u.g("username").isEmpty() ? nick(u) : u.g("username")));
		return ok("获取成功", "user", user, "task", task, "intro", intro, "describe", row("describe", p.g("describe")),
				"welfare", row("welfare", p.g("welfare")), "hrlist", hrs);
	}

	static String decode(String v) {
		try {
			return URLDecoder.decode(v, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	/** 发布职位、发布相似职位或发布草稿；名称与描述由客户端先做了一次 URL 编码 */
	static Map<String, Object> postionadd(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null || !u.g("regtype").equals("2")) return fail("只有企业账号才能发布职位");
		Row c = s.companyOf(u);
		if (c == null || c.g("name").isEmpty()) return fail("请先完善公司资料");
		String name = decode(r.s("name")), describe = decode(r.s("describe"));
		if (name.isEmpty()) return fail("职位名称不能为空");
		if (r.s("type").isEmpty()) return fail("请选择职位分类");
		if (r.s("area").isEmpty()) return fail("工作地点不能为空");
		if (r.s("salary").isEmpty()) return fail("薪资不能为空");
		if (describe.isEmpty()) return fail("职位描述不能为空");
		Row p = s.positions.get(r.s("postionid"));
		// 带已发布职位的编号是“发布相似职位”（可参考别家的职位）：另发一个新职位；带草稿的编号是发布（或改存）该草稿
		boolean isNew = p == null || !p.g("draft").equals("1");
		if (isNew) {
			p = row("id", s.id(), "companyid", c.g("id"), "userid", u.g("userid"), "status", "1", "createtime", State.now());
		} else if (!p.g("companyid").equals(c.g("id"))) {
			return fail("不能修改其他公司的职位");
		}
		Row hr = s.user(r.s("hrid"));
		p.put("hrid", hr != null && hr.g("companyid").equals(c.g("id")) ? hr.g("userid") : u.g("userid"));
		p.put("name", name);
		p.put("describe", describe);
		p.put("typeid", r.s("type"));
		p.put("subtypeid", r.s("subtypeid"));
		p.put("typename", Accounts.typeName(s, r.s("type"), r.s("subtypeid")));
		p.put("salary", r.s("salary"));
		p.put("area", r.s("area"));
		p.put("welfare", r.s("welfare"));
		p.put("tasktype", r.s("tasktype"));
		p.put("bounty", State.money(r.s("bounty")).stripTrailingZeros().toPlainString());
		p.put("draft", r.s("draft").equals("1") ? "1" : "2");
		p.put("tradeno", r.s("tradeno"));
		s.positions.put(p.g("id"), p);
		return ok(p.g("draft").equals("1") ? "已保存为草稿" : isNew ? "职位发布成功" : "职位修改成功", "result", row("id", p.g("id")));
	}

	static Map<String, Object> favoriteadd(State s, Req r) {
		if (s.user(r.s("userid")) == null) return fail("请先登录");
		if (!s.positions.containsKey(r.s("contentid"))) return fail("职位不存在");
		String key = r.s("userid") + ":" + r.s("contentid");
		if (s.favorites.remove(key)) return ok("已取消收藏");
		s.favorites.add(key);
		return ok("收藏成功");
	}

	static Map<String, Object> followcompany(State s, Req r) {
		if (s.user(r.s("userid")) == null) return fail("请先登录");
		Row c = s.companies.get(r.s("companyid"));
		if (c == null) c = s.companyOf(s.user(r.s("cuserid")));
		if (c == null) return fail("公司不存在");
		String key = r.s("userid") + ":" + c.g("id");
		if (s.follows.remove(key)) return ok("已取消关注");
		s.follows.add(key);
		return ok("关注成功");
	}

	static Map<String, Object> getfollowlist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Row c : s.companies.values()) {
			if (!s.follows.contains(r.s("userid") + ":" + c.g("id"))) continue;
			Row hr = s.user(c.g("userid"));
			l.add(row("id", c.g("id"), "userid", c.g("userid"), "name", c.g("name"), "nickname", nick(hr), "headforum", hr == null ? "" : hr.g("headforum")));
		}
		Map<String, Object> reply = ok("获取成功");
		reply.put("result", page(l, r, reply));
		return reply;
	}

	/** content 为本人手机号时是自荐（投递）；否则是逗号分隔的手机号或用户编号，推荐他们 */
	static Map<String, Object> recommenduser(State s, Req r) {
		Row u = s.user(r.s("userid"));
		Row p = s.positions.get(r.s("postionid"));
		if (u == null) return fail("请先登录");
		if (p == null) return fail("职位不存在");
		if (r.s("content").isEmpty()) return fail("请选择推荐的人");
		if (r.s("content").equals(u.g("mobile"))) {
			if (!u.g("regtype").equals("1")) return fail("企业账号不能投递职位");
			for (Row a : s.applications.values())
				if (a.g("positionid").equals(p.g("id")) && a.g("userid").equals(u.g("userid"))) return fail("您已投递过该职位");
			apply(s, p, u, "2", "");
			return ok("投递成功，请等待企业回复");
		}
		int n = 0;
		for (String who : r.s("content").split(",")) {
			who = who.trim();
			if (who.isEmpty() || who.equals(u.g("mobile")) || who.equals(u.g("userid"))) continue;
			Row c = s.user(who);
			if (c == null) c = s.userByMobile(who);
			if (c != null && c.g("regtype").equals("1")) {
				boolean had = false;
				for (Row a : s.applications.values()) had |= a.g("positionid").equals(p.g("id")) && a.g("userid").equals(c.g("userid"));
				if (had) continue;
				apply(s, p, c, "1", u.g("userid"));
				s.message(c.g("userid"), "2", "2", nick(u) + "向你推荐了职位：" + p.g("name"), "", p.g("id"), u.g("headforum"));
			} else if (c == null) {
				s.phoneRecommends.add(row("positionid", p.g("id"), "mobile", who, "recommender", u.g("userid"), "createtime", State.now()));
			} else {
				continue;
			}
			n++;
		}
		if (n == 0) return fail("所选的人都已推荐过");
		return ok("推荐成功，共推荐" + n + "人");
	}

	static void apply(State s, Row p, Row candidate, String type, String recommender) {
		Row a = row("id", s.id(), "userid", candidate.g("userid"), "positionid", p.g("id"), "type", type, "recommender", recommender,
				"status", "0", "viewmobile", "0", "createtime", State.now());
		s.applications.put(a.g("id"), a);
		if (p.g("status").equals("1")) p.put("status", "2");
		s.message(p.g("hrid"), "1", "3", nick(candidate) + (type.equals("2") ? "投递了职位：" : "被推荐应聘职位：") + p.g("name"), "", a.g("id"),
				candidate.g("headforum"));
	}

	// ---------- 我的职位、任务、人才库 ----------

	/** type 1 收藏（HR：本公司职位），2 投递过的，3 任务（个人：推荐过的；HR：自己负责的），4 草稿；status 非空且非 "1" 时按状态筛选 */
	static Map<String, Object> gettasklist(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("请先登录");
		boolean hr = u.g("regtype").equals("2");
		String uid = u.g("userid"), type = r.s("type"), status = r.s("status"), key = r.s("searchkey");
		List<Row> all = new ArrayList<>(s.positions.values());
		Collections.reverse(all);
		List<Row> out = new ArrayList<>();
		for (Row p : all) {
			boolean in;
			boolean draft = p.g("draft").equals("1");
			switch (type) {
			case "4": in = draft && p.g("userid").equals(uid); break;
			case "2": in = !draft && (hr ? p.g("companyid").equals(u.g("companyid")) && count(s, p.g("id"), true) + count(s, p.g("id"), false) > 0 : applied(s, p, uid, false)); break;
			case "3": in = !draft && (hr ? p.g("hrid").equals(uid) || p.g("userid").equals(uid) : applied(s, p, uid, true)); break;
			default: in = !draft && (hr ? p.g("companyid").equals(u.g("companyid")) : s.favorites.contains(uid + ":" + p.g("id")));
			}
			if (!in || (status.length() > 0 && !status.equals("1") && !status.equals(p.g("status")))) continue;
			Row t = task(s, p, uid);
			if (match(key, t.g("name"), t.g("companyname"), t.g("nickname"))) out.add(t);
		}
		Map<String, Object> reply = ok("获取成功");
		reply.put("result", page(out, r, reply));
		return reply;
	}

	/** 本人投递过（asRecommender 时：推荐过别人） */
	static boolean applied(State s, Row p, String uid, boolean asRecommender) {
		for (Row a : s.applications.values())
			if (a.g("positionid").equals(p.g("id")) && a.g(asRecommender ? "recommender" : "userid").equals(uid)) return true;
		if (asRecommender) for (Row x : s.phoneRecommends) if (x.g("positionid").equals(p.g("id")) && x.g("recommender").equals(uid)) return true;
		return false;
	}

	static Map<String, Object> gettaskinfo(State s, Req r) {
		Row p = s.positions.get(r.s("taskid"));
		if (p == null) return fail("任务不存在");
		Row t = task(s, p, r.s("userid"));
		t.put("resttime", "长期有效");
		t.put("bounty", p.g("bounty"));
		t.put("totalbounty", State.money(p.g("bounty")).multiply(new java.math.BigDecimal(Math.max(1, count(s, p.g("id"), true) + count(s, p.g("id"), false)))).toPlainString());
		List<Row> l = new ArrayList<>();
		for (Row a : s.applications.values()) if (a.g("positionid").equals(p.g("id"))) l.add(resumeItem(s, a));
		Collections.reverse(l);
		Map<String, Object> reply = ok("获取成功", "taskinfo", t);
		reply.put("resumelist", page(l, r, reply));
		return reply;
	}

	/** HR 的人才库；filter "0" 为全部，其余按简历状态筛选 */
	static Map<String, Object> getresumelist(State s, Req r) {
		Row hr = s.user(r.s("userid"));
		if (hr == null || !hr.g("regtype").equals("2")) return fail("只有企业账号才能查看人才库");
		String filter = r.s("filter");
		List<Row> out = new ArrayList<>();
		for (Row a : applicationsFor(s, hr)) {
			if (filter.length() > 0 && !filter.equals("0") && !filter.equals(a.g("status"))) continue;
			Row it = resumeItem(s, a);
			if (match(r.s("searchkey"), it.g("username"), it.g("nickname"), it.g("name"))) out.add(it);
		}
		Map<String, Object> reply = ok("获取成功");
		reply.put("result", page(out, r, reply));
		return reply;
	}

	/** 改简历状态、加备注；带 taskid 时任务一并推进。状态 "7" 为待确认聘用，通知求职者确认 */
	static Map<String, Object> updateresumestatus(State s, Req r) {
		Row hr = s.user(r.s("userid"));
		if (hr == null || !hr.g("regtype").equals("2")) return fail("只有企业账号才能处理简历");
		String status = r.s("status");
		if (status.length() > 0 && !status.matches("\\d+")) return fail("状态错误");
		Set<Row> mine = new java.util.HashSet<>(applicationsFor(s, hr));
		int n = 0;
		for (String id : r.s("resumeid").split(",")) {
			Row a = s.applications.get(id.trim());
			if (a == null || !mine.contains(a)) continue;
			a.put("viewmobile", "1");
			// 客户端每次改状态都带上当前备注（如发邮件时）：与最近一条相同的不再记一次
			List<Row> rs = s.remarks.computeIfAbsent(a.g("id"), k -> new ArrayList<>());
			if (r.s("remark").length() > 0 && (rs.isEmpty() || !rs.get(rs.size() - 1).g("remark").equals(r.s("remark"))))
				rs.add(row("remark", r.s("remark"), "createtime", State.now()));
			if (status.length() > 0 && !status.equals(a.g("status"))) {
				a.put("status", status);
				Row p = s.positions.get(a.g("positionid"));
				if (status.equals("7"))
					s.message(a.g("userid"), "2", "4", Positions.companyName(s, p) + "决定录用你担任" + p.g("name") + "，请确认入职", "", a.g("id"), hr.g("headforum"));
			}
			n++;
		}
		Row task = s.positions.get(r.s("taskid"));
		if (task != null && task.g("companyid").equals(hr.g("companyid")) && status.length() > 0) {
			task.put("status", status);
			n++;
		}
		if (n == 0) return fail("简历不存在");
		return ok(r.s("remark").length() > 0 ? "备注已保存" : "状态已更新", "status", status);
	}

	/** 把简历发到邮箱：邮件服务不重建，记下邮件并打印在控制台 */
	static Map<String, Object> sendresume(State s, Req r) {
		Row a = s.applications.get(r.s("resumeid"));
		Row u = a == null ? null : s.user(a.g("userid"));
		if (u == null) return fail("简历不存在");
		String email = r.s("email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱地址格式错误");
		StringBuilder b = new StringBuilder();
		b.append("姓名：").append(u.g("username").isEmpty() ? nick(u) : u.g("username")).append('\n');
		b.append("性别：").append(u.g("sex").equals("2") ? "女" : u.g("sex").equals("1") ? "男" : "").append('\n');
		b.append("出生日期：").append(u.g("birthday")).append('\n');
		b.append("手机：").append(u.g("mobile")).append('\n');
		for (Row x : s.itemsOf("intention", u.g("userid")))
			b.append("求职意向：").append(x.g("area")).append(' ').append(x.g("industry")).append(' ').append(x.g("category")).append('\n');
		for (Row x : s.itemsOf("office", u.g("userid")))
			b.append("工作经历：").append(x.g("starttime")).append('~').append(x.g("endtime")).append(' ').append(x.g("name")).append(' ').append(x.g("postionname")).append('\n');
		for (Row x : s.itemsOf("education", u.g("userid")))
			b.append("教育经历：").append(x.g("starttime")).append('~').append(x.g("endtime")).append(' ').append(x.g("name")).append(' ').append(x.g("professional")).append(' ').append(x.g("education")).append('\n');
		for (Row x : s.itemsOf("certificate", u.g("userid"))) b.append("证书：").append(x.g("name")).append('\n');
		Row p = s.positions.get(a.g("positionid"));
		String subject = "简历：" + nick(u) + (p == null ? "" : "（应聘" + p.g("name") + "）");
		s.mails.add(row("userid", r.s("userid"), "email", email, "subject", subject, "body", b.toString(), "createtime", State.now()));
		System.out.println("邮件 " + email + ": " + subject + "\n" + b);
		return ok("简历已发送到" + email);
	}

	/** type "1" 举报职位或简历，"2" 意见反馈 */
	static Map<String, Object> reportadd(State s, Req r) {
		if (r.s("content").isEmpty()) return fail("内容不能为空");
		s.reports.add(row("userid", r.s("userid"), "contentid", r.s("contentid"), "content", r.s("content"), "type", r.s("type"), "createtime", State.now()));
		return ok(r.s("type").equals("2") ? "感谢您的反馈" : "举报已提交，我们会尽快处理");
	}

	/** 附近的人：有位置的求职者，近的在前 */
	static Map<String, Object> getnearbylist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Row u : s.users.values()) {
			String d = State.distance(r.s("latitude"), r.s("longitude"), u.g("latitude"), u.g("longitude"));
			if (d.isEmpty() || u.g("userid").equals(r.s("userid"))) continue;
			Row it = pick(u, "userid", "headforum", "sex", "longitude", "latitude");
			it.put("nickname", nick(u));
			it.put("distance", d);
			l.add(it);
		}
		l.sort((a, b) -> Double.compare(km(a.g("distance")), km(b.g("distance"))));
		return ok("获取成功", "result", l);
	}

	static double km(String d) {
		return d.endsWith("km") ? Double.parseDouble(d.substring(0, d.length() - 2)) : Double.parseDouble(d.substring(0, d.length() - 1)) / 1000;
	}
}
