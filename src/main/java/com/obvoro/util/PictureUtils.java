/*
 * Helpers that load, downscale, rotate and save photos as JPEG, and size the banner and licence
 * image views from the screen width. A typical flow decodes with getSmallBitmap, reads the EXIF
 * angle with readPictureDegree, rotates with rotaingImageView, then writes through saveBitmap.
 * Both save methods share one private writer that differs only in quality.
 */
package com.obvoro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvoro.view.ScrollViewPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：读取、缩放、按拍摄方向旋转、压缩保存，以及广告条和执照图的尺寸
 */
public class PictureUtils {

	/** 压缩保存（上传用）的 JPEG 质量 */
	private static final int QUALITY_COMPRESS = 60;
	/** 原样保存的 JPEG 质量 */
	private static final int QUALITY_FULL = 100;

	/**
	 * 读取图片文件，文件不存在或无法解析时返回 null
	 */
	public static Bitmap readFile(String path) {
		// Checks that the path is a regular file first, so directories and missing files return
		// null without decoding.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 压缩后保存到 path（覆盖原文件），成功返回 true
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return save(bitmap, path, QUALITY_COMPRESS);
	}

	/**
	 * 按原质量保存到 path（覆盖原文件）
	 */
	public static void saveBitmap1(Bitmap bitmap, String path) {
		save(bitmap, path, QUALITY_FULL);
	}

	private static boolean save(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing folders are created so that writing to a new path works; if creation fails,
		// opening the stream throws the IOException handled below.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Returns whatever compress reports. The stream is closed in finally even when
			// compress fails, and errors on close are ignored.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			Tools.Log("保存图片失败：" + path);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按目标宽高缩小读取（采样率取2的幂，结果不小于目标尺寸），避免大图占满内存
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions. The sample doubles while the halved image
		// still covers the target. For 4000x3000 with a 1000x700 target: 2 gives 2000x1500 and 4
		// gives 1000x750, while 8 would give 500 wide, so 4 is used. A width or height of 0 or
		// less decodes at full size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取照片的拍摄方向（EXIF），返回需要旋转的角度：0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped or transposed orientations fall to 0, so only pure rotations are reported.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Tools.Log("读取图片方向失败：" + path);
			return 0;
		}
	}

	/**
	 * 将图片顺时针旋转 angle 度；角度为0或图片为空时原样返回
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// For 0, 360 or a null bitmap the same object is returned, not a copy; otherwise a new
		// filtered bitmap is returned.
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 广告条：宽为屏幕宽，高按 800:300 的比例
	 */
	public static void setBanner(ScrollViewPage viewPage) {
		int sw = screenWidth(viewPage);
		// For example, a 1080 px screen gives 1080 by 405.
		setSize(viewPage, sw, sw * 300 / 800);
	}

	/**
	 * 营业执照图：按 480:370 的比例（与上传的照片尺寸一致），宽为屏幕宽的 480/800
	 */
	public static void setAudit(ImageView imageView) {
		int sw = screenWidth(imageView);
		// For example, a 1080 px screen gives 648 by 499, since integer division drops the half.
		setSize(imageView, sw * 480 / 800, sw * 370 / 800);
	}

	private static int screenWidth(View view) {
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 尺寸有变化时才重新设置，避免在布局监听里反复触发布局
	 */
	private static void setSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else if (lp.width != width || lp.height != height) {
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}
}
