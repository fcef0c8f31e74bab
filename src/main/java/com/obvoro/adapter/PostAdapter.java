/*
 * Renders job-post list rows from the inherited list of string-keyed maps, choosing which fields
 * appear from a mode number and a recruiter flag that setType stores. getView inflates item_post
 * only when no recycled view is passed in, and caches its widgets in a ViewHolder kept as the
 * view's tag. It then resets the name color and every toggled visibility before the mode switch,
 * so a reused row never keeps another mode's layout. Modes 2 and 4 share one branch and modes 3
 * and 5 share another, and any other mode shows only the reset defaults.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoro.R;
import com.obvoro.util.ImageLoadUtil;

public class PostAdapter extends JobBaseAdapter {

	/**
	 * Resolved color ints, filled only by setType; until then both hold 0.
	 */
	private int colorBlue;
	private int colorBlack;
	/**
	 * Row mode read by getView's switch; it starts at 1, which gives the plain post layout.
	 */
	private int type = 1;
	/**
	 * Recruiter flag; in modes 2 to 5 it changes which map keys are shown and which widgets stay
	 * visible.
	 */
	private boolean isHR;

	public PostAdapter(Context context) {
		super(context);

	}

	/**
	 * Stores the mode and flag and resolves the two name colors that getView applies, so this must
	 * run before rows are drawn.
	 */
	public void setType(boolean isHR, int type) {
		this.isHR = isHR;
		this.type = type;
		colorBlue = context.getResources().getColor(R.color.blue_tab);
		colorBlack = context.getResources().getColor(R.color.black_jobinfo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh view is inflated and its widgets looked up once; later calls with a recycled
		// view reuse the holder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_post, null);
			holder.iv_head_post = (ImageView) convertView
					.findViewById(R.id.iv_head_post);
			holder.iv_sex_post = (ImageView) convertView
					.findViewById(R.id.iv_sex_post);

			holder.tv_name_post = (TextView) convertView
					.findViewById(R.id.tv_name_post);
			holder.tv_time_post = (TextView) convertView
					.findViewById(R.id.tv_time_post);
			holder.tv_company_post = (TextView) convertView
					.findViewById(R.id.tv_company_post);
			holder.tv_distance_post = (TextView) convertView
					.findViewById(R.id.tv_distance_post);
			holder.tv_salary_post = (TextView) convertView
					.findViewById(R.id.tv_salary_post);
			holder.tv_resume_post = (TextView) convertView
					.findViewById(R.id.tv_resume_post);
			holder.tv_taskcount_post = (TextView) convertView
					.findViewById(R.id.tv_taskcount_post);
			holder.ll_right_post = (LinearLayout) convertView
					.findViewById(R.id.ll_right_post);
			holder.ll_count_post = (LinearLayout) convertView
					.findViewById(R.id.ll_count_post);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These defaults are applied on every call, because a recycled row may still carry
		// visibilities set by another mode.
		holder.tv_name_post.setTextColor(colorBlue);
		holder.iv_head_post.setVisibility(View.GONE);
		holder.ll_count_post.setVisibility(View.GONE);
		holder.tv_time_post.setVisibility(View.VISIBLE);
		holder.ll_right_post.setVisibility(View.VISIBLE);
		holder.iv_sex_post.setVisibility(View.GONE);

		switch (type) {
		case 1:// 最新职位
			holder.tv_name_post.setText(getText(list.get(position).get("name")));
			holder.tv_time_post.setText(getText(list.get(position).get(
					"createtime")));
			holder.tv_distance_post.setText(getText(list.get(position).get(
					"distance")));
			holder.tv_salary_post.setText(getText(list.get(position).get(
					"salary")));
			holder.tv_company_post.setText(getText(list.get(position).get(
					"companyname")));
			break;
		case 2:// 猎聘职位
		case 4:// 我投递的职位
			holder.iv_head_post.setVisibility(View.VISIBLE);
			holder.tv_name_post.setTextColor(colorBlack);
			holder.tv_name_post.setText(getText(list.get(position).get(
					"companyname")));
			// Non-recruiters lose the time line, while recruiters reuse it for the "HR：" nickname
			// label below.
			if (!isHR)
				holder.tv_time_post.setVisibility(View.GONE);
			holder.ll_right_post.setVisibility(View.GONE);
			if (isHR) {
				holder.tv_time_post.setText("HR："
						+ list.get(position).get("nickname"));
				holder.ll_count_post.setVisibility(View.VISIBLE);
				holder.tv_resume_post.setText(getText(list.get(position).get(
						"resume")));
				holder.tv_taskcount_post.setText(getText(list.get(position)
						.get("taskcount")));
			}
			holder.tv_company_post.setVisibility(View.VISIBLE);
			if (isHR) {
				// For recruiters the company line shows the post name after the prefix, e.g. name
				// "Engineer" gives "招：Engineer"; others see the distance instead.
				holder.tv_company_post.setText("招："
						+ getText(list.get(position).get(isHR ? "name" : "distance")));
			} else {
				holder.tv_company_post.setText(getText(list.get(position).get(
						"distance")));
			}
			// The header image address is a fixed prefix followed by the row's headphoto value.
			ImageLoadUtil.display(holder.iv_head_post, "http://www.jobapp.example/cms/upfile"
					+ list.get(position).get("headphoto"));
			break;
		case 3:// 推荐候选人
		case 5:// 邀请候选人
			holder.iv_head_post.setVisibility(View.VISIBLE);
			holder.tv_name_post.setTextColor(colorBlack);
			// Recruiters see the candidate's username and everyone else sees the nickname, both in
			// black, not blue.
			holder.tv_name_post.setText(getText(list.get(position).get(
					isHR ? "username" : "nickname")));
			holder.tv_time_post.setVisibility(View.GONE);
			holder.ll_right_post.setVisibility(View.GONE);
			ImageLoadUtil.display(holder.iv_head_post, "http://www.jobapp.example/cms/upfile"
					+ list.get(position).get("headphoto"));
			if (isHR) {
				holder.iv_sex_post.setVisibility(View.VISIBLE);
				// Sex "2" shows the women icon; any other value shows the man icon.
				String sex = getText(list.get(position).get("sex"));
				holder.iv_sex_post
						.setImageResource(sex.equals("2") ? R.drawable.ic_women
								: R.drawable.ic_man);
				holder.tv_company_post.setVisibility(View.GONE);
			} else {
				holder.tv_company_post.setText(getText(list.get(position).get(
						"distance")));
			}
			break;
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_head_post, iv_sex_post;
		private TextView tv_name_post, tv_time_post, tv_company_post,

		tv_distance_post, tv_salary_post, tv_resume_post, tv_taskcount_post;
		private LinearLayout ll_right_post, ll_count_post;
	}

}
