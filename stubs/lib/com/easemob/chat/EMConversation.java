// 代替环信聊天 SDK（com.easemob.chat）的 EMConversation：与一个对方账号的会话，由 EMChatManager 替身保存在内存里。
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadCount = 0;

	EMConversation(String username) {
		this.username = username;
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread)
			unreadCount++;
	}

	/** 对方账号 */
	public String getUserName() {
		return username;
	}

	/** 全部消息，按发送先后 */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	/** 最后一条消息，没有时为 null */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadCount;
	}

	public synchronized void resetUnreadMsgCount() {
		unreadCount = 0;
	}
}
