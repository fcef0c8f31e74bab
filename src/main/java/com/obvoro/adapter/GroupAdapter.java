/*
 * Shows each group as its title followed by its count in brackets. For example, a count of 12
 * renders as "(12)", and a missing count renders as "()" because getText turns null into an empty
 * string.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoro.R;

/**
 * 群
 * 
 */
public class GroupAdapter extends JobBaseAdapter {
	public GroupAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group, null);
			holder.tv_name_group = (TextView) convertView
					.findViewById(R.id.tv_name_group);
			holder.iv_counts_group = (TextView) convertView
					.findViewById(R.id.iv_counts_group);
			holder.iv_line_group = (ImageView) convertView
					.findViewById(R.id.iv_line_group);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row hides its divider, and every other row shows it. The else branch is needed
		// because a recycled view may come from the row that was last before.
		if (position == list.size() - 1) {
			holder.iv_line_group.setVisibility(View.GONE);
		} else {
			holder.iv_line_group.setVisibility(View.VISIBLE);
		}
		holder.tv_name_group.setText(getText(list.get(position).get("title")));
		holder.iv_counts_group.setText("("
				+ getText(list.get(position).get("count")) + ")");
		return convertView;
	}

	class ViewHolder {
		TextView tv_name_group;
		TextView iv_counts_group;
		ImageView iv_line_group;
	}

}
