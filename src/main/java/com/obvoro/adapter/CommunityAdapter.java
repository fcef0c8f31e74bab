/*
 * Builds the rows of a community list in which position 0 is a banner header and every later
 * position is a post. getView works in two passes. The first pass inflates a layout and tags a
 * holder only when no recycled view is given. The second pass reads the holder back from the tag
 * and binds it. The header hands the "header" list stored in element 0 to BannerUtil. Post rows
 * fill text and an avatar from the shared list and context that JobBaseAdapter holds.
 */
package com.obvoro.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.util.BannerUtil;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.view.CircularImage;
import com.obvoro.view.EllipsizingTextView;
import com.obvoro.view.ScrollViewPage;

public class CommunityAdapter extends JobBaseAdapter {

	/**
	 * These values must stay within 0 to getViewTypeCount() - 1, because ListView uses them to
	 * index its recycle pools.
	 */
	private static final int TYPE_HEADER = 0x0;
	private static final int TYPE_ITEM = 0x1;
	private View header;
	private BannerUtil bannerUtil;
	private BaseActivity activity;

	public CommunityAdapter(Context context, BaseActivity activity) {
		super(context);
		this.activity = activity;
		bannerUtil = new BannerUtil(activity);
	}

	@Override
	public int getViewTypeCount() {
		// With two types, ListView keeps header and post views in separate pools, so a recycled
		// convertView always has the layout that matches its position's type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the position alone, not from the row's data, so element 0 of the
		// list must be the entry that carries "header".
		return position == 0 ? TYPE_HEADER:TYPE_ITEM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isHeader = list.get(position).containsKey("header");
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_HEADER:
			// A recycled view already holds the holder stored by setTag, so inflation and the
			// findViewById lookups run only once for each view.
			if (convertView == null) {
				ViewHolderHeader holderHeader = new ViewHolderHeader();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_header_community, null);
				holderHeader.vp_community = (ScrollViewPage) convertView.findViewById(R.id.vp_community);
				holderHeader.viewGroup_dot = (LinearLayout) convertView.findViewById(R.id.viewGroup_dot);
				holderHeader.tv_title_banner = (TextView) convertView.findViewById(R.id.tv_title_banner);
				convertView.setTag(holderHeader);
			}
			break;
			
		case TYPE_ITEM:
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_community, null);
				holder.user_photo = (CircularImage) convertView.findViewById(R.id.user_photo);
				holder.tv_content_comitem = (EllipsizingTextView) convertView.findViewById(R.id.tv_content_comitem);
				holder.tv_title_comitem = (TextView) convertView.findViewById(R.id.tv_title_comitem);
				holder.tv_header_community = (TextView) convertView.findViewById(R.id.tv_header_community);
				holder.viewGroup_dot = (LinearLayout) convertView.findViewById(R.id.viewGroup_dot);
				holder.vp_community = (ViewPager) convertView.findViewById(R.id.vp_community);
				convertView.setTag(holder);
			}
			break;
		default:
			break;
		}
		
		switch (itemViewType) {
		case TYPE_HEADER:
			// 广播条
			ViewHolderHeader holderHeader = (ViewHolderHeader) convertView.getTag();
			// The cast expects element 0's "header" value to be an ArrayList; any other object
			// type throws ClassCastException here.
			bannerUtil.setGuidBarData(holderHeader.vp_community, holderHeader.viewGroup_dot,holderHeader.tv_title_banner, (ArrayList<HashMap<String, Object>>) list.get(0).get("header"));
			break;
		case TYPE_ITEM:
			// 用户头像
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_content_comitem.setText(getText(list.get(position).get("content")));
			holder.tv_title_comitem.setText(getText(list.get(position).get("title")));
			// The stored "photo" value is a relative path appended to the upload base address;
			// getText is applied to the whole joined string.
			String photo = getText("http://www.jobsite.example/cms/upfile" + list.get(position).get("photo"));
			ImageLoadUtil.display(holder.user_photo,photo);
			
			// Position 1 is the first post after the header, so only it shows the section heading.
			// Visibility is set on every bind because a recycled view may still show the heading
			// from another position.
			if (position == 1) {
				holder.tv_header_community.setVisibility(View.VISIBLE);
			} else {
				holder.tv_header_community.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage user_photo;
		TextView tv_title_comitem;
		EllipsizingTextView tv_content_comitem;
		TextView	   tv_header_community;
		ViewPager vp_community;
		LinearLayout viewGroup_dot;
	}
	
	/**
	 * Holds the banner pager, its dot indicator row and the banner title for the single header
	 * view.
	 */
	public class ViewHolderHeader {
		public ScrollViewPage vp_community;
		public LinearLayout viewGroup_dot;
		private TextView tv_title_banner;

	}

}
