// 后端替身的一部分：社区（板块、帖子、评论、回复）、活动报名名单、好友、系统消息（红包、录用确认、推送）。
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.State.fail;
import static backend.State.nick;
import static backend.State.ok;
import static backend.State.page;
import static backend.State.pick;
import static backend.State.row;
import static backend.State.str;

class Community {

	static void register(Map<String, Action> a) {
		a.put("getforumlist", Community::getforumlist);
		a.put("getforuminfo", Community::getforuminfo);
		a.put("topicadd", Community::topicadd);
		a.put("gettopicinfo", Community::gettopicinfo);
		a.put("reviewadd", Community::reviewadd);
		a.put("getreplylist", Community::getreplylist);
		a.put("replyadd", Community::replyadd);
		a.put("getactivitylist", Community::getactivitylist);
		a.put("getenrolllist", Community::getenrolllist);
		a.put("friendadd", Community::friendadd);
		a.put("acceptfriend", Community::acceptfriend);
		a.put("getfriendlist", Community::getfriendlist);
		a.put("getnewfriendlist", Community::getnewfriendlist);
		a.put("getmessagelist", Community::getmessagelist);
		a.put("getmessageinfo", Community::getmessageinfo);
		a.put("getredbag", Community::getredbag);
		a.put("confirmemploy", Community::confirmemploy);
		a.put("sendpush", Community::sendpush);
	}

	// ---------- 板块与帖子 ----------

	static Map<String, Object> getforumlist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Row f : s.forums.values()) {
			Row it = pick(f, "id", "title", "content", "photo");
			int n = 0;
			for (Row t : s.topics.values()) if (t.g("forumid").equals(f.g("id"))) n++;
			it.put("topiccount", String.valueOf(n));
			l.add(it);
		}
		List<Row> banner = new ArrayList<>();
		for (Map<String, Object> b : s.list("banners")) banner.add(row("title", str(b.get("title")), "photo", str(b.get("photo")), "url", str(b.get("url"))));
		return ok("获取成功", "result", l, "banner", banner);
	}

	static String author(State s, Row t) {
		return t.g("anonymity").equals("1") ? "匿名用户" : t.g("nickname");
	}

	static Row topicItem(State s, Row t) {
		Row u = s.user(t.g("userid"));
		Row it = pick(t, "id", "title", "content", "createtime", "photo", "recommend");
		it.put("nickname", author(s, t));
		it.put("grade", u == null ? "" : String.valueOf(s.grade(u)));
		int n = 0;
		for (Row v : s.reviews.values()) if (v.g("topicid").equals(t.g("id"))) n++;
		it.put("reviewcount", String.valueOf(n));
		return it;
	}

	/** filter 0 全部（最近有回应的在前），1 最新发表，2 精华 */
	static Map<String, Object> getforuminfo(State s, Req r) {
		Row f = s.forums.get(r.s("forumid"));
		if (f == null) return fail("板块不存在");
		List<Row> tops = new ArrayList<>(), list = new ArrayList<>();
		for (Row t : s.topics.values()) {
			if (!t.g("forumid").equals(f.g("id"))) continue;
			if (t.g("top").equals("1")) tops.add(row("id", t.g("id"), "name", t.g("title")));
			boolean in = r.s("filter").equals("2") ? t.g("recommend").equals("1") : !t.g("top").equals("1");
			if (in) list.add(t);
		}
		Collections.reverse(list);
		if (r.s("filter").isEmpty() || r.s("filter").equals("0")) list.sort((a, b) -> b.g("lasttime").compareTo(a.g("lasttime")));
		List<Row> items = new ArrayList<>();
		for (Row t : list) items.add(topicItem(s, t));
		Map<String, Object> reply = ok("获取成功", "forum", pick(f, "title", "content", "photo"), "toplist", tops);
		reply.put("topiclist", page(items, r, reply));
		return reply;
	}

	static Map<String, Object> topicadd(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("请先登录");
		if (!s.forums.containsKey(r.s("forumid"))) return fail("板块不存在");
		String title = r.s("title");
		if (title.isEmpty()) return fail("标题不能为空");
		if (title.length() < 4) return fail("标题不能少于4个字");
		int gain = s.addExp(u, "topic");
		Row t = row("id", s.id(), "forumid", r.s("forumid"), "userid", u.g("userid"), "nickname", nick(u), "title", title,
				"content", r.s("content"), "photo", "", "recommend", "0", "top", "0", "anonymity", r.s("anonymity").equals("1") ? "1" : "0",
				"createtime", State.now(), "lasttime", State.now(), "expvalue", "经验+" + gain + "，今日经验：");
		s.topics.put(t.g("id"), t);
		return ok("发帖成功", "result", row("id", t.g("id")), "expvalue", t.g("expvalue"), "daymax", s.dayMax(u));
	}

	static Row reviewItem(State s, Row v) {
		Row u = s.user(v.g("userid"));
		Row it = pick(v, "id", "floor", "createtime", "content");
		it.put("nickname", nick(u));
		it.put("grade", u == null ? "" : String.valueOf(s.grade(u)));
		it.put("gradename", u == null ? "" : s.gradeName(u));
		it.put("headforum", u == null ? "" : u.g("headforum"));
		List<Row> rs = replies(s, v.g("id"));
		it.put("replycount", String.valueOf(rs.size()));
		return it;
	}

	static List<Row> replies(State s, String reviewid) {
		List<Row> l = new ArrayList<>();
		for (Row x : s.replies.values()) if (x.g("reviewid").equals(reviewid)) l.add(replyItem(s, x));
		return l;
	}

	static Row replyItem(State s, Row x) {
		Row it = pick(x, "id", "content", "createtime");
		it.put("nickname", nick(s.user(x.g("userid"))));
		return it;
	}

	static Map<String, Object> gettopicinfo(State s, Req r) {
		Row t = s.topics.get(r.s("topicid"));
		if (t == null) return fail("帖子不存在");
		Row u = s.user(t.g("userid"));
		boolean anon = t.g("anonymity").equals("1");
		Row topic = pick(t, "userid", "createtime", "title", "content", "recommend", "photo");
		topic.put("nickname", author(s, t));
		topic.put("grade", u == null ? "" : String.valueOf(s.grade(u)));
		topic.put("gradename", u == null ? "" : s.gradeName(u));
		topic.put("headforum", u == null || anon ? "" : u.g("headforum"));
		if (anon) topic.put("userid", "");
		List<Map<String, Object>> reviews = new ArrayList<>();
		for (Row v : s.reviews.values()) {
			if (!v.g("topicid").equals(t.g("id"))) continue;
			Map<String, Object> it = new java.util.LinkedHashMap<>(reviewItem(s, v));
			List<Row> rs = replies(s, v.g("id"));
			it.put("replylist", rs.subList(0, Math.min(2, rs.size())));
			reviews.add(it);
		}
		Map<String, Object> reply = ok("获取成功", "topic", topic, "whlist", s.whlists.getOrDefault(t.g("id"), List.of()));
		reply.put("reviewlist", page(reviews, r, reply));
		return reply;
	}

	static Map<String, Object> reviewadd(State s, Req r) {
		Row u = s.user(r.s("userid"));
		Row t = s.topics.get(r.s("topicid"));
		if (u == null) return fail("请先登录");
		if (t == null) return fail("帖子不存在");
		if (r.s("content").isEmpty()) return fail("评论内容不能为空");
		int floor = 1;
		for (Row v : s.reviews.values()) if (v.g("topicid").equals(t.g("id"))) floor++;
		Row v = row("id", s.id(), "topicid", t.g("id"), "userid", u.g("userid"), "content", r.s("content"), "floor", String.valueOf(floor),
				"createtime", State.now());
		s.reviews.put(v.g("id"), v);
		t.put("lasttime", State.now());
		int gain = s.addExp(u, "review");
		Map<String, Object> item = new java.util.LinkedHashMap<>(reviewItem(s, v));
		item.put("replylist", List.of());
		return ok("评论成功，经验+" + gain, "daymax", s.dayMax(u), "result", item);
	}

	static Map<String, Object> getreplylist(State s, Req r) {
		if (!s.reviews.containsKey(r.s("reviewid"))) return fail("评论不存在");
		Map<String, Object> reply = ok("获取成功");
		reply.put("result", page(replies(s, r.s("reviewid")), r, reply));
		return reply;
	}

	static Map<String, Object> replyadd(State s, Req r) {
		Row u = s.user(r.s("userid"));
		Row v = s.reviews.get(r.s("reviewid"));
		// 回复一条回复：记在它所属的评论下
		Row to = s.replies.get(r.s("reviewid"));
		if (v == null && to != null) v = s.reviews.get(to.g("reviewid"));
		if (u == null) return fail("请先登录");
		if (v == null) return fail("评论不存在");
		if (r.s("content").isEmpty()) return fail("回复内容不能为空");
		Row x = row("id", s.id(), "reviewid", v.g("id"), "userid", u.g("userid"), "content", r.s("content"), "createtime", State.now());
		s.replies.put(x.g("id"), x);
		Row t = s.topics.get(v.g("topicid"));
		if (t != null) t.put("lasttime", State.now());
		int gain = s.addExp(u, "reply");
		return ok("回复成功，经验+" + gain, "daymax", s.dayMax(u), "result", replyItem(s, x));
	}

	// ---------- 活动 ----------

	static int enrolled(State s, String eventid) {
		int n = 0;
		for (Row e : s.enrolls) if (e.g("contentid").equals(eventid)) n++;
		return n;
	}

	static Map<String, Object> getactivitylist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Row e : s.events.values()) {
			if (r.s("forumid").length() > 0 && !e.g("forumid").equals(r.s("forumid"))) continue;
			if (r.s("contentid").length() > 0 && !e.g("id").equals(r.s("contentid"))) continue;
			Row it = pick(e, "id", "name", "status", "address", "relativepath", "photo", "createtime", "fee");
			it.put("enrollcount", String.valueOf(enrolled(s, e.g("id"))));
			l.add(it);
		}
		Map<String, Object> reply = ok("获取成功");
		reply.put("result", page(l, r, reply));
		return reply;
	}

	static Map<String, Object> getenrolllist(State s, Req r) {
		if (!s.events.containsKey(r.s("contentid"))) return fail("活动不存在");
		List<Row> l = new ArrayList<>();
		boolean mine = false;
		for (Row e : s.enrolls) {
			if (!e.g("contentid").equals(r.s("contentid"))) continue;
			Row u = s.user(e.g("userid"));
			l.add(row("username", u == null ? "" : (u.g("username").isEmpty() ? nick(u) : u.g("username"))));
			mine |= e.g("userid").equals(r.s("userid"));
		}
		Map<String, Object> reply = ok("获取成功", "isenroll", mine ? "1" : "0");
		reply.put("result", page(l, r, reply));
		return reply;
	}

	// ---------- 好友 ----------

	static Map<String, Object> friendadd(State s, Req r) {
		Row u = s.user(r.s("userid")), f = s.user(r.s("friendid"));
		if (u == null) return fail("请先登录");
		if (f == null) return fail("用户不存在");
		if (u == f) return fail("自己不能添加自己");
		if (s.isFriend(u.g("userid"), f.g("userid"))) return fail("你们已经是好友了");
		for (Row q : s.friendReqs) {
			if (!q.g("status").equals("1")) continue;
			if (q.g("userid").equals(u.g("userid")) && q.g("friendid").equals(f.g("userid"))) return fail("已发送过好友请求，请等待验证");
			if (q.g("userid").equals(f.g("userid")) && q.g("friendid").equals(u.g("userid"))) {
				q.put("status", "2");
				return ok("已添加为好友");
			}
		}
		s.friendReqs.add(row("id", s.id(), "userid", u.g("userid"), "friendid", f.g("userid"), "nickname", r.s("nickname"), "status", "1",
				"createtime", State.now()));
		return ok("好友请求已发送");
	}

	static Row friendItem(State s, String owner, Row f) {
		Row n = s.notes.get(owner + ":" + f.g("userid"));
		String remark = n == null ? "" : n.g("remark");
		return row("friendId", f.g("userid"), "nickname", remark.isEmpty() ? nick(f) : remark, "headforum", f.g("headforum"));
	}

	static Map<String, Object> acceptfriend(State s, Req r) {
		for (Row q : s.friendReqs) {
			if (q.g("status").equals("1") && q.g("userid").equals(r.s("friendid")) && q.g("friendid").equals(r.s("userid"))) {
				q.put("status", "2");
				return ok("已接受好友请求", "result", friendItem(s, r.s("userid"), s.user(r.s("friendid"))));
			}
		}
		return fail("没有这条好友请求");
	}

	static Map<String, Object> getfriendlist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		String me = r.s("userid");
		for (Row q : s.friendReqs) {
			if (!q.g("status").equals("2")) continue;
			String other = q.g("userid").equals(me) ? q.g("friendid") : q.g("friendid").equals(me) ? q.g("userid") : null;
			Row f = other == null ? null : s.user(other);
			if (f != null) l.add(friendItem(s, me, f));
		}
		return ok("获取成功", "list", l);
	}

	/** status "3" 别人发来待接受，"2" 已是好友，"1" 我发出待验证 */
	static Map<String, Object> getnewfriendlist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		String me = r.s("userid");
		for (Row q : s.friendReqs) {
			boolean out = q.g("userid").equals(me);
			if (!out && !q.g("friendid").equals(me)) continue;
			Row f = s.user(out ? q.g("friendid") : q.g("userid"));
			if (f == null) continue;
			Row it = friendItem(s, me, f);
			it.put("status", q.g("status").equals("2") ? "2" : out ? "1" : "3");
			l.add(0, it);
		}
		return ok("获取成功", "list", l);
	}

	// ---------- 系统消息 ----------

	/** type 为分页签：1 红包（HR：简历），2 悬赏（HR：职位），3 消息 */
	static Map<String, Object> getmessagelist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Row m : s.messages.values())
			if (m.g("userid").equals(r.s("userid")) && m.g("tab").equals(r.s("type"))) l.add(0, m);
		Map<String, Object> reply = ok("获取成功");
		List<Row> items = new ArrayList<>();
		for (Row m : page(l, r, reply)) {
			items.add(pick(m, "id", "type", "status", "content", "headforum", "money", "contentid", "createtime"));
			m.put("read", "1");
		}
		reply.put("result", items);
		return reply;
	}

	/** 各分页签未读的消息数：取过列表的消息算已读 */
	static Map<String, Object> getmessageinfo(State s, Req r) {
		int[] n = new int[4];
		for (Row m : s.messages.values())
			if (m.g("userid").equals(r.s("userid")) && !m.g("read").equals("1")) n[Integer.parseInt(m.g("tab"))]++;
		return ok("获取成功", "result", row("packet", String.valueOf(n[1]), "reward", String.valueOf(n[2]), "msg", String.valueOf(n[3])));
	}

	/** 领红包：金额以服务器记下的为准，存入余额 */
	static Map<String, Object> getredbag(State s, Req r) {
		Row u = s.user(r.s("userid"));
		Row m = s.messages.get(r.s("contentid"));
		if (u == null) return fail("请先登录");
		if (m == null || !m.g("userid").equals(u.g("userid")) || !m.g("type").equals("1")) return fail("红包不存在");
		if (m.g("status").equals("2")) return fail("红包已领取");
		BigDecimal money = State.money(m.g("money"));
		m.put("status", "2");
		s.book(u, "1", money, "领取红包");
		return ok("领取成功，" + money.toPlainString() + "元已存入余额");
	}

	static Map<String, Object> confirmemploy(State s, Req r) {
		Row u = s.user(r.s("userid"));
		Row m = s.messages.get(r.s("contentid"));
		if (u == null) return fail("请先登录");
		if (m == null || !m.g("userid").equals(u.g("userid")) || !m.g("type").equals("4")) return fail("录用通知不存在");
		if (m.g("status").equals("2")) return fail("已经确认过了");
		m.put("status", "2");
		Row a = s.applications.get(m.g("contentid"));
		if (a != null) {
			a.put("status", "8");
			Row p = s.positions.get(a.g("positionid"));
			if (p != null) s.message(p.g("hrid"), "2", "2", nick(u) + "已确认入职：" + p.g("name"), "", a.g("id"), u.g("headforum"));
		}
		return ok("已确认入职");
	}

	/** 推送：推送服务不重建，消息进对方的消息列表 */
	static Map<String, Object> sendpush(State s, Req r) {
		Row u = s.user(r.s("userid")), f = s.user(r.s("friendid"));
		if (u == null) return fail("请先登录");
		if (f == null) return fail("用户不存在");
		if (r.s("content").isEmpty()) return fail("内容不能为空");
		// A push service would show a notification on the device bound through gexinadd's
		// clientid. Here the text only becomes a tab-3 message row for the friend. It appears the
		// next time that user calls getmessagelist, and counts as unread in getmessageinfo until
		// then.
		s.message(f.g("userid"), "3", "2", r.s("content"), "", u.g("userid"), u.g("headforum"));
		return ok("请求已发送");
	}
}
