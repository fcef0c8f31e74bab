// 代替环信聊天 SDK（com.easemob.chat）的 EMChatManager。聊天云不重建：这个替身把会话只存在本进程的内存里。
// login 设定当前用户；发给 X 的文本同时存入双方的会话，X 在同一进程里登录后就能看到。
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/** 当前登录的聊天账号，未登录时为 null */
	private String currentUser;
	/** 账号 -> (对方账号 -> 会话) */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 账号不在云端校验，密码不核对：登录即设定当前用户 */
	public void login(String username, String password, EMCallBack callBack) {
		synchronized (this) {
			currentUser = username;
		}
		// The callback runs at once on the caller's thread, before login returns, while the real
		// SDK logs in asynchronously and calls back from its own thread.
		if (callBack != null)
			callBack.onSuccess();
	}

	/** 会话本来就在内存里，无需加载 */
	public void loadAllConversations() {
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** 当前用户与 username 的会话，没有就新建；未登录时是一个不保存的空会话 */
	public synchronized EMConversation getConversation(String username) {
		if (currentUser == null)
			return new EMConversation(username);
		return conversationOf(currentUser, username);
	}

	/** 当前用户的全部会话（对方账号 -> 会话）；未登录时为空 */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		if (currentUser != null && conversations.containsKey(currentUser))
			all.putAll(conversations.get(currentUser));
		return all;
	}

	/** 以当前用户的身份发出：消息存入自己与对方的会话，对方的会话记一条未读 */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		boolean sent = false;
		synchronized (this) {
			if (currentUser != null && message.getTo() != null) {
				message.setFrom(currentUser);
				conversationOf(currentUser, message.getTo()).addMessage(message, false);
				if (!currentUser.equals(message.getTo()))
					conversationOf(message.getTo(), currentUser).addMessage(message, true);
				sent = true;
			}
		}
		// Likewise the callback runs synchronously here, while the real SDK sends in the
		// background.
		if (callBack != null) {
			if (sent)
				callBack.onSuccess();
			else
				callBack.onError(-1, "未登录聊天服务器");
		}
	}

	private EMConversation conversationOf(String owner, String other) {
		Hashtable<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new Hashtable<String, EMConversation>();
			conversations.put(owner, map);
		}
		EMConversation conversation = map.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			map.put(other, conversation);
		}
		return conversation;
	}
}
