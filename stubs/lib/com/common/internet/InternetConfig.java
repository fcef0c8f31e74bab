// 替代外部 HTTP 库 com.common.internet 的请求配置（原库不可得，此为自写的替身）。
package com.common.internet;

public class InternetConfig {

	/** 连接与读取的超时，毫秒 */
	private int timeout = 20000;

	public InternetConfig() {
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	int getTimeout() {
		return timeout;
	}
}
