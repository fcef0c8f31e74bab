/*
 * Binds forum post rows: text fields come from fixed map keys, up to three thumbnails come from a
 * comma-separated "photo" value, and a badge shows when "recommend" is "1". Each bind drops the
 * old thumbnails and creates new ImageViews, and setImage sizes them from the screen width. The
 * adapter also acts as a click listener that opens TopicInfoActivity, passing the clicked view's
 * String tag as "topicid".
 */
package com.obvoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.obvoro.R;
import com.obvoro.activity.TopicInfoActivity;
import com.obvoro.util.ImageLoadUtil;

public class CommunityInfoAdapter extends JobBaseAdapter implements View.OnClickListener {

	/**
	 * Measured against an 800-unit reference width; setImage scales it by screen width / 800.
	 */
	private final int MARGIN_IMG = 10;
	private int colorDefault;

	public CommunityInfoAdapter(Context context) {
		super(context);
		// Read once in the constructor and set as the background color of every thumbnail
		// ImageView.
		colorDefault = context.getResources().getColor(R.color.gray_title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_fourm, null);
			holder.tv_title_item_forums = (TextView) convertView
					.findViewById(R.id.tv_title_item_forums);
			holder.tv_padding_item_fourm = (TextView) convertView
					.findViewById(R.id.tv_padding_item_fourm);
			holder.tv_info_item_forums = (TextView) convertView
					.findViewById(R.id.tv_info_item_forums);
			holder.tv_nickname_item_forums = (TextView) convertView
					.findViewById(R.id.tv_nickname_item_forums);
			holder.tv_level_item_forums = (TextView) convertView
					.findViewById(R.id.tv_level_item_forums);
			holder.tv_createtime_item_forums = (TextView) convertView
					.findViewById(R.id.tv_createtime_item_forums);
			holder.tv_comments_item_forums = (TextView) convertView
					.findViewById(R.id.tv_comments_item_forums);
			holder.tv_imgs = (TextView) convertView.findViewById(R.id.tv_imgs);
			holder.ll_photos_item_forum = (LinearLayout) convertView
					.findViewById(R.id.ll_photos_item_forum);
			holder.iv_status_item_forum = (ImageView) convertView
					.findViewById(R.id.iv_status_item_forum);
			holder.iv_line_item_fourm = (ImageView) convertView
					.findViewById(R.id.iv_line_item_fourm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first row gets the top padding view. Other rows hide it explicitly because
		// recycled views may have it visible.
		if (position == 0) {
			holder.tv_padding_item_fourm.setVisibility(View.VISIBLE);
		} else {
			holder.tv_padding_item_fourm.setVisibility(View.GONE);
		}

		// Rows are forced visible on every bind, so a recycled view never keeps a hidden state.
		holder.tv_nickname_item_forums.setVisibility(View.VISIBLE);
		holder.tv_level_item_forums.setVisibility(View.VISIBLE);
		holder.tv_createtime_item_forums.setVisibility(View.VISIBLE);
		holder.tv_comments_item_forums.setVisibility(View.VISIBLE);
		holder.tv_title_item_forums.setText(getText(list.get(position).get(
				"title")));
		holder.tv_info_item_forums.setText(getText(list.get(position).get(
				"content")));
		holder.tv_nickname_item_forums.setText(getText(list.get(position).get(
				"nickname")));
		holder.tv_level_item_forums.setText(getText(list.get(position).get(
				"grade")));
		holder.tv_createtime_item_forums.setText(getText(list.get(position)
				.get("createtime")));
		holder.tv_comments_item_forums.setText(getText(list.get(position).get(
				"reviewcount")));

		// The total-count label is hidden by default and is shown again below only when there are
		// more than three images.
		holder.tv_imgs.setVisibility(View.GONE);
		String imgs;
		imgs = getText(list.get(position).get("photo"));
		if (imgs.length() > 0) {
			holder.ll_photos_item_forum.setVisibility(View.VISIBLE);
			// A recycled row still holds the ImageViews from its previous bind, so they must be
			// removed before new ones are added.
			holder.ll_photos_item_forum.removeAllViews();
			String[] arr_imgs = imgs.split(",");
			// 总共的图片数
			int count = arr_imgs.length;
			for (int i = 0; i < arr_imgs.length; i++) {
				// At most three thumbnails are drawn, for indexes 0, 1 and 2.
				if (i == 3) {
					break;
				}
				ImageView _imageView = new ImageView(context);
				_imageView.setBackgroundColor(colorDefault);
				// The label appears only on the third thumbnail when more exist. For 5 images the
				// loop stops after i = 2 and the label reads "共5张".
				if (count > 3 && i == 2) {
					holder.tv_imgs.setVisibility(View.VISIBLE);
					holder.tv_imgs.setText("共" + count + "张");
				}
				_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String url = "http://www.jobsite.example/cms/upfile" + arr_imgs[i];
				ImageLoadUtil.display(_imageView,url);
				// Layout params depend on the index i, so the first thumbnail gets a different
				// left margin from the others.
				setImage(_imageView, i);
				holder.ll_photos_item_forum.addView(_imageView);
			}
		} else {
			holder.ll_photos_item_forum.setVisibility(View.GONE);
		}

		// 是否推荐
		boolean isRecommend = (getText(list.get(position).get("recommend"))
				.equals("1"));
		holder.iv_status_item_forum.setVisibility(isRecommend ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_title_item_forums;
		public TextView tv_padding_item_fourm;
		public TextView tv_info_item_forums;
		public TextView tv_nickname_item_forums;
		public TextView tv_level_item_forums;
		public TextView tv_createtime_item_forums;
		public TextView tv_comments_item_forums;
		public TextView tv_imgs;
		public ImageView iv_status_item_forum;
		public LinearLayout ll_photos_item_forum;
		public ImageView iv_line_item_fourm;
	}

	private void setImage(ImageView img, int position) {
		int sW = Utility.getsW(context);
		// Worked example: with sW = 720, 720 / 3 = 240 and 720 * 10 * 2 / 800 = 18, so imgW = 222
		// and imgH = 222 * 2 / 3 = 148. Integer division truncates each step.
		int imgW = sW / 3 - sW * MARGIN_IMG * 2 / 800;
		int imgH = imgW * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW,
				imgH);
		params.topMargin = 1;
		params.bottomMargin = 1;
		// The first image gets a 1-pixel left margin. Later images get the scaled gap: 720 * 10 /
		// 800 = 9 when sW = 720.
		params.leftMargin = position > 0 ? sW * MARGIN_IMG / 800 : 1;
		params.rightMargin = 1;

		img.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// The view's tag must be a String topic id; any other tag type throws ClassCastException.
		String topicid = (String) v.getTag();
		Intent intent = new Intent(context, TopicInfoActivity.class);
		intent.putExtra("topicid", getText(topicid));
		context.startActivity(intent);

	}

}
