/*
 * Binds each friend-request row to a recycled view that holds an avatar, a nickname and an action
 * button, drawing rows from the inherited list of maps. The button's text and background follow
 * the row's status value. A tap on a status "3" row goes to the Handler set through setHander as a
 * message with what 0 and the row position as obj. Until setHander is called, taps are ignored.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.util.ImageLoadUtil;

public class NewFriendsAdapter extends JobBaseAdapter{
	private BaseActivity activity;
	private Handler handler;
	private Resources resources;
	public NewFriendsAdapter(Context context,BaseActivity activity) {
		super(context);
		this.resources = context.getResources();
		this.activity = activity;
	}
	/** 设置handler */
	public void setHander(Handler handler){
		this.handler = handler;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no view to reuse, so the layout is inflated once and
		// its children are cached in a ViewHolder stored as the tag; later calls fetch them back
		// through getTag instead of searching the layout again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_newfriend, null);
			holder.iv_header_newfriend = (ImageView) convertView.findViewById(R.id.iv_header_newfriend);
			holder.tv_name_newfriend = (TextView) convertView.findViewById(R.id.tv_name_newfriend);
			holder.bt_add_newfriend = (Button) convertView.findViewById(R.id.bt_add_newfriend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//名片头像
		String headPath = "http://www.appserver.example/cms/upfile" + list.get(position).get("headforum");
		//获取头像
		ImageLoadUtil.display(holder.iv_header_newfriend, headPath);
		
		//名字
		String myName = getText(list.get(position).get("nickname"));
		holder.tv_name_newfriend.setText(myName);
		
		// status is final so the click listener below can read the value captured for this row:
		// "3" shows an accept button with a selector background, "2" shows it as accepted and "1"
		// as waiting for verification, both on a plain white background.
		final String status = getText(list.get(position).get("status"));
		if (status.equals("3")) {
			holder.bt_add_newfriend.setText("接受");
			holder.bt_add_newfriend.setBackgroundResource(R.drawable.shape_white_selector);
		}else if (status.equals("2")){
			holder.bt_add_newfriend.setText("已接受");
			holder.bt_add_newfriend.setBackgroundColor(resources.getColor(R.color.white));
		}else if (status.equals("1")){
			holder.bt_add_newfriend.setText("等待验证");
			holder.bt_add_newfriend.setBackgroundColor(resources.getColor(R.color.white));
		}
		
		//接受好友请求便捷
		holder.bt_add_newfriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only status "3" rows send a message, and only once a handler has been set; for
				// example, a tap on the row at position 4 sends a message with what 0 and obj 4.
				if (status.equals("3") && handler != null) {
					handler.sendMessage(handler.obtainMessage(0, position));
				}
			}
		});
		
		//点击头像暂无操作
		holder.iv_header_newfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		ImageView iv_header_newfriend;
		TextView tv_name_newfriend;
		Button bt_add_newfriend;
		TextView tv_from_newfriend;
	}

}
