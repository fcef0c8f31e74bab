/*
 * Handles two independent parts of the same intent: a clientid extra and a payload extra. Either
 * or both may be present, and each is processed without depending on the other.
 */
package com.obvoro.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.StartActivity;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

/**
 * 推送消息的接收者（清单中注册）：推送服务交来的客户端标识（clientid）登记到服务器（gexinadd）；
 * 交来的透传消息（payload，JSON：type、title、content）进入推送模式并发出通知。
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.obvoro.action.PUSH";

	@Override
	public void onReceive(Context context, Intent intent) {
		String clientid = intent.getStringExtra("clientid");
		String userid = JobsAppliaction.getInstance().getSaveUtil().getUserId();
		// 登录后才能把客户端标识登记到用户
		if (clientid != null && userid.length() > 0) {
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("userid", userid);
			parmas.put("clientid", clientid);
			JobsAppliaction.getInstance().getHttpUtil().gexinadd(parmas, new AjaxCallBack() {

				@Override
				public void callBack(ResponseEntity response) {
				}

				@Override
				public boolean stop() {
					return false;
				}
			});
		}
		byte[] payload = intent.getByteArrayExtra("payload");
		if (payload != null) {
			// The payload bytes are decoded with the platform's default charset before the JSON is
			// parsed.
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(new String(payload));
			// An empty result does nothing: no push mode and no notification.
			if (data.size() > 0) {
				// 之后打开应用时直接进入消息
				StartActivity.onPushListener.onSuccess();
				new CustomNotification(context).notifyMsg(context, data);
			}
		}
	}
}
