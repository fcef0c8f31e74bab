/*
 * Holds app-wide constants: user role and profile-status codes, on-device paths and file names,
 * photo request codes and sizes, resume section indices and device-id settings.
 */
package com.obvoro.util;

import java.io.File;

public class Const {

	public static final boolean DEBUG = true;
	public static final String APP_NAME = "SpiderJobs";
	public static final String USER_PERSON = "1";
	public static final String USER_HR_DEFAULT = "2";
	public static final String USER_HR_MANAGER = "3";
	public static final String STATUS_PERFECT = "1";// 资料完善
	public static final String STATUS_UNPERFECT = "2";// 资料不完善
	public static final String STATUS_PERMIT = "3";// 资料审核中

	/**
	 * Starts with "mnt" and no leading separator, so on Android this yields the relative path
	 * mnt/sdcard/SpiderJobs/ImgCache/.
	 */
	public static String IMG_CACHE = "mnt" + File.separator + "sdcard"
			+ File.separator + APP_NAME + File.separator + "ImgCache"
			+ File.separator;
	public static String FILE_APK = "mnt" + File.separator + "sdcard"
			+ File.separator + APP_NAME + File.separator + "update"
			+ File.separator;
	public static String FILE_USER = "user.txt";
	public static String FILE_SIMILAR = "similar.txt";
	public static String FILE_NEWJOB = "newjob.txt";

	public static final String REPLACE = "^";
	public static final int PHOTO_TAKE = 0;
	public static final int PHOTO_TACKPHOTO = 1;// 拍照
	public static final int PHOTO_ALBUM = 2;// 相册
	public static final int PHOTO_REQUEST_CUT = 3; // 结果
	/**
	 * PHOTO_REQUEST_CROP and PHOTO_MAX share the value 6, so one switch on request codes cannot
	 * list both as cases.
	 */
	public static final int PHOTO_REQUEST_CROP = 6; // 结果
	public static final int PHOTO_MAX = 6;
	public static final int PHOTO_FIX = 7;
	public static final int PHOTO_SIZE_HEADER_HEIGHT = 135;// 头像
	public static final int PHOTO_SIZE_HEADER_WIDHT = 100;// 头像
	public static final int PHOTO_SIZE_TOPIC = 80;// 主题
	public static final int RESUME_PERSON = 0;
	public static final int RESUME_OBJECTIVE = 1;
	public static final int RESUME_COMPANY = 2;
	public static final int RESUME_EDUCATION = 3;
	public static final int RESUME_LANGUAGE = 4;
	public static final int RESUME_ME = 5;

	/**
	 * Longest device id DeviceConfig keeps; it reads up to this many plus two bytes from
	 * FILE_DEVICE and cuts longer ids to this length.
	 */
	public static final int DEVICE_ID_MAX_LENGTH = 23;
	/**
	 * Name of the private app file where DeviceConfig stores the device id.
	 */
	public static String FILE_DEVICE = "device";
	public static final String ACTION_CONNECT = "ACTION_CONNECT_JOB";

	public static final int IDLE = 0;
	public static final int FLYING = 1;
	public static final int FILTER = 2;

}
