/*
 * Binds each list entry's "photo", "name" and "createtime" values to an item_action_list row,
 * recycling row views through a ViewHold stored as the view's tag and loading the photo through
 * the application's shared ImageLoader.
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
import com.obvoro.activity.BaseActivity;

public class ActionAdapter extends JobBaseAdapter {

	private ImageLoader imageLoader;
	
	public ActionAdapter(Context context, BaseActivity baseActivity) {
		super(context, baseActivity);
		imageLoader = JobsAppliaction.getInstance().getImageLoader();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHold viewHold;
		// A new row is inflated only when no recycled view is offered; otherwise the row's cached
		// holder is reused.
		if(view == null){
			viewHold = new ViewHold();
			view = LayoutInflater.from(context).inflate(R.layout.item_action_list, null);
			
			viewHold.iv_icon_item_aciton = (ImageView)view.findViewById(R.id.iv_icon_item_aciton);
			viewHold.iv_line = (ImageView)view.findViewById(R.id.iv_line);
			viewHold.tv_title_item_action = (TextView)view.findViewById(R.id.tv_title_item_action);
			viewHold.tv_time_item_action = (TextView)view.findViewById(R.id.tv_time_item_action);
			
			view.setTag(viewHold);
		}else{
			viewHold = (ViewHold)view.getTag();
		}
		
		// The entry's photo value is appended to a fixed base address to form the image address.
		String uri = "http://www.jobs-portal.example/cms/upfile" + list.get(position).get("photo");
		imageLoader.displayImage(uri, viewHold.iv_icon_item_aciton);
		viewHold.tv_title_item_action.setText(getText(list.get(position).get("name")));
		viewHold.tv_time_item_action.setText(getText(list.get(position).get("createtime")));
		
		// the first item has no separator line above it
		if(position == 0)
			viewHold.iv_line.setVisibility(View.GONE);
		else
			viewHold.iv_line.setVisibility(View.VISIBLE);
		
		return view;
	}
	
	class ViewHold{
		private TextView tv_title_item_action,tv_time_item_action;
		private ImageView iv_icon_item_aciton,iv_line;
	}
	
	
}
