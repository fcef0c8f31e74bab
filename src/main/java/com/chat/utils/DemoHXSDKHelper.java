/*
 * Wraps EMChatManager for app-wide chat setup. onInit logs the saved user into their chat account,
 * getHXId and logout pass straight through to the manager, and the contact map is held here for
 * other code to fill and read.
 */
package com.chat.utils;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obvoro.util.SaveUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天助手：应用启动时初始化聊天，保存联系人表，给出当前的聊天账号（"zp" + userid），退出聊天登录。
 * 聊天本身由 EMChatManager 完成。
 */
public class DemoHXSDKHelper {

	private Context appContext;
	private Map<String, User> contactList;

	/**
	 * 本地存有登录信息时，用同一个聊天账号（"zp" + userid）登录聊天，与登录页一致。
	 */
	public boolean onInit(Context context) {
		appContext = context;
		SaveUtil saveUtil = new SaveUtil(appContext);
		// Login happens only when the saved login flag equals 1. It passes a null callback, so its
		// result is never observed, and onInit returns true either way.
		if (saveUtil.getLogin() == 1) {
			EMChatManager.getInstance().login("zp" + saveUtil.getUserId(), "CHAT_PASSWORD_PLACEHOLDER", null);
		}
		return true;
	}

	public Map<String, User> getContactList() {
		// The map is created on first use, so callers never receive null even before
		// setContactList runs.
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 当前登录的聊天账号，未登录时为 null
	 */
	public String getHXId() {
		return EMChatManager.getInstance().getCurrentUser();
	}

	/**
	 * 退出聊天登录；callBack 可为 null
	 */
	public void logout(EMCallBack callBack) {
		EMChatManager.getInstance().logout();
		if (callBack != null) {
			callBack.onSuccess();
		}
	}
}
