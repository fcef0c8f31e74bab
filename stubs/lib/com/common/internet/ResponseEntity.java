// 替代外部 HTTP 库 com.common.internet 的应答对象（原库不可得，此为自写的替身）。
package com.common.internet;

public class ResponseEntity {

	private final int status;
	private final String content;

	/** status：0 为成功（HTTP 200），否则为 HTTP 状态码，连接失败为 -1 */
	public ResponseEntity(int status, String content) {
		this.status = status;
		this.content = content == null ? "" : content;
	}

	public int getStatus() {
		return status;
	}

	public String getContentAsString() {
		return content;
	}
}
