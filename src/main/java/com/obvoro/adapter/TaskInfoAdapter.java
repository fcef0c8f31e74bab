/*
 * Lists candidate rows for a task screen: header image, sex icon, type icon, user name and a
 * button that opens LookResumeActivity for that row. getView reads each row's map from the
 * inherited list and, when no recycled view is passed in, inflates item_taskinfo and caches its
 * widgets and the button's first background in a ViewHolder tag. The button's background depends
 * on the row's viewmobile value. Each click records a per-row "islook" flag through SaveUtil
 * before starting the activity with the row's user, position and resume ids.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.LookResumeActivity;
import com.obvoro.activity.ResumManager;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.SaveUtil;

import java.util.HashMap;

public class TaskInfoAdapter extends JobBaseAdapter {

	private String type = "1";
	private JobsListener.OnChartIconListener chartIconListener;
	private boolean isResume = false;
	private boolean isFirst = true;
	private HashMap<String, String> checkMap;
	private int mStatus = -1;
	private String taskid;
	private boolean isTask = false;// 是否悬赏任务界面
	private int drawable_gray;
	private int color_gray;
	private SaveUtil saveUtil;
	private ImageLoader imageLoader;// 加载图片工具
	private BaseActivity activity;
	private int count;
	private Resources resource;

	/**
	 * Takes the image loader and SaveUtil from the application singleton and resolves the gray
	 * color once, so getView doesn't look them up for each row.
	 */
	public TaskInfoAdapter(Context context, BaseActivity activity) {
		super(context, activity);
		this.activity = activity;
		imageLoader = JobsAppliaction.getInstance().getImageLoader();
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		checkMap = new HashMap<String, String>();
		resource = context.getResources();
		// True only when the host activity's simple class name equals ResumManager's.
		isResume = activity.getClass().getSimpleName()
				.equals(ResumManager.class.getSimpleName());
		color_gray = context.getResources().getColor(R.color.gray_info);
		drawable_gray = R.drawable.ic_install;

	}

	public void setOnCheckListener(JobsListener.OnChartIconListener chartIconListener) {
		this.chartIconListener = chartIconListener;
	}

	public void setCheckMap(HashMap<String, String> checkMap) {
		this.checkMap = checkMap;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_taskinfo, null);
			holder.iv_header_taskinfo = (ImageView) convertView
					.findViewById(R.id.iv_header_taskinfo);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_look_taskinfo = (TextView) convertView
					.findViewById(R.id.tv_look_taskinfo);
			// The layout's own background is kept here so it can be restored after a recycled row
			// was given the flat gray color.
			holder.look_bg = holder.tv_look_taskinfo.getBackground();

			holder.tv_status_task = (TextView) convertView
					.findViewById(R.id.tv_status_task);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String uri = "http://www.jobapp.example/cms/upfile"
				+ list.get(position).get("headphoto");
		ImageLoadUtil.display(holder.iv_header_taskinfo, uri);
		boolean isWomen = getText(list.get(position).get("sex")).equals("2");
		holder.iv_sex.setBackgroundResource(isWomen ? R.drawable.ic_women
				: R.drawable.ic_man);
		// viewmobile "1" paints the button flat gray and any other value restores the saved
		// background; because both branches set it, a recycled row never keeps the wrong one.
		if (getText(list.get(position).get("viewmobile")).equals("1"))
			holder.tv_look_taskinfo.setBackgroundDrawable(new ColorDrawable(resource
					.getColor(R.color.gray_info)));
		else
			holder.tv_look_taskinfo.setBackgroundDrawable(holder.look_bg);
		// A new listener is attached on every bind, so it always captures this call's final
		// position.
		holder.tv_look_taskinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag key is "islook" plus the row id, e.g. id 37 gives "islook37"; it is
				// written as 1 only if not already set.
				boolean is_look = saveUtil.getIntFromEditPop("islook"
						+ list.get(position).get("id")) == 1;
				if (!is_look) {
					saveUtil.setIntToEditPop("islook"
							+ list.get(position).get("id"), 1);
				}
				Intent intent = new Intent(activity, LookResumeActivity.class);
				// userid and id must be present in the map, since toString is called on them
				// directly rather than through getText.
				String userid_look = list.get(position).get("userid").toString();
				String positionid_look = list.get(position).get("id")
						.toString();
				intent.putExtra("userid", userid_look);
				intent.putExtra("positionid",
						getText(list.get(position).get("positionid")));
				// The row's own id is passed as "resumeid", while "positionid" comes from the
				// map's positionid key.
				intent.putExtra("resumeid", positionid_look);
				activity.startActivity(intent);
			}
		});
		boolean isSelf = getText(list.get(position).get("type")).equals("2");
		// Type "2" selects ic_reward_top and any other value selects the ic_reward_top_select
		// variant.
		holder.iv_type.setBackgroundResource(isSelf ? R.drawable.ic_reward_top
					: R.drawable.ic_reward_top_select);// 自荐or悬赏
		holder.tv_name.setText(getText(list.get(position).get("username")));

		// Every row after the first gets a 20 px top gap.
		if (position > 0)
			convertView.setPadding(0, 20, 0, 0);

		return convertView;
	}

	class ViewHolder {
		ImageView iv_header_taskinfo, iv_sex, iv_type;
		TextView tv_look_taskinfo, tv_name, tv_status_task;
		/**
		 * Original background of tv_look_taskinfo, captured once at inflation and reused on later
		 * binds.
		 */
		Drawable look_bg;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setIsTask(boolean isTask) {
		this.isTask = isTask;
	}

}
