// 后端替身的一部分：简历（意向、工作单位与经历、学校与教育经历、证书、语言、项目、自我评价）。
// 各类条目共用一个按种类存放的列表；同一接口被两个界面以不同字段调用时，应答同时给 result 与各自读的键。
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.fail;
import static backend.State.ok;
import static backend.State.row;

class Resumes {

	/** 条目种类、必填字段、编辑界面读的键、计数标题的量词 */
	static final String[][] KINDS = {
			{"intention", "area,industry,category", "intentions", "个求职意向"},
			{"office", "starttime", "offices", "段工作经历"},
			{"education", "starttime", "educations", "段教育经历"},
			{"certificate", "name", "certificates", "个证书"},
			{"language", "name,type", "", "种语言"},
			{"project", "name", "", "个项目"},
			{"officecompany", "name", "", "个工作单位"},
			{"institution", "name", "", "所学校"}};

	static final Set<String> HEADER = Set.of("acttype", "keystr", "regsource", "userid", "contentid");

	static void register(Map<String, Action> a) {
		for (String[] k : KINDS) {
			a.put(k[0] + "add", (s, r) -> save(s, r, k));
			a.put(k[0] + "edit", (s, r) -> save(s, r, k));
			a.put(k[0] + "del", Resumes::del);
		}
		a.put("getresumeinfo", Resumes::getresumeinfo);
		a.put("getintentioninfo", Resumes::getintentioninfo);
		a.put("getofficecompanylist", (s, r) -> list(s, r, "officecompany", "office", "officeid"));
		a.put("getinstitutionlist", (s, r) -> list(s, r, "institution", "education", "institutionid"));
		a.put("getprojectlist", (s, r) -> list(s, r, "project", null, null));
		a.put("getlanguagelist", (s, r) -> list(s, r, "language", null, null));
		a.put("getofficelist", (s, r) -> records(s, r, "office", "officeid"));
		a.put("geteducationlist", (s, r) -> records(s, r, "education", "institutionid"));
		a.put("getevaluationinfo", Resumes::getevaluationinfo);
		a.put("evaluationedit", Resumes::evaluationedit);
	}

	static String[] kind(String type) {
		for (String[] k : KINDS) if (k[0].equals(type)) return k;
		return null;
	}

	/** 计数标题，如 "共有2个工作单位" */
	static String title(State s, String type, String userid) {
		return "共有" + s.itemsOf(type, userid).size() + kind(type)[3];
	}

	/** 年月换成可比较的数，"至今"或读不出为 -1 */
	static int month(String t) {
		String d = t.replaceAll("\\D+", " ").trim();
		String[] p = d.split(" ");
		if (d.isEmpty() || p[0].length() != 4) return -1;
		return Integer.parseInt(p[0]) * 100 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
	}

	/** 新增（contentid 为空）或修改一条，字段照请求存下 */
	static Map<String, Object> save(State s, Req r, String[] k) {
		String type = k[0];
		String uid = r.s("userid");
		if (s.user(uid) == null) return fail("用户不存在");
		Row item;
		if (r.s("contentid").length() > 0) {
			item = null;
			for (Row x : s.itemsOf(type, uid)) if (x.g("id").equals(r.s("contentid"))) item = x;
			if (item == null) return fail("条目不存在");
		} else {
			item = row("id", s.id(), "userid", uid, "createtime", State.now());
		}
		Row next = new Row();
		next.putAll(item);
		for (Map.Entry<String, String> e : r.f.entrySet()) if (!HEADER.contains(e.getKey())) next.put(e.getKey(), r.s(e.getKey()));
		if (type.equals("office") || type.equals("project")) {
			String pos = r.s("position").isEmpty() ? r.s("postionname") : r.s("position");
			if (pos.length() > 0) {
				next.put("position", pos);
				next.put("postionname", pos);
				next.put("postion", pos);
			}
		}
		String parentKey = type.equals("office") ? "officeid" : type.equals("education") ? "institutionid" : null;
		if (parentKey != null && next.g(parentKey).length() > 0) {
			Row parent = null;
			for (Row x : s.itemsOf(type.equals("office") ? "officecompany" : "institution", uid)) if (x.g("id").equals(next.g(parentKey))) parent = x;
			if (parent == null) return fail(type.equals("office") ? "工作单位不存在" : "学校不存在");
			next.put("name", parent.g("name"));
		}
		if (parentKey != null && next.g("name").isEmpty()) return fail(type.equals("office") ? "公司名称不能为空" : "学校名称不能为空");
		for (String need : k[1].split(",")) if (next.g(need).isEmpty()) return fail("请填写完整的信息");
		int start = month(next.g("starttime")), end = month(next.g("endtime"));
		if (start > 0 && end > 0 && start > end) return fail("开始时间不能晚于结束时间");
		item.clear();
		item.putAll(next);
		if (!s.items(type).contains(item)) s.items(type).add(0, item);
		boolean edit = r.s("contentid").length() > 0;
		Map<String, Object> reply = ok(edit ? "编辑成功" : "添加成功", "result", item, "title",
				parentKey != null && item.g(parentKey).length() > 0 ? "共有" + records(s, uid, type, parentKey, item.g(parentKey)).size() + k[3] : title(s, type, uid));
		if (!k[2].isEmpty()) reply.put(k[2], item);
		return reply;
	}

	/** 删除本人的条目（contentid 为逗号分隔的编号，不论种类）；删单位或学校时其下的经历一并删除 */
	static Map<String, Object> del(State s, Req r) {
		String uid = r.s("userid");
		String type = null;
		for (String id : r.s("contentid").split(",")) {
			for (Map.Entry<String, List<Row>> e : s.items.entrySet()) {
				for (Row x : new ArrayList<>(e.getValue())) {
					if (!x.g("id").equals(id.trim()) || !x.g("userid").equals(uid)) continue;
					e.getValue().remove(x);
					type = e.getKey();
					if (type.equals("officecompany")) s.items("office").removeIf(o -> o.g("officeid").equals(x.g("id")));
					if (type.equals("institution")) s.items("education").removeIf(o -> o.g("institutionid").equals(x.g("id")));
				}
			}
		}
		if (type == null) return fail("删除失败，条目不存在");
		return ok("删除成功", "title", title(s, type, uid));
	}

	static List<Row> records(State s, String uid, String type, String parentKey, String parentId) {
		List<Row> l = new ArrayList<>();
		for (Row x : s.itemsOf(type, uid)) if (x.g(parentKey).equals(parentId)) l.add(x);
		return l;
	}

	/** 单位、学校、项目、语言列表；单位与学校带上其下经历的起止时间 */
	static Map<String, Object> list(State s, Req r, String type, String childType, String parentKey) {
		String uid = r.s("userid");
		if (s.user(uid) == null) return fail("用户不存在");
		List<Row> l = new ArrayList<>();
		for (Row x : s.itemsOf(type, uid)) {
			Row it = new Row();
			it.putAll(x);
			if (childType != null) {
				for (Row c : records(s, uid, childType, parentKey, x.g("id"))) {
					if (it.g("starttime").isEmpty() || month(c.g("starttime")) < month(it.g("starttime"))) it.put("starttime", c.g("starttime"));
					if (it.g("endtime").isEmpty() || month(c.g("endtime")) > month(it.g("endtime")) || month(c.g("endtime")) < 0) it.put("endtime", c.g("endtime"));
					it.set("education", c.g("education"));
				}
			}
			l.add(it);
		}
		return ok("获取成功", "title", title(s, type, uid), "result", l);
	}

	/** 某单位下的工作经历，或某学校下的教育经历 */
	static Map<String, Object> records(State s, Req r, String type, String parentKey) {
		List<Row> l = records(s, r.s("userid"), type, parentKey, r.s(parentKey));
		return ok("获取成功", "title", "共有" + l.size() + kind(type)[3], "result", l);
	}

	static Map<String, Object> getintentioninfo(State s, Req r) {
		List<Row> l = s.itemsOf("intention", r.s("userid"));
		return ok("获取成功", "result", l.isEmpty() ? new Row() : l.get(0));
	}

	static Map<String, Object> getevaluationinfo(State s, Req r) {
		Row e = s.evaluations.get(r.s("userid"));
		return ok("获取成功", "result", e == null ? new Row() : e);
	}

	static Map<String, Object> evaluationedit(State s, Req r) {
		if (s.user(r.s("userid")) == null) return fail("用户不存在");
		if (!r.f.containsKey("evaluation") && !r.f.containsKey("extrainfo")) return fail("内容不能为空");
		Row e = s.evaluations.computeIfAbsent(r.s("userid"), k -> row("evaluation", "", "extrainfo", ""));
		if (r.f.containsKey("evaluation")) e.put("evaluation", r.s("evaluation"));
		if (r.f.containsKey("extrainfo")) e.put("extrainfo", r.s("extrainfo"));
		return ok("保存成功");
	}

	/** 完整简历；positionid 可为投递编号或职位编号，用来找出这份投递的状态与备注 */
	static Map<String, Object> getresumeinfo(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("简历不存在");
		Row a = s.applications.get(r.s("positionid"));
		if (a == null || !a.g("userid").equals(u.g("userid"))) {
			a = null;
			for (Row x : s.applications.values()) if (x.g("positionid").equals(r.s("positionid")) && x.g("userid").equals(u.g("userid"))) a = x;
		}
		Row user = s.userInfo(u, "");
		user.put("status", a == null ? "0" : a.g("status"));
		List<Row> remarks = new ArrayList<>();
		if (a != null) for (Row x : s.remarks.getOrDefault(a.g("id"), List.of())) remarks.add(row("remark", x.g("remark"), "createtime", x.g("createtime")));
		return ok("获取成功", "user", user, "intentions", s.itemsOf("intention", u.g("userid")), "offices", s.itemsOf("office", u.g("userid")),
				"educations", s.itemsOf("education", u.g("userid")), "certificates", s.itemsOf("certificate", u.g("userid")), "remarks", remarks);
	}
}
