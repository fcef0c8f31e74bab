// 代替环信聊天 SDK（com.easemob.chat）的 EMMessage：一条文本消息（本应用只发文本），带字符串扩展属性。
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	private String from;
	private final String to;
	private final String text;
	private final long msgTime;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(String text, String to) {
		this.text = text;
		this.to = to;
		this.msgTime = System.currentTimeMillis();
	}

	/** 发给 to 的文本消息；发送者在 EMChatManager.sendMessage 时定为当前用户 */
	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(content, to);
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}
}
