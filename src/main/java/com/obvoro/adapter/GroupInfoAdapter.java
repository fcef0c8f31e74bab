/*
 * Fills a grid with one cell per member, showing a photo loaded from the upload path and the
 * username. The final position always shows the add-photo icon instead of a photo.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;

public class GroupInfoAdapter extends JobBaseAdapter {
	private ImageLoader imageLoader;

	public GroupInfoAdapter(Context context) {
		super(context);

		imageLoader = JobsAppliaction.getInstance().getImageLoader();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_groups, null);
			holder.tv_name_itemgroup = (TextView) convertView
					.findViewById(R.id.tv_name_itemgroup);
			holder.iv_header_itemgroup = (ImageView) convertView
					.findViewById(R.id.iv_header_itemgroup);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row's photo is never loaded and the add icon takes its place, but that row's
		// username text is still set below.
		if (position == list.size() - 1) {
			holder.iv_header_itemgroup
					.setImageResource(R.drawable.icon_photo_add_n);
		} else {

			String url = "http://www.jobs.example/cms/upfile"
					+ list.get(position).get("headphoto");
			// The placeholder is set before loading so that a recycled cell does not keep showing
			// the previous member's photo while this one is fetched.
			holder.iv_header_itemgroup.setImageResource(R.drawable.weimei);
			imageLoader.displayImage(url, holder.iv_header_itemgroup);

		}
		// The name is set for every cell, including the add cell, so the add row's username shows
		// under the icon.
		holder.tv_name_itemgroup.setText(getText(list.get(position).get(
				"username")));
		return convertView;
	}

	class ViewHolder {
		ImageView iv_header_itemgroup;
		TextView tv_name_itemgroup;
	}

}
