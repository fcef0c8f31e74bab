/*
 * Reads every image in the media store and groups the images by folder for an album picker. init
 * must run first to supply the content resolver. getImagesBucketList builds the folder map on
 * first use or when a refresh is asked for, pairing each image with its thumbnail path from a
 * separate query. Results stay cached in the singleton between calls.
 */
package com.obvoro.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 手机相册：从系统媒体库读出所有照片，按所在文件夹分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver resolver;
	/** 文件夹 id -> 文件夹，按最新照片的先后排列 */
	private LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set after the first build, so later calls reuse the cached folders unless refresh is true.
	 */
	private boolean hasBuilt = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context's resolver is kept; later calls do nothing.
		if (resolver == null) {
			resolver = context.getContentResolver();
		}
	}

	/**
	 * 取相册列表；refresh 为 true 或还没读过时重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		// Returns a new list each time, but the folder objects inside are the cached ones and are
		// replaced on the next rebuild.
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	/**
	 * 照片 id -> 缩略图路径
	 */
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		if (cursor == null) {
			return thumbnails;
		}
		try {
			while (cursor.moveToNext()) {
				// Keyed by image id; if the store lists several thumbnails for one image, the last
				// row wins.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return thumbnails;
	}

	private void buildImagesBucketList() {
		// Cleared first so that a refresh drops folders whose images are gone.
		bucketMap.clear();
		HashMap<String, String> thumbnails = getThumbnails();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String bucketId = cursor.getString(1);
					String bucketName = cursor.getString(2);
					String path = cursor.getString(3);
					// Rows without a file path are skipped and counted in no folder.
					if (path == null) {
						continue;
					}
					ImageBucket bucket = bucketMap.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						bucketMap.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					// 系统没有缩略图时用原图
					String thumbnail = thumbnails.get(id);
					item.thumbnailPath = thumbnail != null ? thumbnail : path;
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		hasBuilt = true;
	}
}
