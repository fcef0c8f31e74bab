/*
 * Binds forum topic rows from the map-backed list inherited from JobBaseAdapter, showing author,
 * level, floor, time, content and avatar, plus up to two inline replies and a label counting
 * further replies. The adapter itself handles clicks on every tappable child. Each child carries a
 * map in its tag: either the topic's own list entry, or, for an inline reply, a copy extended with
 * that reply's id and nickname. onClick reads that map to pick the reply target or to open a
 * popup, and doReplay hands the map to ReplyActivity for a result.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.ReplyActivity;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UserUtil;
import com.obvoro.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicAdapter extends JobBaseAdapter implements View.OnClickListener {
	/**
	 * Overwritten with p on every getView call, so it holds the last position bound, not any one
	 * row's own position.
	 */
	private int position;
	private ShowUtil showUtil;
	private LayoutInflater inflater;
	/**
	 * Text placed before and after the reply count in the more-replies label; both are loaded once
	 * in the constructor.
	 */
	private String moreStart, moreEnd;
	private BaseActivity activity;
	/**
	 * Created on the first private-letter choice in the chart popup and reused afterwards.
	 */
	private UserUtil userUtil;

	public TopicAdapter(Context context, BaseActivity activity) {
		super(context);
		this.activity = activity;
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		inflater = LayoutInflater.from(context);
		moreStart = context.getResources().getString(R.string.topic_more_start);
		moreEnd = context.getResources().getString(R.string.topic_more_end);
	}

	@Override
	public View getView(int p, View v, ViewGroup arg2) {
		position = p;
		ViewHolder holder = null;
		// Inflates and caches child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_topic, null);
			holder.cv_icon_item_topicinfo = (CircularImage) v
					.findViewById(R.id.cv_icon_item_topicinfo);
			holder.iv_chart_item_topicinfo = (ImageView) v
					.findViewById(R.id.iv_chart_item_topicinfo);
			holder.iv_line_topic = (ImageView) v.findViewById(R.id.iv_line_topic);
			holder.tv_level_item_topicinfo = (TextView) v
					.findViewById(R.id.tv_level_item_topicinfo);
			holder.tv_nickname_item_topic = (TextView) v
					.findViewById(R.id.tv_nickname_item_topic);
			holder.tv_floor_item_topicinfo = (TextView) v
					.findViewById(R.id.tv_floor_item_topicinfo);
			holder.tv_time_item_topicinfo = (TextView) v
					.findViewById(R.id.tv_time_item_topicinfo);
			holder.tv_content_item_topic = (TextView) v
					.findViewById(R.id.tv_content_item_topic);
			holder.tv_mores_item_topic = (TextView) v
					.findViewById(R.id.tv_mores_item_topic);
			holder.ll_replays_item_topic = (LinearLayout) v
					.findViewById(R.id.ll_replays_item_topic);
			holder.fl_level = (FrameLayout) v.findViewById(R.id.fl_level);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.tv_level_item_topicinfo.setText(getText(list.get(p)
				.get("grade")));
		holder.tv_nickname_item_topic.setText(getText(list.get(p).get(
				"nickname")));
		Tools.Log("nickname" + p + "=" + list.get(p).get("nickname"));
		holder.tv_floor_item_topicinfo.setText(getText(list.get(p).get(
				"floor")));
		holder.tv_time_item_topicinfo.setText(getText(list.get(p).get(
				"createtime")));

		holder.tv_content_item_topic.setText(getText(list.get(p).get(
				"content")));
		// Only the last row shows the bottom divider.
		if (p == list.size() - 1) {
			holder.iv_line_topic.setVisibility(View.VISIBLE);
		}
		String uri = "http://www.jobportal.example/cms/upfile"
				+ getText(list.get(p).get("headforum"));
		ImageLoadUtil.display(holder.cv_icon_item_topicinfo,
				uri);

		// 设置更多回复
		String replycountStr = getText(list.get(p).get("replycount"));
		Tools.Log("replycountStr=" + replycountStr);
		int relayCounts = 0;
		// A non-empty count must parse as an int. Above 2 the label shows, e.g. "5" gives
		// moreStart + 5 + moreEnd; 0 to 2 hides it; an empty value leaves the label as it was.
		if (replycountStr.length() > 0) {
			relayCounts = Integer.valueOf(replycountStr);
			if (relayCounts > 2) {
				holder.tv_mores_item_topic.setVisibility(View.VISIBLE);
				holder.tv_mores_item_topic.setText(moreStart + relayCounts
						+ moreEnd);
			} else {
				holder.tv_mores_item_topic.setVisibility(View.GONE);
			}
		}

		// These tags are the list's own entry, so anything onClick puts into them changes the list
		// data itself.
		holder.iv_chart_item_topicinfo.setTag(list.get(p));
		holder.tv_mores_item_topic.setTag(list.get(p));
		holder.tv_content_item_topic.setTag(list.get(p));
		holder.tv_content_item_topic.setOnClickListener(this);
		holder.iv_chart_item_topicinfo.setOnClickListener(this);
		holder.tv_mores_item_topic.setOnClickListener(this);
		holder.fl_level.setTag(list.get(p));
		holder.fl_level.setOnClickListener(this);

		// 设置回复列表
		ArrayList<HashMap<String, Object>> replay = (ArrayList<HashMap<String, Object>>) list
				.get(p).get("replylist");
		// Old reply rows are cleared first so a recycled row does not pile up replies or keep
		// another topic's replies when replylist is null.
		holder.ll_replays_item_topic.removeAllViews();
		if (replay != null) {
			int replaySize = replay.size();
			for (int i = 0; i < replaySize; i++) {
				// At most two replies are inflated, whatever the size of replylist.
				if (i == 2) {
					break;
				}
				View itemView = inflater.inflate(
						R.layout.item_replays_topicitem, null);

				TextView tv_nickname_relays_topicitem = (TextView) itemView
						.findViewById(R.id.tv_nickname_relays_topicitem);
				tv_nickname_relays_topicitem.setText(getText(replay.get(i).get(
						"nickname")));
				TextView tv_content_relays_topicitem = (TextView) itemView
						.findViewById(R.id.tv_content_relays_topicitem);
				tv_content_relays_topicitem.setText(getText(replay.get(i).get(
						"content")));
				TextView tv_time_relays_topicitem = (TextView) itemView
						.findViewById(R.id.tv_time_relays_topicitem);
				tv_time_relays_topicitem.setText(getText(replay.get(i).get(
						"createtime")));
				ImageView iv_line_relays_topicitem = (ImageView) itemView
						.findViewById(R.id.iv_line_relays_topicitem);
				// The line under the second reply is shown only when the topic has more than two
				// replies, which is also when the more label appears beneath it.
				if ((relayCounts > 2) && (i == 1)) {
					iv_line_relays_topicitem.setVisibility(View.VISIBLE);
				}

				// each reply row gets its own copy so its reply target is kept
				HashMap<String, Object> hashmap = new HashMap<String, Object>(
						(HashMap<String, Object>) list.get(p));
				// These keys go into the copy only. The copy constructor is shallow, so nested
				// values such as replylist stay shared with the topic entry.
				hashmap.put("position", p);
				hashmap.put("replayid", replay.get(i).get("id"));
				hashmap.put("replayname", replay.get(i).get("nickname"));
				itemView.setTag(hashmap);
				// Clicks on a reply row fall into the default branch of onClick.
				itemView.setOnClickListener(this);
				holder.ll_replays_item_topic.addView(itemView);
			}
		}

		return v;
	}

	class ViewHolder {
		ImageView iv_line_topic;
		CircularImage cv_icon_item_topicinfo;
		TextView tv_level_item_topicinfo;
		TextView tv_floor_item_topicinfo;
		TextView tv_nickname_item_topic;
		TextView tv_time_item_topicinfo;
		TextView tv_content_item_topic;
		TextView tv_mores_item_topic;
		ImageView iv_chart_item_topicinfo;
		LinearLayout ll_replays_item_topic;
		FrameLayout fl_level;
	}

	@Override
	public void onClick(final View v) {
		// The tag is either a topic's list entry or a reply row's extended copy, as set in
		// getView.
		final HashMap<String, Object> hashmap = (HashMap<String, Object>) v
				.getTag();
		try {

			switch (v.getId()) {
			case R.id.tv_content_item_topic:
			case R.id.tv_mores_item_topic:
				// Content and more-label taps reply to the topic itself: the topic's own id
				// becomes replayid, written into the list entry.
				hashmap.put("replayid", hashmap.get("id"));// 回复帖子
				hashmap.put("replayname", hashmap.get(""));
				doReplay(hashmap);
				break;
			// Opens the level popup with the topic's grade and grade name; a missing tag shows
			// nothing.
			case R.id.fl_level:
				if (hashmap != null) {
					showUtil.showTopicLevel(0, v,
							getText(hashmap.get("grade")),
							getText(hashmap.get("gradename")));
				}
				break;
			case R.id.iv_chart_item_topicinfo:
				// A callback with isOk false does nothing; otherwise the tapped popup button
				// chooses the action.
				showUtil.showTopicView(v, new JobsListener.OnAlertListener() {
					@Override
					public void onClick(View v, boolean isOk) {
						if (!isOk) {
							return;
						}
						switch (v.getId()) {
						case R.id.bt_letter:// 私信
							// A letter choice gathers the topic's id, nickname, avatar path and
							// the current user id into a string map.
							if (userUtil == null) {
								userUtil = new UserUtil(activity);
							}
							HashMap<String, String> http_chat = new HashMap<String, String>();
							http_chat.put("friendid",
									getText(hashmap.get("id")));
							http_chat.put("nickname",
									getText(hashmap.get("nickname")));
							http_chat.put("headphoto",
									getText(hashmap.get("headforum")));
							http_chat.put("userId", JobsAppliaction
									.getInstance().getSaveUtil().getUserId());
							break;
						// Review replies to the tagged topic, using whatever replayid the map
						// already holds.
						case R.id.bt_review:
							doReplay(hashmap);
							break;
						}
					}
				});
				break;
			// Reply rows land here, so their copies, with the reply's own id as replayid, make the
			// reply target that reply.
			default:
				doReplay(hashmap);
				break;
			}
		} catch (Exception e) {
			// Any exception thrown while handling the click shows a fixed toast instead of
			// propagating.
			showUtil.showToast("火星人来的！");
		}
	}

	/**
	 * 回复
	 */
	private void doReplay(HashMap<String, Object> hashmap) {
		// A null map starts nothing. Otherwise the whole map goes to ReplyActivity as the
		// serializable "header" extra, and the result returns to the activity under request code
		// 10.
		if(hashmap != null) {
			Intent intent = new Intent(context, ReplyActivity.class);
			intent.putExtra("header", hashmap);
			activity.startActivityForResult(intent, 10);
		}
	}
}
