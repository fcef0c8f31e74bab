package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 后台替身自己的规则：验证码、分页、收藏切换、余额、上传 */
public class BackendTest {

	private Backend backend;
	private String base;

	@Before
	public void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		backend = new Backend();
		backend.start(port);
		base = "http://127.0.0.1:" + port;
	}

	@After
	public void stop() {
		backend.stop();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> post(String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/cms/v2.zp").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		return (Map<String, Object>) Json.parse(read(c.getInputStream()));
	}

	private static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	private static String result(Map<String, Object> reply, String key) {
		return ((Map<String, String>) reply.get("result")).get(key);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> list(Map<String, Object> reply) {
		return (List<Map<String, String>>) reply.get("result");
	}

	/** 取验证码：服务器把它打印在控制台 */
	private String smsCode(String mobile) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			assertEquals("200", post("acttype", "getsmscode", "mobile", mobile).get("code"));
		} finally {
			System.setOut(old);
		}
		String line = out.toString("UTF-8").trim();
		assertTrue(line, line.startsWith("短信验证码 " + mobile + ": "));
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	private String register(String mobile, String regtype) throws Exception {
		Map<String, Object> r = post("acttype", "useradd", "regtype", regtype, "mobile", mobile, "password", "pw", "smscode", smsCode(mobile));
		assertEquals(r.toString(), "200", r.get("code"));
		return result(r, "userid");
	}

	/** 注册一个公司 HR，审核通过并发布 n 个职位，回 HR 的 userid */
	private String hrWithPositions(int n) throws Exception {
		String hr = register("13900000001", "2");
		String company = (String) post("acttype", "companyedit", "userid", hr, "companyid", "", "name", "星辰科技", "area", "广东,深圳,南山",
				"address", "科技园", "scale", "50-100人", "property", "民营", "industry", "互联网/IT", "welfare", "五险一金").get("companyid");
		for (int i = 0; i < n; i++) {
			Map<String, Object> r = post("acttype", "postionadd", "userid", hr, "companyid", company, "name", URLEncoder.encode(i == 0 ? "销售代表" : "Android开发" + i, "UTF-8"),
					"type", "1", "subtypeid", "12", "salary", "5000-8000", "describe", URLEncoder.encode("负责开发", "UTF-8"), "area", "深圳",
					"welfare", "五险一金", "tasktype", "全职", "draft", "2", "postionid", "", "hrid", hr, "bounty", "0");
			assertEquals(r.toString(), "200", r.get("code"));
		}
		return hr;
	}

	@Test
	public void registerNeedsTheSmsCodeAndLoginNeedsThePassword() throws Exception {
		String code = smsCode("13800000001");
		Map<String, Object> wrong = post("acttype", "useradd", "regtype", "1", "mobile", "13800000001", "password", "pw",
				"smscode", code.equals("000000") ? "111111" : "000000");
		assertNotEquals("200", wrong.get("code"));
		Map<String, Object> ok = post("acttype", "useradd", "regtype", "1", "mobile", "13800000001", "password", "pw", "smscode", code);
		assertEquals("200", ok.get("code"));
		assertNotEquals("200", post("acttype", "userlogin", "regtype", "1", "mobile", "13800000001", "password", "bad").get("code"));
		Map<String, Object> login = post("acttype", "userlogin", "regtype", "1", "mobile", "13800000001", "password", "pw");
		assertEquals(result(ok, "userid"), result(login, "userid"));
	}

	@Test
	public void positionListPagesAndSearches() throws Exception {
		hrWithPositions(3);
		String me = register("13800000002", "1");
		Map<String, Object> p1 = post("acttype", "getpostionlist", "userid", me, "filter", "1", "startpage", "1", "pagecount", "2", "searchkey", "");
		Map<String, Object> p2 = post("acttype", "getpostionlist", "userid", me, "filter", "1", "startpage", "2", "pagecount", "2", "searchkey", "");
		assertEquals("3", p1.get("totalcount"));
		assertEquals(2, list(p1).size());
		assertEquals(1, list(p2).size());
		Map<String, Object> found = post("acttype", "getpostionlist", "userid", me, "filter", "1", "startpage", "1", "pagecount", "20", "searchkey", "销售");
		assertEquals("1", found.get("totalcount"));
		assertEquals("销售代表", list(found).get(0).get("name"));
	}

	@Test
	public void favoriteToggles() throws Exception {
		hrWithPositions(1);
		String me = register("13800000003", "1");
		String id = list(post("acttype", "getpostionlist", "userid", me, "filter", "1", "startpage", "1", "pagecount", "20", "searchkey", "")).get(0).get("id");
		String[] expected = {"1", "0"};
		for (String flag : expected) {
			assertEquals("200", post("acttype", "favoriteadd", "userid", me, "contentid", id, "type", "1").get("code"));
			@SuppressWarnings("unchecked")
			Map<String, String> user = (Map<String, String>) post("acttype", "getpostioninfo", "userid", me, "postionid", id).get("user");
			assertEquals(flag, user.get("isfavorite"));
		}
	}

	@Test
	public void moneyStaysWithinTheBalance() throws Exception {
		String me = register("13800000004", "1");
		String[] cash = {"acttype", "cashoutrequest", "userid", me, "type", "2", "amount", "5", "username", "王", "alipayno", "13800000004"};
		assertNotEquals("200", post(cash).get("code"));
		assertEquals("200", post("acttype", "payrequest", "userid", me, "type", "3", "amount", "100", "title", "", "paysource", "").get("code"));
		assertEquals("0.00", result(post("acttype", "getuserinfo", "userid", me, "loginid", me), "balance"));
		String packet = list(post("acttype", "getmessagelist", "userid", me, "type", "1", "startpage", "1", "pagecount", "20")).get(0).get("id");
		assertEquals("200", post("acttype", "getredbag", "userid", me, "contentid", packet, "money", "999").get("code"));
		assertEquals("5.00", result(post("acttype", "getuserinfo", "userid", me, "loginid", me), "balance"));
		assertEquals("200", post(cash).get("code"));
		assertNotEquals("200", post(cash).get("code"));
	}

	@Test
	public void uploadIsKeptAndServed() throws Exception {
		String me = register("13800000005", "1");
		String boundary = "b0undary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] fields = {"acttype", "upfilelist", "userid", me, "type", "4", "topicid", ""};
		for (int i = 0; i < fields.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upFile\"; filename=\"a.jpg\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		byte[] image = {1, 2, 3, 13, 10, 45, 45, 4};
		body.write(image);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/cms/v2.zp").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream o = c.getOutputStream()) {
			body.writeTo(o);
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> reply = (Map<String, Object>) Json.parse(read(c.getInputStream()));
		String path = list(reply).get(0).get("photo");
		assertEquals(path, result(post("acttype", "getuserinfo", "userid", me, "loginid", me), "headforum"));
		try (InputStream in = new URL(base + "/cms/upfile" + path).openStream()) {
			assertEquals(new String(image, StandardCharsets.ISO_8859_1), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
		}
	}
}
