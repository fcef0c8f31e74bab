/*
 * Launches the system camera and crop screens for results and keeps the target image location in
 * one static path field shared by every instance, so whichever call last sets it decides what
 * later calls read and write. takePhotos, takePhotoIntent, cropPhotoIntent, newPhotoFile, cutPhoto
 * and setPath set that path. The rotaingPhoto overloads read it on a new thread, decode the image,
 * rotate it by its stored orientation and report to a listener or Handler. After takePhotos
 * registers this object as its own listener, onPhotoReturn writes the rotated bitmap back to the
 * same file in the way chosen by type.
 */
package com.obvoro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.bluemobi.tools.Utility;
import com.obvoro.activity.CropActivity;
import com.obvoro.listener.JobsListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PhotosUtil implements JobsListener.OnPhotoListener {
	private String photoName = "";
	private Activity activity;
	/**
	 * Static, so a path set through one instance is the one every other instance reads.
	 */
	private static String path = "";

	/**
	 * Only takePhotos assigns this, so before that call the rotaingPhoto overloads do not trigger
	 * the save-back in onPhotoReturn.
	 */
	private JobsListener.OnPhotoListener mOnPhotoListener;

	/**
	 * Read by onPhotoReturn when its thread runs: 2 saves through saveBitmap, 1 through
	 * saveBitmap1, any other value re-decodes and rotates the file before saveBitmap1.
	 */
	private int type = 1;

	private StringBuilder photos;

	public PhotosUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 照相
	 */
	public void takePhotos() {
		// Registers this object so that each later rotaingPhoto result is also written back to
		// disk by onPhotoReturn.
		mOnPhotoListener = this;
		photos = new StringBuilder();
		Intent intentCamera = new Intent();
		intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is the current epoch milliseconds plus ".png", so calls in different
		// milliseconds get different files.
		photoName = System.currentTimeMillis() + ".png";
		path = Const.IMG_CACHE + "/" + photoName;
		// EXTRA_OUTPUT makes the camera write the full image to path; the result comes back to the
		// activity with request code 0.
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		intentCamera.putExtra("path", path);
		activity.startActivityForResult(intentCamera, 0);
	}

	/**
	 * 照相
	 */
	public File takePhotoIntent(Activity ac, int resultCode) {
		// newPhotoFile also points the static path at this file, so the rotaingPhoto overloads
		// later decode it; the resultCode argument is passed on as the request code.
		File file = newPhotoFile(null);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra("output", Uri.fromFile(file));
		ac.startActivityForResult(intent, resultCode);
		return file;
	}

	/**
	 * 删除保存的照片
	 */
	public void deletePhoto() {
		try {
			// Deletes whatever path holds now, which after cutPhoto is the cropped copy and not
			// the camera original.
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 裁剪照片
	 */
	public void cutPhoto() {
		Intent intent1 = new Intent("com.android.camera.action.CROP");
		intent1.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		// The crop input URI is built from path before this rewrite. replace changes every dot in
		// the string, e.g. "/x/123.png" becomes "/x/123cut.png".
		path = path.replace(".", "cut.");
		intent1.putExtra("output", Uri.fromFile(new File(path)));// 发送相片至这个地址
		intent1.putExtra("crop", "true");
		intent1.putExtra("aspectX", 1);
		intent1.putExtra("aspectY", 1);
		// Output size scales with screen width in integer arithmetic: a width of 1080 gives
		// 1080*100/800 = 135 by 1080*135/800 = 182.
		int width = Utility.getsW(activity);
		intent1.putExtra("outputX", width * 100 / 800);
		intent1.putExtra("outputY", width * 135 / 800);
		// Asks the crop screen to return the bitmap in the result intent as well as writing it to
		// path, under request code 3.
		intent1.putExtra("return-data", true);
		intent1.putExtra("noFaceDetection", true);// 去除人脸检测
		activity.startActivityForResult(intent1, 3);
	}

	/**
	 * 裁剪照片
	 */
	public File cropPhotoIntent(Activity activity, Uri uri, int requestCode) {
		// Writes the crop to a fresh JPEG file. With return-data false the caller reads the image
		// from the returned file, not from the result intent.
		File file = newPhotoFile(null);
		Uri newUri = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		int width = Utility.getsW(activity);
		intent.putExtra("output", newUri); // 发送相片至这个地址
		intent.putExtra("outputX", width * 100 / 800);
		intent.putExtra("outputY", width * 135 / 800);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// 去除人脸检测
		activity.startActivityForResult(intent, requestCode);
		return file;
	}

	/**
	 * 创建照片路径
	 * 
	 * @return File
	 */
	@SuppressLint("SimpleDateFormat")
	public File newPhotoFile(String otherStamp) {
		// Creates the image cache directory when it is absent, before the file name is built.
		File file = null;
		try {
			file = new File(Const.IMG_CACHE);
		} catch (Exception e) {
			Tools.Log("创建相册文件夹失败");
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = sdf.format(new Date());
		// The file name is yyyyMMddHHmmss, then otherStamp, then .jpg, inside Const.IMG_CACHE.
		// The path field and the returned File both carry the full location. Two calls
		// within the same second with the same otherStamp give the same file.
		path = timeStamp + (otherStamp == null ? "" : otherStamp) + ".jpg";
		File image = new File(file, path);
		// Stored as an absolute path, so deletePhoto and the rotaingPhoto overloads later find
		// this file.
		path = image.getAbsolutePath();
		return image;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		// Assigns the static field, so the new path applies to every instance.
		PhotosUtil.path = path;
	}

	/**
	 * 解析并旋转图片
	 */
	public void rotaingPhoto(int type, final JobsListener.OnPhotoListener onPhotoListener, final int photoSize[]) {
		// Runs on a new thread, so both listeners are called off the UI thread. photoSize needs at
		// least two entries, width then height, for the scaled decode. path is read when the
		// thread runs, so a change made before then is used; photoName is only set by takePhotos.
		this.type = type;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 解析图片
				Bitmap bt = PictureUtils.getSmallBitmap(path, photoSize[0], photoSize[1]);
				// 旋转
				int degree = PictureUtils.readPictureDegree(path);
				Bitmap rbt = PictureUtils.rotaingImageView(degree, bt);
				if (onPhotoListener != null) {
					onPhotoListener.onPhotoReturn(path, photoName, rbt, null);
				}
				if (mOnPhotoListener != null) {
					mOnPhotoListener.onPhotoReturn(path, photoName, rbt, null);
				}

			}
		}).start();
	}

	/**
	 * 解析并旋转图片
	 */
	public void rotaingPhoto(int type, final Handler handler, final int photoSize[]) {
		this.type = type;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 解析图片
				Bitmap bt = PictureUtils.getSmallBitmap(path, photoSize[0], photoSize[1]);
				// 旋转
				int degree = PictureUtils.readPictureDegree(path);
				Bitmap rbt = PictureUtils.rotaingImageView(degree, bt);
				// Sends what 0 with only the path as obj. The rotated bitmap goes only to
				// mOnPhotoListener. The handler is used without a null check here.
				handler.sendMessage(handler.obtainMessage(0, path));
				if (mOnPhotoListener != null) {
					mOnPhotoListener.onPhotoReturn(path, photoName, rbt, null);
				}
			}
		}).start();
	}

	/**
	 * 解析并旋转图片
	 */
	public void rotaingPhoto(int type, final Handler handler) {
		this.type = type;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 解析图片
				Bitmap bt = BitmapFactory.decodeFile(path);
				// 旋转
				int degree = PictureUtils.readPictureDegree(path);
				Bitmap rbt = PictureUtils.rotaingImageView(degree, bt);
				// The message uses what 0 with a map holding the keys "path" and "bitmap"; it is
				// sent only when handler is not null.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("path", path);
				map.put("bitmap", rbt);
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(0, map));
				}
				if (mOnPhotoListener != null) {
					mOnPhotoListener.onPhotoReturn(path, photoName, rbt, null);
				}
			}
		}).start();
	}

	/**
	 * 打开裁剪界面，由它按路径解析并旋转图片
	 */
	public void rotaingPhoto(final Handler handler) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Passes the current path to CropActivity under request code 10; the result
				// reaches the activity's onActivityResult.
				Intent intent = new Intent(activity, CropActivity.class);
				intent.putExtra("path", path);
				activity.startActivityForResult(intent, 10);
			}
		}).start();
	}

	@Override
	public void onPhotoReturn(final String filePath, String fileName, final Bitmap bitmap, File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					if (type == 2 || type == 1) {
						if (type == 2) {
							PictureUtils.saveBitmap(bitmap, filePath);
						} else {
							PictureUtils.saveBitmap1(bitmap, filePath);
						}
					} else {
						// 解析图片
						Bitmap bt = BitmapFactory.decodeFile(filePath);
						// 旋转
						int degree = PictureUtils.readPictureDegree(filePath);
						Bitmap rbt = PictureUtils.rotaingImageView(degree, bt);
						PictureUtils.saveBitmap1(rbt, filePath);
					}
				}
			}
		}).start();
	}

	/**
	 * 真实图片大小
	 * 
	 * @param bitmap
	 * @return
	 */
	@SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap) {
		// 获取bitmap分配的字节长度，api 的版本不小于12（3.1）
		if (Build.VERSION.SDK_INT >= 12) {
			// From API 12 getByteCount gives the allocated size. Earlier releases use row bytes
			// times height: a 100x100 ARGB_8888 bitmap has 400-byte rows, giving 40000.
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
