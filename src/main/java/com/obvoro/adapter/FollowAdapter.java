/*
 * Fills each row of the followed-people list from one map per row, reusing the shared
 * profile-header layout. The personal section is hidden, and the followed person's section shows
 * the row's name and nickname fields plus an avatar loaded through the application's image loader.
 * The row's button opens the chat screen and the avatar opens the person's detail screen, and both
 * read the same row map through the captured position. The list must be set through setList before
 * display, and an activity must be passed to the constructor because the avatar click starts the
 * detail screen from it.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.activity.ChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.UserInfoActivity;
import com.obvoro.util.UserUtil;

/**
 * 关注界面适配器
 * 
 */
public class FollowAdapter extends JobBaseAdapter {

	private String userid;
	private ImageLoader imageLoader;

	private UserUtil userUtil;

	public FollowAdapter(Context context, BaseActivity activity) {
		super(context, activity);

		userid = JobsAppliaction.getInstance().getSaveUtil().getUserId();
		// The loader is the single application-wide instance, so every adapter that asks for it
		// shares the same one.
		imageLoader = JobsAppliaction.getInstance().getImageLoader();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_header_me, null);

			holder.iv_header_me = (ImageView) convertView
					.findViewById(R.id.iv_header_me);
			holder.bt_add_jobinfo = (Button) convertView
					.findViewById(R.id.bt_add_jobinfo);
			holder.iv_line_header_me = (ImageView) convertView
					.findViewById(R.id.iv_line_header_me);
			holder.iv_hrheader_me = (ImageView) convertView
					.findViewById(R.id.iv_hrheader_me);

			holder.rl_person_header_me = (RelativeLayout) convertView
					.findViewById(R.id.rl_person_header_me);
			holder.rl_hr_header_me = (RelativeLayout) convertView
					.findViewById(R.id.rl_hr_header_me);

			holder.tv_hrcname_header_me = (TextView) convertView
					.findViewById(R.id.tv_hrcname_header_me);
			holder.tv_hrname_header_me = (TextView) convertView
					.findViewById(R.id.tv_hrname_header_me);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is reset on every call, not only after inflation, because a recycled row
		// keeps whatever state it had; the shared layout's personal section must always end up
		// hidden here.
		holder.rl_person_header_me.setVisibility(View.GONE);
		holder.iv_header_me.setVisibility(View.GONE);
		holder.rl_hr_header_me.setVisibility(View.VISIBLE);
		holder.bt_add_jobinfo.setVisibility(View.VISIBLE);
		holder.iv_hrheader_me.setVisibility(View.VISIBLE);

		holder.tv_hrcname_header_me
				.setText(getText(list.get(position).get("name")));
		holder.tv_hrname_header_me.setText(getText(list.get(position).get(
				"nickname")));
		// A fresh listener is attached on each call, so a click uses this call's position and not
		// the position the recycled view was first built for.
		holder.bt_add_jobinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// context 代表你的上下文对象
				Intent intent_chat = new Intent(context, ChatActivity.class);
				// 聊天对象的id，加前缀 "zp"
				intent_chat.putExtra("userId",
						"zp" + getText(list.get(position).get("userid")));
				// 将HR姓名传过去
				intent_chat.putExtra("userName",
						getText(list.get(position).get("name")));
				// 将头像地址传过去
				String userHead = "http://www.jobs.example/cms/upfile"
						+ getText(list.get(position).get("headforum"));
				// The avatar address goes through getText here, so a missing headforum value adds
				// nothing to the base path.
				intent_chat.putExtra("userHead", userHead);
				context.startActivity(intent_chat);
			}
		});
		// The avatar address is the same upload base path as the chat extra, with the raw
		// headforum value appended.
		String url;
		url = "http://www.jobs.example/cms/upfile"
				+ list.get(position).get("headforum");

		holder.iv_line_header_me.setVisibility(View.VISIBLE);
		// The avatar is shown before its click listener is set, and both use the same row, so the
		// image and the detail screen always match.
		imageLoader.displayImage(url, holder.iv_hrheader_me);
		/**
		 * 跳转到个人详情页
		 */
		holder.iv_hrheader_me.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This uses the activity from the two-argument constructor, so an adapter built
				// without an activity cannot open the detail screen.
				Intent intent = new Intent(activity, UserInfoActivity.class);
				intent.putExtra("userid",
						getText(list.get(position).get("userid")));
				activity.startActivity(intent);

			}
		});
		return convertView;
	}

	/**
	 * The view references are looked up once per inflated row and reused through the view's tag.
	 */
	class ViewHolder {

		/**
		 * 关注人的头像
		 */
		ImageView iv_hrheader_me;
		/**
		 * 关注人和头像的展示
		 */
		RelativeLayout rl_hr_header_me;
		Button bt_add_jobinfo;
		/**
		 * 关注人所属公司
		 */
		TextView tv_hrcname_header_me;
		/**
		 * 关注人的姓名
		 */
		TextView tv_hrname_header_me;
		/**
		 * 个人信息展示
		 */
		RelativeLayout rl_person_header_me;
		/**
		 * 个人图像
		 */
		ImageView iv_header_me;
		ImageView iv_line_header_me;
	}
}
