// 代替环信聊天 SDK（com.easemob）的 EMCallBack：聊天操作的回调。聊天云不重建，见同目录 chat/EMChatManager。
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
