// 替代外部 HTTP 库 com.common.internet 的回调接口（原库不可得，此为自写的替身）。
package com.common.internet;

public interface AjaxCallBack {
	/** 请求结束后在主线程回调：成功时 status 为 0 */
	void callBack(ResponseEntity response);

	/** 返回 true 时不再回调 */
	boolean stop();
}
