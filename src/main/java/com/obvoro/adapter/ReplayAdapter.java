/*
 * Renders reply rows with nickname, content and creation time from the inherited list of maps.
 * getView inflates item_replays_topicitem only when no recycled view is passed in and caches its
 * widgets in a ViewHolder tag. Only the last row turns the line image visible, and every row gets
 * the same left indent.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoro.R;

public class ReplayAdapter extends JobBaseAdapter {

	private LayoutInflater inflater;

	public ReplayAdapter(Context context) {
		super(context);

		// Created once here so each getView call can reuse the same inflater.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();// 重用的处理
			convertView = inflater.inflate(R.layout.item_replays_topicitem,
					null);

			holder.tv_nickname_relays_topicitem = (TextView) convertView
					.findViewById(R.id.tv_nickname_relays_topicitem);
			holder.tv_content_relays_topicitem = (TextView) convertView
					.findViewById(R.id.tv_content_relays_topicitem);
			holder.tv_time_relays_topicitem = (TextView) convertView
					.findViewById(R.id.tv_time_relays_topicitem);
			holder.iv_line_relays_topicitem = (ImageView) convertView
					.findViewById(R.id.iv_line_relays_topicitem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_nickname_relays_topicitem.setText(getText(list.get(position)
				.get("nickname")));

		holder.tv_content_relays_topicitem.setText(getText(list.get(position)
				.get("content")));
		holder.tv_time_relays_topicitem.setText(getText(list.get(position).get(
				"createtime")));
		// Only the final position matches, e.g. with 5 replies only position 4 turns the line
		// visible.
		if (position == list.size() - 1) {
			holder.iv_line_relays_topicitem.setVisibility(View.VISIBLE);
		}

		// setPadding takes pixels, so every reply is indented 120 px from the left, whatever the
		// screen density.
		convertView.setPadding(120, 0, 0, 0);
		return convertView;
	}

	class ViewHolder {
		TextView tv_nickname_relays_topicitem, tv_content_relays_topicitem,
				tv_time_relays_topicitem;
		ImageView iv_line_relays_topicitem;
	}

}
