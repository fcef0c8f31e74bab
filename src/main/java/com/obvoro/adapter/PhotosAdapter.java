/*
 * Shows the photos picked for a new topic. The last entry of list is the add-photo tile, and
 * earlier entries hold a Bitmap under "bitmap". Tapping an entry's delete icon removes that entry
 * and redraws the grid, while the last tile's delete icon does nothing.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvoro.R;

/**
 *  发布话题图片的适配器
 */
public class PhotosAdapter extends JobBaseAdapter {

	public PhotosAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photos_topic, null);
			viewHolder.iv_photo_addtopic = (ImageView) convertView.findViewById(R.id.iv_photo_addtopic);
			viewHolder.iv_delete_addtopic = (ImageView) convertView.findViewById(R.id.iv_delete_addtopic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (position == list.size()-1) {
			viewHolder.iv_photo_addtopic.setImageResource(R.drawable.icon_photo_add_n);
		}else if(list.get(position).get("bitmap")!=null){//显示图片
			viewHolder.iv_photo_addtopic.setImageBitmap((Bitmap) list.get(position).get("bitmap"));
		}
		
		viewHolder.iv_delete_addtopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == list.size()-1) {
					return;
				}
				// Removing shifts later entries down; notifyDataSetChanged rebinds the visible
				// tiles so their captured positions match again.
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder{
		ImageView iv_photo_addtopic;
		ImageView iv_delete_addtopic;
	}
	
}
