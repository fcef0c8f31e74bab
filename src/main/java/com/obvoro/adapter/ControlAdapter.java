/*
 * Shows account rows that work in two modes. In normal mode, tapping the edit icon or the row
 * sends a Handler message whose what value is the row position. In delete mode, taps toggle
 * entries in checkMap, a map inherited from JobBaseAdapter that is keyed by the position as a
 * String and holds the row's "userid". setSelectAll and setDelete change this state and redraw the
 * list. updateView runs last in getView and decides the icon background.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.util.ImageLoadUtil;

import java.util.HashMap;

public class ControlAdapter extends JobBaseAdapter {

	/**
	 * Worked out once in the constructor from the saved registration type "2". A later change to
	 * that setting is not seen until a new adapter is built.
	 */
	private boolean isHR = false;
	private boolean isDeleteMode = false;
	private Handler handler;
	private ImageLoader imageLoader;
	
	public ControlAdapter(Context context) {
		super(context);
		checkMap = new HashMap<String, Object>();
		imageLoader = JobsAppliaction.getInstance().getImageLoader();
		isHR = JobsAppliaction.getInstance().getSaveUtil().getRegtype().equals("2")?true:false;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public HashMap<String, Object> getCheckMap() {
		return checkMap;
	}
	
	public void setHashMap(HashMap<String, Object> checkMap) {
		// A null argument is ignored and the current map is kept. A non-null map is used directly,
		// so the caller and this adapter share it.
		if (null != checkMap) {
			this.checkMap = checkMap;
		}
	}
	
	/**
	 * Clearing first makes deselect-all leave an empty map. Select-all keys positions "0" to "n-1"
	 * with each row's "userid" value.
	 */
	public void setSelectAll(boolean isSelectAll) {
		checkMap.clear();
		if (isSelectAll) {
			// For example, three rows give the keys "0", "1" and "2", each mapped to that row's
			// "userid".
			for (int i = 0, size = list.size(); i < size; i++) {
				checkMap.put(String.valueOf(i), getText(list.get(i).get("userid")));
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Switching modes does not clear checkMap, so selections stay when delete mode is turned off
	 * and on again.
	 */
	public void setDelete(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
		notifyDataSetChanged();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_account, null);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.iv_header_account = (ImageView) convertView.findViewById(R.id.iv_header_account);
			holder.iv_edit_account = (ImageView) convertView.findViewById(R.id.iv_edit_account);
			holder.tv_name_account = (TextView) convertView.findViewById(R.id.tv_name_account);
			holder.tv_area_account= (TextView) convertView.findViewById(R.id.tv_area_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (isDeleteMode) {
			boolean isCheck = checkMap.containsKey(String.valueOf(position));
			// updateView replaces this background at the end of getView, so only the visibility
			// set in this block has effect.
			holder.iv_edit_account.setBackgroundResource(isCheck ? R.drawable.ic_checkbox_check : R.drawable.ic_checkbox_default);
			holder.iv_edit_account.setVisibility(View.VISIBLE);
		} else {
			holder.iv_edit_account.setBackgroundResource(R.drawable.ic_edit);
			// Outside delete mode, HR accounts hide the edit icon.
			holder.iv_edit_account.setVisibility(isHR ? View.GONE : View.VISIBLE);
		}
		
		holder.tv_name_account.setText(getText(list.get(position).get("username")));
		// Keeps the area parts from index 2 on, with commas between them. For example, "A,B,C,D"
		// gives "C,D", and two parts or fewer give an empty string.
		String [] citys = getText(list
				.get(position).get("area")).split(",");
		StringBuilder city = new StringBuilder();
		if(citys != null) {
			for (int i = 0; i < citys.length; i++) {
				if(i > 2) {
					city.append(",");
				}
				if(i > 1) {
					city.append(citys[i]);
				}
			}
		}
		holder.tv_area_account.setText(city.toString());
		String sex = getText(list.get(position).get("sex"));
		// A sex value of "2" shows the women icon. Any other value, including an empty one, shows
		// the man icon.
		holder.iv_sex.setImageResource(sex.equals("2") ? R.drawable.ic_women : R.drawable.ic_man);
		String imgurl = "http://www.jobsite.example/cms/upfile" + list.get(position).get("headphoto");
		ImageLoadUtil.display(holder.iv_header_account,imgurl);
		

	    // A new listener is attached on every bind and captures the final position, so a recycled
	    // view always acts on the row it now shows.
	    holder.iv_edit_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isDeleteMode) {
					if(handler != null) {
						handler.sendEmptyMessage(position);
					}
				} else {
					// In delete mode, a tap on the icon adds the row's userid if the row is not
					// checked and removes it if it is, then redraws.
					boolean isCheck = checkMap.containsKey(String.valueOf(position));
					if(!isCheck) {
						checkMap.put(String.valueOf(position), getText(list.get(position).get("userid")));
					} else {
						checkMap.remove(String.valueOf(position));
					}
					notifyDataSetChanged();
				}
			}
	    });
	    
	    convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row taps do nothing when the saved getType() is "2". This is a different setting
				// from getRegtype, which isHR uses, and it does not apply to the icon.
				if (!JobsAppliaction.getInstance().getSaveUtil().getType()
						.equals("2")) {
					if (isDeleteMode) {
						boolean isCheck = checkMap.containsKey(String
								.valueOf(position));
						if (!isCheck) {
							checkMap.put(String.valueOf(position), getText(list
									.get(position).get("userid")));
						} else {
							checkMap.remove(String.valueOf(position));
						}
						notifyDataSetChanged();
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(position);
						}
					}
				}
			}
	    });
		boolean isCheck = checkMap.containsKey(String.valueOf(position));
		updateView(holder, isCheck);
		return convertView;
	}

	/**
	 * In delete mode the icon shows the flow check or uncheck drawable for the row's key in
	 * checkMap; otherwise it shows the edit drawable.
	 */
	private void updateView(ViewHolder holder, boolean isCheck) {
		if (isDeleteMode) {
			holder.iv_edit_account
					.setBackgroundResource(isCheck ? R.drawable.ic_flow_check
							: R.drawable.ic_flow_uncheck);
		} else {
			holder.iv_edit_account.setBackgroundResource(R.drawable.ic_edit);
		}
	}

	class ViewHolder {
		private ImageView iv_header_account;
		private ImageView iv_edit_account;
		private TextView tv_name_account;
		private TextView tv_area_account;
		private ImageView iv_sex;
	}
}
