/*
 * Serializable record for one gallery image: id, thumbnail path, full path and selection flag.
 */
package com.obvoro.photo;

import java.io.Serializable;

/**
 * Client 功能：手机图库中的一个图片
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
