/*
 * Lists photo albums as rows, each showing the album's first image as cover, its name and its
 * image count. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.obvoro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.photo.ImageBucket;
import com.obvoro.photo.ImageItem;

import java.util.List;

/**
 * 相册文件夹列表：封面(第一张图)、文件夹名、图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity activity;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity activity, List<ImageBucket> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_image_bucket, parent, false);
			holder = new ViewHolder();
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover_bucket);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_bucket);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count_bucket);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.tv_name.setText(bucket.bucketName);
		// Uses the bucket's count field, not the size of imageList. Example: count 12 shows as
		// "12张".
		holder.tv_count.setText(bucket.count + "张");
		// Cleared first so a recycled row whose album has no images does not keep the cover from
		// its old album.
		holder.iv_cover.setImageBitmap(null);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			// The thumbnail is preferred, with the full image as fallback.
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			JobsAppliaction.getInstance().getImageLoader().displayImage("file://" + path, holder.iv_cover);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_cover;
		TextView tv_name;
		TextView tv_count;
	}
}
