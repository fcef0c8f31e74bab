// 后端替身的一部分：注册登录、资料、上传、位置、版本检查、参考列表、公司资料与子账号。
package backend;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.State.fail;
import static backend.State.ok;
import static backend.State.pick;
import static backend.State.row;
import static backend.State.str;

class Accounts {

	static void register(Map<String, Action> a) {
		a.put("getsmscode", Accounts::getsmscode);
		a.put("checkphone", Accounts::checkphone);
		a.put("passwordedit", Accounts::passwordedit);
		a.put("useradd", Accounts::useradd);
		a.put("userlogin", Accounts::userlogin);
		a.put("getuserinfo", Accounts::getuserinfo);
		a.put("useredit", Accounts::useredit);
		a.put("userpower", Accounts::userpower);
		a.put("upfilelist", Accounts::upfilelist);
		a.put("updatelocation", Accounts::updatelocation);
		a.put("checkupdate", Accounts::checkupdate);
		a.put("gexinadd", Accounts::gexinadd);
		a.put("companyedit", Accounts::companyedit);
		a.put("getcompanyinfo", Accounts::getcompanyinfo);
		a.put("getaccountlist", Accounts::getaccountlist);
		a.put("accountadd", Accounts::accountadd);
		a.put("accountedit", Accounts::accountedit);
		a.put("accountdel", Accounts::accountdel);
		a.put("quitrequest", Accounts::quitrequest);
		String[][] lists = {{"getindustrylist", "industries"}, {"getwelfarelist", "welfare"}, {"getsalarylist", "salaries"},
				{"getprofessionlist", "professions"}, {"getbountylist", "bounties"}};
		for (String[] l : lists) a.put(l[0], (s, r) -> names(s, l[1]));
		a.put("gettypecategorylist", Accounts::gettypecategorylist);
		a.put("gettypelist", Accounts::gettypelist);
		a.put("gettemplatelist", Accounts::gettemplatelist);
	}

	static boolean isMobile(String m) {
		return m.matches("1[3-9]\\d{9}");
	}

	// ---------- 注册、登录、密码 ----------

	/** 生成随机验证码，记下并打印在控制台（短信网关的替身） */
	static Map<String, Object> getsmscode(State s, Req r) {
		String mobile = r.s("mobile");
		if (!isMobile(mobile)) return fail("请输入正确的手机号");
		// A real SMS gateway would send this six-digit code (zero-padded, 000000 to 999999) to the
		// phone. Here it only sits in s.smscodes and on standard output, where a test can read it
		// through Backend.smsCode. It stays there until useradd or passwordedit removes it with a
		// matching code.
		String code = String.format("%06d", new Random().nextInt(1000000));
		s.smscodes.put(mobile, code);
		System.out.println("短信验证码 " + mobile + ": " + code);
		return ok("验证码已发送");
	}

	static Map<String, Object> checkphone(State s, Req r) {
		Row u = s.userByMobile(r.s("mobile"));
		if (u == null || (r.s("regtype").length() > 0 && !u.g("regtype").equals(r.s("regtype")))) return fail("该手机号尚未注册");
		return ok("验证成功", "result", row("userid", u.g("userid")));
	}

	static Map<String, Object> passwordedit(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null || !u.g("mobile").equals(r.s("mobile"))) return fail("用户不存在");
		if (r.s("password").isEmpty()) return fail("密码不能为空");
		if (!s.smscodes.remove(u.g("mobile"), r.s("smscode"))) return fail("验证码错误"); // 核对并用掉验证码
		u.put("password", r.s("password"));
		return ok("密码修改成功", "result", s.loginResult(u));
	}

	static Map<String, Object> useradd(State s, Req r) {
		String mobile = r.s("mobile"), regtype = r.s("regtype");
		if (!isMobile(mobile)) return fail("请输入正确的手机号");
		if (r.s("password").isEmpty()) return fail("密码不能为空");
		if (!regtype.equals("1") && !regtype.equals("2")) return fail("请选择注册类型");
		if (s.userByMobile(mobile) != null) return fail("该手机号已注册");
		if (!s.smscodes.remove(mobile, r.s("smscode"))) return fail("验证码错误");
		Row u = row("userid", s.id(), "mobile", mobile, "password", r.s("password"), "regtype", regtype,
				"type", regtype.equals("2") ? "3" : "1", "status", regtype.equals("2") ? "3" : "1", "companyid", "",
				"nickname", "用户" + mobile.substring(7), "deviceid", r.s("deviceid"), "balance", "0.00", "amount", "0.00",
				"exp", "0", "createtime", State.now());
		s.users.put(u.g("userid"), u);
		for (Map<String, Object> w : s.list("welcome"))
			if (str(w.get("regtype")).equals(regtype))
				s.message(u.g("userid"), str(w.get("tab")), str(w.get("type")), str(w.get("content")), str(w.get("money")), "", "");
		return ok("注册成功", "result", s.loginResult(u));
	}

	static Map<String, Object> userlogin(State s, Req r) {
		Row u = s.userByMobile(r.s("mobile"));
		if (u == null) return fail("该手机号尚未注册");
		if (!u.g("password").equals(r.s("password"))) return fail("密码错误");
		if (r.s("regtype").length() > 0 && !u.g("regtype").equals(r.s("regtype")))
			return fail(u.g("regtype").equals("2") ? "该账号是企业账号，请选择企业登录" : "该账号是个人账号，请选择个人登录");
		return ok("登录成功", "result", s.loginResult(u));
	}

	// ---------- 资料 ----------

	static Map<String, Object> getuserinfo(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) u = s.userByMobile(r.s("mobile"));
		if (u == null) return fail("用户不存在");
		return ok("获取成功", "result", s.userInfo(u, r.s("loginid")));
	}

	static final String[] PROFILE = {"nickname", "sex", "signature", "username", "height", "weight", "nativeplace", "marriage", "nation",
			"usephone", "birthday", "area", "nowstatus", "cardno", "healthy", "email"};

	/** friendid 非空时改的是对这位好友的备注与标签；否则改本人资料（空值不覆盖） */
	static Map<String, Object> useredit(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("用户不存在");
		if (r.s("friendid").length() > 0) {
			Row f = s.user(r.s("friendid"));
			if (f == null) return fail("用户不存在");
			Row n = s.note(u.g("userid"), f.g("userid"));
			n.put("remark", r.s("remark"));
			n.put("tag", r.s("tag"));
			return ok("保存成功", "result", s.userInfo(f, u.g("userid")));
		}
		if (r.s("nickname").length() > 8) return fail("昵称不能超过8个字");
		if (r.s("signature").length() > 20) return fail("签名不能超过20个字");
		String mobile = r.s("mobile");
		if (mobile.length() > 0 && !mobile.equals(u.g("mobile"))) {
			if (!isMobile(mobile)) return fail("手机号格式错误");
			if (s.userByMobile(mobile) != null) return fail("该手机号已被使用");
			u.put("mobile", mobile);
		}
		for (String k : PROFILE) u.set(k, r.s(k));
		u.set("postion", r.s("position"));
		u.set("password", r.s("password"));
		return ok("保存成功", "result", s.userInfo(u, u.g("userid")));
	}

	/** 本人（userid）对查看者（loginid）开放或关闭简历、头像、联系方式 */
	static Map<String, Object> userpower(State s, Req r) {
		if (s.user(r.s("userid")) == null) return fail("用户不存在");
		Row p = s.powers.computeIfAbsent(r.s("userid") + ":" + r.s("loginid"), k -> row("resumestatus", "1", "headstatus", "1", "contactstatus", "1"));
		for (String k : new String[] {"resumestatus", "headstatus", "contactstatus"}) {
			String v = r.s(k);
			if (v.length() > 0 && !v.equals("1") && !v.equals("2")) return fail("设置失败");
			p.set(k, v);
		}
		if (p.g("resumestatus").equals("2")) {
			p.put("headstatus", "2");
			p.put("contactstatus", "2");
		}
		return ok("设置成功", "resumestatus", p.g("resumestatus"), "headstatus", p.g("headstatus"), "contactstatus", p.g("contactstatus"));
	}

	// ---------- 上传 ----------

	/** type 1 营业执照，2 头像，3 帖子图片，4 社区头像；保存文件并回它的路径 */
	static Map<String, Object> upfilelist(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("用户不存在");
		if (r.file == null || r.file.length == 0) return fail("上传失败，没有收到文件");
		String type = r.s("type");
		String dir = type.equals("1") ? "/licence/" : type.equals("2") ? "/head/" : type.equals("3") ? "/topic/" : type.equals("4") ? "/forum/" : null;
		if (dir == null) return fail("上传类型错误");
		String name = r.fileName.toLowerCase();
		String path = dir + s.id() + (name.endsWith(".png") ? ".png" : ".jpg");
		Row item = row("photo", path);
		switch (type) {
		case "1": {
			if (!u.g("type").equals("3")) return fail("只有企业管理员才能上传营业执照");
			Row c = s.companyOf(u);
			if (c == null) {
				c = row("id", s.id(), "userid", u.g("userid"), "name", "", "createtime", State.now());
				s.companies.put(c.g("id"), c);
				u.put("companyid", c.g("id"));
			}
			c.put("authenticationimg", path);
			// 执照已收到：尚未认证（3）的账号转为资料待完善（2）
			for (Row x : s.users.values()) if (x.g("companyid").equals(c.g("id")) && x.g("status").equals("3")) x.put("status", "2");
			item.put("companyid", c.g("id"));
			s.uploads.put(path, r.file);
			return ok("营业执照已上传，请完善公司资料", "result", List.of(item));
		}
		case "2":
			u.put("headphoto", path);
			s.uploads.put(path, r.file);
			return ok("头像上传成功", "result", List.of(item));
		case "3": {
			Row t = s.topics.get(r.s("topicid"));
			if (t == null || !t.g("userid").equals(u.g("userid"))) return fail("帖子不存在");
			String[] wh = size(r.file);
			t.put("photo", t.g("photo").isEmpty() ? path : t.g("photo") + "," + path);
			s.whlists.computeIfAbsent(t.g("id"), k -> new ArrayList<>()).add(row("width", wh[0], "height", wh[1]));
			s.uploads.put(path, r.file);
			return ok("图片上传成功", "result", List.of(item), "expvalue", t.g("expvalue"), "daymax", s.dayMax(u));
		}
		default:
			u.put("headforum", path);
			s.uploads.put(path, r.file);
			return ok("头像上传成功", "result", List.of(item));
		}
	}

	/** 图片宽高，读不出为空 */
	static String[] size(byte[] img) {
		try {
			java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(new ByteArrayInputStream(img));
			if (b != null) return new String[] {String.valueOf(b.getWidth()), String.valueOf(b.getHeight())};
		} catch (Throwable e) {
			// 读不出的图片不给尺寸
		}
		return new String[] {"", ""};
	}

	// ---------- 位置、版本、推送 ----------

	static Map<String, Object> updatelocation(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("用户不存在");
		u.set("longitude", r.s("longitude"));
		u.set("latitude", r.s("latitude"));
		u.set("location", r.s("area"));
		Row c = s.companyOf(u);
		if (c != null && u.g("type").equals("3") && c.g("longitude").isEmpty()) {
			c.set("longitude", r.s("longitude"));
			c.set("latitude", r.s("latitude"));
		}
		return ok("位置已更新");
	}

	static Map<String, Object> checkupdate(State s, Req r) {
		// A real update service would report whatever version it currently ships. Here the version
		// comes from the fixed "update" reference data held in State, so every call gives the same
		// reply. Backend serves the package under /cms/update/ followed by the apkurl returned
		// here.
		Map<String, Object> up = s.map("update");
		return ok("获取成功", "result", row("vercode", str(up.get("vercode")), "vername", str(up.get("vername")), "apkurl", str(up.get("apkurl"))));
	}

	static Map<String, Object> gexinadd(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("用户不存在");
		u.set("clientid", r.s("clientid"));
		return ok("推送已绑定");
	}

	// ---------- 参考列表 ----------

	static Map<String, Object> names(State s, String key) {
		List<Row> l = new ArrayList<>();
		for (Map<String, Object> x : s.list(key)) l.add(row("name", str(x.get("name"))));
		return ok("获取成功", "result", l);
	}

	static Map<String, Object> gettypecategorylist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Map<String, Object> c : s.list("categories")) l.add(row("id", str(c.get("id")), "name", str(c.get("name"))));
		return ok("获取成功", "result", l);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> gettypelist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Map<String, Object> c : s.list("categories"))
			if (str(c.get("id")).equals(r.s("typeid")))
				for (Map<String, Object> t : (List<Map<String, Object>>) c.get("types"))
					l.add(row("id", str(t.get("id")), "name", str(t.get("name")), "typeId", str(c.get("id"))));
		return ok("获取成功", "result", l);
	}

	/** 该分类的模板；子分类为空的模板适用于整个大类 */
	static Map<String, Object> gettemplatelist(State s, Req r) {
		List<Row> l = new ArrayList<>();
		for (Map<String, Object> t : s.list("templates")) {
			String sub = str(t.get("subtypeid"));
			if (str(t.get("typeid")).equals(r.s("typeid")) && (sub.isEmpty() || sub.equals(r.s("subtypeid"))))
				l.add(row("name", str(t.get("name")), "content", str(t.get("content"))));
		}
		return ok("获取成功", "result", l);
	}

	/** 分类编号换名称（多个编号以逗号分隔） */
	@SuppressWarnings("unchecked")
	static String typeName(State s, String typeid, String subtypeids) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> c : s.list("categories")) {
			if (!str(c.get("id")).equals(typeid)) continue;
			for (String sub : subtypeids.split(","))
				for (Map<String, Object> t : (List<Map<String, Object>>) c.get("types"))
					if (str(t.get("id")).equals(sub)) b.append(b.length() > 0 ? "," : "").append(str(t.get("name")));
			if (b.length() == 0) b.append(str(c.get("name")));
		}
		return b.toString();
	}

	// ---------- 公司 ----------

	/** 保存公司资料；已有营业执照且资料齐全时即审核通过（替身没有审核人员），否则待审核 */
	static Map<String, Object> companyedit(State s, Req r) {
		Row u = s.user(r.s("userid"));
		Row c = s.companies.get(r.s("companyid"));
		if (c == null) c = s.companyOf(u);
		if (u == null) return fail("用户不存在");
		if (u.g("type").equals("2")) return fail("只有管理员才能操作");
		if (c == null) {
			if (!u.g("type").equals("3")) return fail("只有企业账号才能填写公司资料");
			c = row("id", s.id(), "userid", u.g("userid"), "createtime", State.now());
			s.companies.put(c.g("id"), c);
			u.put("companyid", c.g("id"));
		}
		if (!c.g("userid").equals(u.g("userid"))) return fail("只有管理员才能操作");
		String[] keys = {"name", "area", "address", "scale", "property", "industry", "welfare"};
		for (String k : keys) if (r.s(k).isEmpty()) return fail("请填写完整的公司资料");
		for (String k : keys) c.put(k, r.s(k));
		u.put("area", r.s("area"));
		String status = c.g("authenticationimg").isEmpty() ? "5" : "1";
		for (Row x : s.users.values()) if (x.g("companyid").equals(c.g("id"))) x.put("status", status);
		return ok(status.equals("1") ? "公司资料已保存，审核通过" : "公司资料已提交，请上传营业执照", "companyid", c.g("id"));
	}

	static Map<String, Object> getcompanyinfo(State s, Req r) {
		Row c = s.companies.get(r.s("companyid"));
		if (c == null) return fail("公司不存在");
		Row hr = s.user(c.g("userid"));
		Row user = row("isfollow", s.follows.contains(r.s("userid") + ":" + c.g("id")) ? "1" : "0", "userid", c.g("userid"),
				"companyname", c.g("name"), "nickname", State.nick(hr), "headforum", hr == null ? "" : hr.g("headforum"));
		Row company = pick(c, "name", "industry", "scale", "property", "area", "address", "longitude", "latitude", "notice", "introduction",
				"contact", "routes", "welfare", "serviceimg", "authenticationimg");
		List<Row> jobs = new ArrayList<>();
		for (Row p : s.positions.values())
			if (p.g("companyid").equals(c.g("id")) && !p.g("draft").equals("1")) jobs.add(pick(p, "id", "name", "salary"));
		return ok("获取成功", "user", user, "company", company, "postionlist", jobs);
	}

	// ---------- 子账号 ----------

	static Row account(Row u) {
		Row a = pick(u, "userid", "username", "area", "sex", "headphoto", "mobile", "password", "postion");
		a.put("id", u.g("userid"));
		return a;
	}

	static List<Row> accounts(State s, String companyid) {
		List<Row> l = new ArrayList<>();
		for (Row u : s.users.values()) if (u.g("type").equals("2") && u.g("companyid").equals(companyid) && companyid.length() > 0) l.add(u);
		return l;
	}

	static String selectarea(State s, String companyid) {
		StringBuilder b = new StringBuilder();
		for (Row u : accounts(s, companyid)) b.append(b.length() > 0 ? "," : "").append(u.g("area"));
		return b.toString();
	}

	static Map<String, Object> getaccountlist(State s, Req r) {
		if (!s.companies.containsKey(r.s("companyid"))) return fail("公司不存在");
		List<Row> l = new ArrayList<>();
		for (Row u : accounts(s, r.s("companyid"))) l.add(account(u));
		return ok("获取成功", "selectarea", selectarea(s, r.s("companyid")), "result", l);
	}

	static String checkAccount(Req r) {
		if (r.s("area").isEmpty()) return "请选择负责区域";
		if (!isMobile(r.s("mobile"))) return "手机号格式错误";
		if (r.s("password").isEmpty()) return "密码不能为空";
		if (r.s("position").isEmpty()) return "职位不能为空";
		return null;
	}

	static Map<String, Object> accountadd(State s, Req r) {
		Row admin = s.user(r.s("userid"));
		Row c = s.companies.get(r.s("companyid"));
		if (admin == null || c == null || !c.g("userid").equals(admin.g("userid"))) return fail("只有管理员才能添加子账号");
		String bad = checkAccount(r);
		if (bad != null) return fail(bad);
		if (s.userByMobile(r.s("mobile")) != null) return fail("该手机号已注册");
		Row u = row("userid", s.id(), "mobile", r.s("mobile"), "password", r.s("password"), "regtype", "2", "type", "2",
				"status", admin.g("status"), "companyid", c.g("id"), "area", r.s("area"), "postion", r.s("position"),
				"nickname", "用户" + r.s("mobile").substring(7), "balance", "0.00", "amount", "0.00", "exp", "0", "createtime", State.now());
		s.users.put(u.g("userid"), u);
		return ok("添加成功", "selectarea", selectarea(s, c.g("id")), "result", account(u));
	}

	static Map<String, Object> accountedit(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null || !u.g("type").equals("2") || !u.g("companyid").equals(r.s("companyid"))) return fail("子账号不存在");
		String bad = checkAccount(r);
		if (bad != null) return fail(bad);
		Row other = s.userByMobile(r.s("mobile"));
		if (other != null && other != u) return fail("该手机号已注册");
		u.put("area", r.s("area"));
		u.put("mobile", r.s("mobile"));
		u.put("password", r.s("password"));
		u.put("postion", r.s("position"));
		return ok("修改成功", "selectarea", selectarea(s, u.g("companyid")), "result", account(u));
	}

	static Map<String, Object> accountdel(State s, Req r) {
		int n = 0;
		for (String id : r.s("contentid").split(",")) {
			Row u = s.user(id.trim());
			if (u != null && u.g("type").equals("2")) {
				s.users.remove(u.g("userid"));
				n++;
			}
		}
		return n == 0 ? fail("没有可删除的子账号") : ok("删除成功");
	}

	/** 子账号离职：离开公司，账号注销 */
	static Map<String, Object> quitrequest(State s, Req r) {
		Row u = s.user(r.s("userid"));
		if (u == null) return fail("用户不存在");
		if (!u.g("type").equals("2")) return fail("只有子账号才能申请离职");
		s.users.remove(u.g("userid"));
		return ok("已离职，账号已注销");
	}
}
