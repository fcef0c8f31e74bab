/*
 * Lays out one album's images as a grid you can select from, with selection capped at MAX_COUNT.
 * The constructor seeds selectedMap from items already flagged. Each click flips the item's
 * isSelected flag in the caller's list, updates selectedMap and the check mark, then sends the
 * handler a copy of the map.
 */
package com.obvoro.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.photo.ImageItem;

import java.util.HashMap;
import java.util.List;

/**
 * 一个相册里的图片网格，点图片选中或取消。
 * 每次选中改变向handler发送what=1、obj=选中的图片(id -> 路径)；已选满MAX_COUNT张再选时发送what=0。
 */
public class ImageGridAdapter extends BaseAdapter {

	/** 最多选择的张数 */
	public static final int MAX_COUNT = 6;

	private Activity activity;
	private List<ImageItem> dataList;
	private Handler handler;
	/**
	 * Maps imageId to imagePath. Its size is the count checked against MAX_COUNT.
	 */
	private HashMap<String, String> selectedMap = new HashMap<String, String>();

	public ImageGridAdapter(Activity activity, List<ImageItem> dataList, Handler handler) {
		this.activity = activity;
		this.dataList = dataList;
		this.handler = handler;
		// 传入时已选中的图片
		if (dataList != null) {
			for (ImageItem item : dataList) {
				if (item.isSelected) {
					selectedMap.put(item.imageId, item.imagePath);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_image_grid, parent, false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image_grid);
			holder.tv_check = (TextView) convertView.findViewById(R.id.tv_check_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		// Cleared first so a recycled cell does not show its previous picture while the new one
		// loads.
		holder.iv_image.setImageBitmap(null);
		JobsAppliaction.getInstance().getImageLoader().displayImage("file://" + path, holder.iv_image);
		holder.tv_check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		holder.iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only adding is blocked at the cap; deselecting always works. Example: with 6
				// selected, tapping an unselected seventh sends what=0 and changes nothing, while
				// tapping a selected one drops the count to 5.
				if (!item.isSelected && selectedMap.size() >= MAX_COUNT) {
					handler.sendEmptyMessage(0);
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selectedMap.put(item.imageId, item.imagePath);
				} else {
					selectedMap.remove(item.imageId);
				}
				holder.tv_check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				// A copy is sent so the receiver's map does not change under it on later clicks.
				handler.sendMessage(handler.obtainMessage(1, new HashMap<String, String>(selectedMap)));
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_image;
		TextView tv_check;
	}
}
