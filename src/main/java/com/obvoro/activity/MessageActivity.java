/*
 * Builds the message tab: a list header with the system-message entry and one row per chat
 * conversation, followed by forum sections from the server. onCreate wires the views and starts
 * two independent requests. getMessageInfo sets local new-message flags and then the header badge;
 * getForumList fills the adapter's list. onResume rebuilds the conversation rows and the badge
 * every time the screen returns, because chats and flags change on other screens.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.activity.ChatActivity;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.obvoro.R;
import com.obvoro.adapter.CommunityAdapter;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * 消息（底部第二个标签）：系统消息入口（有新消息时显示标示），聊天会话列表，论坛版块列表。
 * 启动参数 listType（推送）：直接打开该类的系统消息。
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 打开系统消息的请求码 */
	public static final int REQUEST_SYSTEM_MSG = 1;

	private ListView listview;
	private LinearLayout ll_msg_system, ll_conversation;
	private ImageView iv_msg_status;
	private CommunityAdapter adapter;
	/**
	 * Shared with CommunityAdapter through setList and changed in place so the adapter sees each
	 * update. After a load, index 0 is always the banner entry.
	 */
	private ArrayList<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		initData();
		getMessageInfo();
		getForumList();
		// 从推送进入：打开对应类别的系统消息
		int listType = getIntent().getIntExtra("listType", 0);
		// The default of 0 means the screen was not opened from a push.
		if (listType > 0)
			toSystemMessage(listType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到本页时（包括系统消息返回结果后）会话可能有了新消息，系统消息的标示可能已清除
		showConversations();
		updateMsgStatus();
	}

	private void initView() {
		setBottomTab(true);
		setSelectTab(1);
		setTitle("消息");
		initUtil();
		listview = (ListView) findViewById(R.id.listview);
		View header = getLayoutInflater().inflate(R.layout.layout_header_message, null);
		ll_msg_system = (LinearLayout) header.findViewById(R.id.ll_msg_system);
		iv_msg_status = (ImageView) header.findViewById(R.id.iv_msg_status);
		ll_conversation = (LinearLayout) header.findViewById(R.id.ll_conversation);
		ll_msg_system.setOnClickListener(this);
		// The header sits inside the ListView, which shifts item positions by the header count;
		// onItemClick subtracts it.
		listview.addHeaderView(header);
		listview.setOnItemClickListener(this);
	}

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new CommunityAdapter(this, this);
		adapter.setList(list);
		listview.setAdapter(adapter);
	}

	/**
	 * 系统消息的标示：本地有任一类新消息时显示
	 */
	private void updateMsgStatus() {
		iv_msg_status.setVisibility(saveUtil.hasMessage(0) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 向服务器取各类未读系统消息数（packet 红包、reward 奖励、msg 私信），有未读的记为新消息
	 */
	private void getMessageInfo() {
		httpUtil.getMessageInfo(new HashMap<String, String>(), new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				// Failures here are dropped silently; the badge keeps its stored state.
				if (response.getStatus() != 0)
					return;
				HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
				if (http_data == null || !"200".equals(getText(http_data.get("code"))))
					return;
				HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
				if (result == null)
					return;
				// Index i sets flag i + 1, so packet maps to 1, reward to 2 and msg to 3. Example:
				// reward "2" sets flag 2, while a non-numeric msg value throws
				// NumberFormatException and is skipped.
				String[] keys = { "packet", "reward", "msg" };
				for (int i = 0; i < keys.length; i++) {
					try {
						// Flags are only ever set to true here and never cleared by this method.
						if (Integer.valueOf(getText(result.get(keys[i]))) > 0)
							saveUtil.setMessage(i + 1, true);
					} catch (NumberFormatException e) {
					}
				}
				updateMsgStatus();
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	/**
	 * 论坛版块列表：第一项是广告条（header），其后是各版块
	 */
	private void getForumList() {
		// The wait dialog is dismissed first in the callback, whatever the status.
		showDialog(resourceUtil.getString(R.string.load_wait));
		httpUtil.getForumList(new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil.getString(R.string.load_error));
						return;
					}
					if ("200".equals(getText(http_data.get("code")))) {
						ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data
								.get("result");
						// The banner entry is rebuilt on every successful load, so it stays at
						// index 0 even when result is null.
						list.clear();
						HashMap<String, Object> header = new HashMap<String, Object>();
						header.put("header", http_data.get("banner"));
						list.add(header);
						if (data != null)
							list.addAll(data);
						adapter.notifyDataSetChanged();
					} else {
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.load_error));
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	/**
	 * 聊天会话列表，最近的在上；点一行进入与对方的聊天
	 */
	private void showConversations() {
		// Rows are rebuilt from scratch on each call, so nothing from an earlier resume stays
		// behind.
		ll_conversation.removeAllViews();
		final String myId = EMChatManager.getInstance().getCurrentUser();
		ArrayList<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are left out, so every listed row has a last message
			// to show.
			if (conversation.getMsgCount() > 0)
				conversations.add(conversation);
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts newest first. Example: ta=2000 and tb=1000 gives -1, so a comes before b.
				// Comparing explicitly avoids narrowing a long difference to an int.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final EMConversation conversation : conversations) {
			View row = inflater.inflate(R.layout.item_conversation, ll_conversation, false);
			ImageView chat_head = (ImageView) row.findViewById(R.id.chat_head);
			TextView chat_message_nickname = (TextView) row.findViewById(R.id.chat_message_nickname);
			TextView chat_message_content = (TextView) row.findViewById(R.id.chat_message_content);
			TextView chat_message_time = (TextView) row.findViewById(R.id.chat_message_time);
			TextView chat_message_num = (TextView) row.findViewById(R.id.chat_message_num);

			EMMessage last = conversation.getLastMessage();
			String name = ChatActivity.getOther(conversation, myId, "Name");
			// Falls back to the conversation's account name when the last message carries no name
			// attribute.
			final String userName = name.length() > 0 ? name : conversation.getUserName();
			final String userHead = ChatActivity.getOther(conversation, myId, "Head");
			chat_message_nickname.setText(userName);
			chat_message_content.setText(last.getText());
			chat_message_time.setText(format.format(new Date(last.getMsgTime())));
			int unread = conversation.getUnreadMsgCount();
			chat_message_num.setText(String.valueOf(unread));
			// The badge is hidden when the unread count is zero.
			chat_message_num.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			ImageLoadUtil.display(chat_head, userHead);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_chat = new Intent(MessageActivity.this, ChatActivity.class);
					// The conversation's user name is the peer account, passed as userId so
					// ChatActivity opens this same conversation.
					intent_chat.putExtra("userId", conversation.getUserName());
					intent_chat.putExtra("userName", userName);
					intent_chat.putExtra("userHead", userHead);
					startActivity(intent_chat);
				}
			});
			ll_conversation.addView(row);
		}
	}

	private void toSystemMessage(int listType) {
		Intent intent = new Intent(this, SystemMessageActivity.class);
		intent.putExtra("listType", listType);
		// When this returns, onResume refreshes the badge.
		startActivityForResult(intent, REQUEST_SYSTEM_MSG);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The header entry always opens category 1.
		if (v.getId() == R.id.ll_msg_system)
			toSystemMessage(1);
	}

	/**
	 * 版块：打开该版块（forumid）；第一项是广告条，不响应
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with one header view, position 1 gives index 0, the banner, which is ignored;
		// position 2 gives index 1, the first forum.
		int index = position - listview.getHeaderViewsCount();
		// Also rejects the header itself (index -1) and any position past the end of list.
		if (index <= 0 || index >= list.size())
			return;
		Intent intent = new Intent(this, CommunityInfoActivity.class);
		intent.putExtra("forumid", getText(list.get(index).get("id")));
		startActivity(intent);
	}
}
