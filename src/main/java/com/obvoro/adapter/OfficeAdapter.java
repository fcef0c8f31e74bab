/*
 * Shows a list of office or teaching entries, each with a time span, an institution name and a job
 * or education line, and lets rows be marked for deletion. Callers change the display through
 * setType, setShowList and setDelete, and getView reads these flags on every bind. setDelete and
 * setSelectAll refresh the list themselves, while setType and setShowList do not, so the caller
 * must refresh after those. The selection lives in checkMap, keyed by the row position as a string
 * with the row id as value, and is read back with getCheckMap.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoro.R;

import java.util.HashMap;

public class OfficeAdapter extends JobBaseAdapter{
	private boolean isListMode = false;
	private boolean isDeleteMode = false;
	private boolean isProjectMode = false;
	private boolean isItemClickable = true;
	private int type;
	private String listTxt;
	public OfficeAdapter(Context context) {
		super(context);
		this.checkMap = new HashMap<String, Object>();
	}
	/** 设置类型，1 为教学列表 */
	public void setType(int type){
		this.type = type;
		// Only type 1 loads the teaching list label; any other type leaves listTxt as it was, and
		// getView reads it only when type is 1.
		if (type == 1) {
			listTxt =  context.getResources().getString(R.string.enducation_list);
		}
	}
	@Override
	public HashMap<String, Object>  getCheckMap(){
		return checkMap;
	}
	/**传入项目id string ，id */
	public void setHashMap(HashMap<String, Object> map){
		// A null map is ignored, so checkMap keeps its current map; a non-null map replaces it by
		// reference, so later selections write into the caller's own map.
		if (map != null) {
			this.checkMap = map;
		}
	}
	/**
	 * 设置为列表查看模式
	 * 
	 * @param isList
	 *            项目详细页是否只是列表，皆为实际项目数
	 */
	public void setShowList(boolean isList,boolean isProject) {
		isListMode = isList;
		this.isProjectMode = isProject;
	}

	/**
	 * 根据isClick判断是否设置不可点击
	 * 
	 * @param isClick
	 */
	public void setClickable(boolean isClick) {
		isItemClickable = isClick;
	}
	/**
	 * 是否全选
	 * 
	 * @param isCheck
	 *            true - 全选 false - 取消全选
	 */
	public void setSelectAll(boolean isCheck) {
		// Clearing first means deselecting leaves an empty map, and selecting rebuilds it from
		// every position; for a three-row list the map holds keys "0", "1" and "2", each mapped to
		// that row's id.
		checkMap.clear();
		if (isCheck) {
			for (int i = 0,length = list.size(); i < length; i++) {
					checkMap.put(String.valueOf(i), list.get(i).get("id"));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 根据变量isDeleteMode 判断显示隐藏Delete按钮
	 * 
	 * @param flag
	 *            true - 显示 false - 隐藏
	 */
	public void setDelete(boolean flag) {
		this.isDeleteMode = flag;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_office_list, null);
			holder.tv_check_item_office = (TextView) convertView
					.findViewById(R.id.tv_check_item_office);
			holder.tv_time_item_office = (TextView) convertView
					.findViewById(R.id.tv_time_item_office);
			holder.tv_cname_item_office = (TextView) convertView
					.findViewById(R.id.tv_cname_item_office);
			holder.tv_job_item_office = (TextView) convertView
					.findViewById(R.id.tv_job_item_office);
			holder.tv_jobheader_item_office = (TextView) convertView
					.findViewById(R.id.tv_jobheader_item_office);
			holder.tv_edit_item_office = (TextView) convertView
					.findViewById(R.id.tv_edit_item_office);
			holder.tv_jobs_item_office = (TextView) convertView
					.findViewById(R.id.tv_jobs_item_office);
			holder.ll_job_item_office = (LinearLayout) convertView
					.findViewById(R.id.ll_job_item_office);
			holder.ll_item_office = (LinearLayout) convertView
					.findViewById(R.id.ll_item_office);
			holder.ll_check_office = (LinearLayout) convertView
					.findViewById(R.id.ll_check_office);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 添加数据
		String ttmm = getText(list.get(position).get("starttime"));//开始时间
		// The time line shows only when a start time exists, as the start, a dash, then the end;
		// for start "A" and end "B" the text is "A-B".
		if (ttmm.length() > 0) {
			//时间
			String tt2 = getText(list.get(position).get("endtime"));//结束时间
			holder.tv_time_item_office.setVisibility(View.VISIBLE);
			holder.tv_time_item_office.setText(ttmm + "-" + tt2);
		} else {
			holder.tv_time_item_office.setVisibility(View.GONE);
		}
		
		//教育机构
		String str1 = getText(list.get(position).get("name"));
		if (str1.length() > 0) {
			holder.tv_cname_item_office.setVisibility(View.VISIBLE);//教育机构
			holder.tv_cname_item_office.setText(str1);
		} else {
			holder.tv_cname_item_office.setVisibility(View.GONE);
		}
		
		//职位
		if (type == 1) {
			//教学
			String str3 = getText(list.get(position).get("education"));
			if (str3.length() > 0) {
				holder.ll_job_item_office.setVisibility(View.VISIBLE);
				holder.tv_job_item_office.setVisibility(View.VISIBLE);
				holder.tv_jobheader_item_office.setVisibility(View.GONE);
				holder.tv_job_item_office.setText(str3);
			}else {
				holder.ll_job_item_office.setVisibility(View.GONE);
				holder.tv_job_item_office.setVisibility(View.GONE);
				holder.tv_jobheader_item_office.setVisibility(View.VISIBLE);
			}
		}else {
			//其他项目
			String str3 = getText(list.get(position).get("postionname"));//职位
			
			if (str3.length() > 0) {
				holder.ll_job_item_office.setVisibility(View.VISIBLE);
				holder.tv_job_item_office.setVisibility(View.VISIBLE);
				holder.tv_job_item_office.setText(str3);
			}else {
				holder.ll_job_item_office.setVisibility(View.GONE);
				holder.tv_job_item_office.setVisibility(View.GONE);
			}
		}
		
		// Delete mode
		holder.tv_check_item_office.setVisibility(isDeleteMode ? View.VISIBLE: View.GONE);
		
		//根据传入的isProjectMode决定是否显示教学/
		if (isListMode) {
			holder.ll_job_item_office.setVisibility(View.GONE);
			if (isProjectMode ) {//教学及其他项目
			}else {//项目
				holder.tv_edit_item_office.setVisibility(View.GONE);
				holder.tv_jobs_item_office.setVisibility(View.VISIBLE);
				if (type == 1) {//教学
					holder.tv_jobs_item_office.setText(listTxt);
				}
			}
		}

		// Delete mode hides the edit text and draws the checkbox from checkMap on every bind, so a
		// recycled view always shows the selection of the position it now holds.
		if (isDeleteMode) {
			holder.tv_edit_item_office.setVisibility(View.GONE);
			final boolean isCheck = checkMap.containsKey(String
					.valueOf(position));
			holder.tv_check_item_office
					.setBackgroundResource(isCheck ? R.drawable.ic_checkbox_check
							: R.drawable.ic_checkbox_default);
			// The whole row, not just the checkbox, toggles this position in checkMap when tapped.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {   
					itemClickWithCheck(position);
				}
			});
		} else {
			// setOnClickListener makes a view clickable even when given null, so
			// setClickable(false) must follow to keep the row from reacting to taps after leaving
			// delete mode.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			// The edit text is hidden first and shown again only outside list mode, so a recycled
			// view never keeps a stale visibility.
			holder.tv_edit_item_office.setVisibility(View.GONE);
			if (!isListMode) {
				holder.tv_edit_item_office.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Adds the row id, passed through getText, under the position string when the position is
	 * absent, and removes it when present, then redraws so the checkbox updates; outside delete
	 * mode it does nothing. For example, tapping position 2 twice first adds key "2" and then
	 * removes it.
	 */
	public void itemClickWithCheck(int position) {
		if (isDeleteMode) {
			boolean isCheck = checkMap.containsKey(String.valueOf(position));
			if (!isCheck) {
				checkMap.put(String.valueOf(position),getText(list.get(position).get("id")) );
			} else {
				checkMap.remove(String.valueOf(position));
			}
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView tv_check_item_office;
		TextView tv_time_item_office;// 时间
		TextView tv_cname_item_office;
		TextView tv_job_item_office;
		TextView tv_jobheader_item_office;
		TextView tv_edit_item_office;
		TextView tv_jobs_item_office;
		private LinearLayout ll_job_item_office;
		private LinearLayout ll_item_office, ll_check_office;
	}

}
