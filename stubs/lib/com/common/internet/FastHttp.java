// 替代外部 HTTP 库 com.common.internet 的 FastHttp（原库不可得，此为自写的替身）：
// 用 HttpURLConnection 在后台线程发 POST（表单或 multipart），再在主线程回调 AjaxCallBack。
package com.common.internet;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FastHttp {

	private static final int DEFAULT_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";

	/** 一个守护线程依次发请求（不拦住进程退出）：回调按发出的顺序到达，后发的列表刷新不会被先发的旧结果盖掉 */
	private static final ExecutorService POOL = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FastHttp");
			t.setDaemon(true);
			return t;
		}
	});

	/** 以 application/x-www-form-urlencoded（UTF-8）POST 参数 */
	public static void ajax(final String url, final HashMap<String, String> params,
			final InternetConfig config, final AjaxCallBack callBack) {
		final int timeout = config == null ? DEFAULT_TIMEOUT : config.getTimeout();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				ResponseEntity response;
				try {
					StringBuilder body = new StringBuilder();
					if (params != null) {
						for (Map.Entry<String, String> e : params.entrySet()) {
							if (body.length() > 0)
								body.append('&');
							body.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
									.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
						}
					}
					HttpURLConnection conn = open(url, timeout);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes(CHARSET));
					out.close();
					response = read(conn);
				} catch (Exception e) {
					response = new ResponseEntity(-1, "");
				}
				post(callBack, response);
			}
		});
	}

	/** 以 multipart/form-data POST 参数与文件，文件部分以 files 的键为名 */
	public static void ajaxForm(final String url, final HashMap<String, String> params,
			final HashMap<String, File> files, final AjaxCallBack callBack) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				ResponseEntity response;
				try {
					String boundary = "----FastHttp" + System.currentTimeMillis();
					HttpURLConnection conn = open(url, DEFAULT_TIMEOUT);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					if (params != null) {
						for (Map.Entry<String, String> e : params.entrySet()) {
							out.write(("--" + boundary + "\r\n"
									+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
									+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(CHARSET));
							out.write((e.getValue() == null ? "" : e.getValue()).getBytes(CHARSET));
							out.write("\r\n".getBytes(CHARSET));
						}
					}
					if (files != null) {
						for (Map.Entry<String, File> e : files.entrySet()) {
							File file = e.getValue();
							if (file == null)
								continue;
							out.write(("--" + boundary + "\r\n"
									+ "Content-Disposition: form-data; name=\"" + e.getKey()
									+ "\"; filename=\"" + file.getName() + "\"\r\n"
									+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
							InputStream in = new FileInputStream(file);
							try {
								copy(in, out);
							} finally {
								in.close();
							}
							out.write("\r\n".getBytes(CHARSET));
						}
					}
					out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
					out.close();
					response = read(conn);
				} catch (Exception e) {
					response = new ResponseEntity(-1, "");
				}
				post(callBack, response);
			}
		});
	}

	private static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/** HTTP 200 时状态 0 与正文，否则状态为 HTTP 码、正文为空 */
	private static ResponseEntity read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				return new ResponseEntity(code, "");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				copy(in, buf);
			} finally {
				in.close();
			}
			return new ResponseEntity(0, buf.toString(CHARSET));
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
	}

	/** 回到主线程回调 */
	private static void post(final AjaxCallBack callBack, final ResponseEntity response) {
		if (callBack == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!callBack.stop())
					callBack.callBack(response);
			}
		});
	}
}
