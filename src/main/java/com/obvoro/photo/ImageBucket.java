/*
 * Plain data holder for one gallery folder: its name, image count and images.
 */
package com.obvoro.photo;

import java.util.List;

/**
 * 
 * Client 功能： 手机图库中的一个图片文件夹，包括文件夹名字，图片数目，图片列表
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
