/*
 * Shows a one-to-one chat with the account passed as userId and sends typed text to it. onCreate
 * reads the extras, opens the chat conversation for userId and clears its unread count, then the
 * adapter draws the shared messages list; refresh replaces that list with the conversation's full
 * history and scrolls to the end. doSend attaches both sides' names and heads to each text
 * message, so getOther (also called by MessageActivity) can label a conversation from its last
 * message alone. Send callbacks post back with runOnUiThread before they touch any views.
 */
package com.chat.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.view.DailogImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单聊界面：显示与 userId（"zp" + userid）的会话，发送输入的文字。
 * 启动参数：userId 对方聊天账号，userName 对方名字（标题），userHead 对方头像地址。
 */
public class ChatActivity extends BaseActivity {

	private ListView list;
	private EditText et_sendmessage;
	private Button btn_send;
	/**
	 * Each extra passes through getText, so later code treats it as a string; initData relies on
	 * an absent name showing up as empty.
	 */
	private String userId, userName, userHead;
	/** 自己的聊天账号 */
	private String myId;
	/**
	 * Set in initData. refresh reads it, so initData must run before any refresh or send.
	 */
	private EMConversation conversation;
	/**
	 * Replaced as a whole by refresh. The adapter reads this field directly, so after
	 * notifyDataSetChanged it draws whatever list was assigned last.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		initData();
	}

	private void initView() {
		initUtil();
		userId = getText(getIntent().getStringExtra("userId"));
		userName = getText(getIntent().getStringExtra("userName"));
		userHead = getText(getIntent().getStringExtra("userHead"));
		setActionBarLeft(true);
		list = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
	}

	private void initData() {
		// Must be set before the adapter is attached, because getItemViewType compares each sender
		// with it.
		myId = EMChatManager.getInstance().getCurrentUser();
		conversation = EMChatManager.getInstance().getConversation(userId);
		// Opening the chat counts as reading it, so the unread badge in the conversation list
		// drops to zero on return.
		conversation.resetUnreadMsgCount();
		// 没有传名字时（如从好友申请进入），用会话里记下的对方名字
		if (userName.length() == 0)
			userName = getOther(conversation, myId, "Name");
		// The title falls back in order: the passed name, then the name taken from the last
		// message, then the raw account id. For example, with no extra and no messages, getOther
		// returns "" and the title becomes userId.
		setTitle(userName.length() > 0 ? userName : userId);
		adapter = new ChatAdapter();
		list.setAdapter(adapter);
		refresh();
	}

	/** 重新读取会话中的消息，停在最后一条 */
	private void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// An empty conversation skips setSelection, since there is no last row to select.
		if (messages.size() > 0)
			list.setSelection(messages.size() - 1);
	}

	private void doSend() {
		String content = getText(et_sendmessage.getText());
		// An empty input only shows a toast; nothing is created or sent.
		if (content.length() == 0) {
			showUtil.showToast("请输入内容");
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, userId);
		// 双方的名字和头像随消息带上，会话列表据此显示对方
		message.setAttribute("fromName", saveUtil.getNickName());
		message.setAttribute("fromHead", saveUtil.getUserHead());
		message.setAttribute("toName", userName);
		message.setAttribute("toHead", userHead);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The input is cleared only on success, so text from a failed send stays
						// in the box for a retry.
						et_sendmessage.setText("");
						// Re-reads the conversation so the message just sent appears at the
						// bottom.
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showUtil.showToast("发送失败：" + message);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_send)
			doSend();
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		// Position 0 is the left button enabled by setActionBarLeft(true) in initView.
		if (position == 0)
			finish();
	}

	/**
	 * 会话中对方的名字或头像（key 为 "Name" 或 "Head"），取自最后一条消息带的属性；没有时为 ""。
	 */
	public static String getOther(EMConversation conversation, String myId, String key) {
		// Example: if the last message was sent by me (getFrom equals myId), key "Name" reads
		// "toName", which is the peer. A received message reads "fromName" instead. An empty
		// conversation or a missing attribute gives "".
		EMMessage last = conversation.getLastMessage();
		if (last == null)
			return "";
		// A null sender counts as received, so the from* attribute is read.
		boolean isMine = last.getFrom() != null && last.getFrom().equals(myId);
		return last.getStringAttribute((isMine ? "to" : "from") + key, "");
	}

	private class ChatAdapter extends BaseAdapter {

		/**
		 * The type values must stay within 0 to getViewTypeCount() - 1 for the ListView's
		 * recycling to work.
		 */
		private static final int TYPE_RECEIVE = 0;
		private static final int TYPE_SEND = 1;
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			String from = messages.get(position).getFrom();
			return from != null && from.equals(myId) ? TYPE_SEND : TYPE_RECEIVE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ListView recycles a view only within the same view type, so a reused view
			// already has the matching send or receive layout and holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						getItemViewType(position) == TYPE_SEND ? R.layout.item_chat_send : R.layout.item_chat_receive, null);
				holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = messages.get(position);
			holder.timestamp.setText(format.format(new Date(message.getMsgTime())));
			holder.tv_chatcontent.setText(message.getText());
			// The head comes from each message's own fromHead, so every bubble shows its sender's
			// picture; it is empty when the attribute is absent.
			final String head = message.getStringAttribute("fromHead", "");
			ImageLoadUtil.display(holder.iv_userhead, head);
			// 点头像看大图，点图关闭
			holder.iv_userhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DailogImage dialog = new DailogImage(ChatActivity.this, R.style.dialog);
					dialog.setImage(head, true);
					dialog.show();
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView timestamp;
		ImageView iv_userhead;
		TextView tv_chatcontent;
	}
}
