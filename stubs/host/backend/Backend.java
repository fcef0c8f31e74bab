// 代替应用的后台服务器（原服务不可得）：一个小 HTTP 服务，监听 127.0.0.1，状态都在内存里。
// POST /cms/v2.zp 按 acttype 分派（表单、查询串、multipart 均可）；GET /cms/upfile/<路径> 给出上传的文件；
// GET /cms/update/<apkurl> 给出新版本安装包；GET /cms/help.html、/cms/about.html 给出参考数据里的页面。
// 应用里写死的主机名靠 JVM 代理设置（-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口）指到这里。
// 独立启动：java backend.Backend [端口]（默认 8089），启动后打印端口。
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

	private final Map<String, Action> actions = new HashMap<>();
	/**
	 * All actions and file requests lock this single in-memory State, so requests run one at a
	 * time. Accounts, uploads and messages are lost when the process stops, unlike on a backend
	 * that keeps them in storage.
	 */
	private final State state = new State();
	private HttpServer server;

	public Backend() {
		Accounts.register(actions);
		Positions.register(actions);
		Resumes.register(actions);
		Community.register(actions);
		Wallet.register(actions);
	}

	/** 在 127.0.0.1 的 port 上启动（0 为任选空闲端口），回实际端口 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	/** 发给该手机号、尚未用掉的验证码（用户在手机上读到的短信） */
	public String smsCode(String mobile) {
		synchronized (state) {
			return state.smscodes.get(mobile);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("后台已启动，端口 " + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/cms/v2.zp")) {
				Req r = read(ex);
				Action a = actions.get(r.s("acttype"));
				Map<String, Object> reply;
				synchronized (state) {
					reply = a == null ? State.fail("未知的接口：" + r.s("acttype")) : a.run(state, r);
				}
				send(ex, 200, "application/json;charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = null;
			String type = "text/html;charset=UTF-8";
			String sub = path.startsWith("/cms") ? path.substring(4) : path;
			synchronized (state) {
				if (sub.startsWith("/upfile/")) body = state.uploads.get(sub.substring(7));
				if (body != null) type = sub.endsWith(".png") ? "image/png" : "image/jpeg";
				Map<String, Object> up = state.map("update");
				if (body == null && sub.equals("/update" + up.get("apkurl"))) {
					// The package served here is the "content" text from the reference data,
					// encoded as UTF-8, rather than a real APK binary. An installer given these
					// bytes will not find a valid Android package.
					body = ((String) up.get("content")).getBytes(StandardCharsets.UTF_8);
					type = "application/vnd.android.package-archive";
				}
				String page = body == null ? state.page(sub) : null;
				if (page != null) body = page.getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) send(ex, 404, "text/plain;charset=UTF-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, type, body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** 查询串与请求体里的字段；multipart 的文件部分放进 file */
	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			body = b.toByteArray();
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		else form(r, new String(body, StandardCharsets.UTF_8));
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0) continue;
			r.f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // 分隔行前的 \r\n
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (file != null) {
				r.file = content;
				r.fileName = file;
			} else if (name != null) {
				r.f.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = head.indexOf('"', i) + 1;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
