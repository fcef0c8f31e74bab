/*
 * Application subclass that acts as a process-wide hub. onCreate publishes itself through static
 * fields, configures the shared image loader (round-corner default options, a memory cache of one
 * fifth of the heap, LIFO queue) and then initialises the chat helper, ignoring any exception it
 * throws. Helper objects are built lazily from the stored instance, so their getters must not be
 * used before onCreate. A static activity list lets logout-style flows finish every registered
 * screen. Contacts, user name and logout are delegated to the static hxSDKHelper.
 */
package com.obvoro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.chat.utils.DemoHXSDKHelper;
import com.chat.utils.User;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obvoro.http.HttpUtil;
import com.obvoro.util.Const;
import com.obvoro.util.DeviceConfig;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.ResourceUtil;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.TextUtil;
import com.obvoro.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JobsAppliaction extends Application {
	/**
	 * Set in onCreate; getInstance returns null, and the lazy helper getters use null, before
	 * that.
	 */
	private static JobsAppliaction mIntance;
	/**
	 * Default options installed by initImageLoader: RGB_565, memory and disk caching, corners
	 * rounded by 2, and the weimei drawable for empty or failed URIs.
	 */
	public static DisplayImageOptions mRoundImageOptions ;
	/**
	 * Assigned only inside initloadimg, so it stays null until that method runs.
	 */
	public static DisplayImageOptions mNormalImageOptions ;
	private ShowUtil showUtil;
	private SaveUtil saveUtil;
	private ResourceUtil resourceUtil;
	private TextUtil textUtil;
	private HttpUtil httpUtil;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Registered screens, newest at index 0 because addActivity inserts at the front.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	private DisplayImageOptions options;
	private HashMap<EnumUtil.SearchEnum, Integer[]> checkMap; //<要搜索的字段, 已选的下拉框下标>
	/**
	 * Plain holder that stays 0 until a caller stores a value.
	 */
	private int wheelHeight = 0;
	private String deviceId = "";
	
	public boolean isLogined = false;	
	/**
	 * Raised by removeUser; nothing in this class lowers it again.
	 */
	public static boolean isResetLogin = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static context is published first so the chat helper and other static users can
		// reach it during init.
		applicationContext = this;
		mIntance = this;
		initImageLoader(getApplicationContext());
		// Any exception from helper init is swallowed, so a failure there does not stop
		// application start-up.
		try {
			hxSDKHelper.onInit(applicationContext);
		} catch (Exception e) {
		}
	}

	public static JobsAppliaction getInstance() {
		return mIntance;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Returns the stored id and fetches it from DeviceConfig only when Tools.isNull reports it
	 * empty, so a value given to setDeviceId is kept until it is cleared.
	 */
	public String getDeviceId_2() {
		if (Tools.isNull(deviceId)) {
			deviceId = DeviceConfig.getDeviceId(mIntance);
		}
		return deviceId;
	}

	// 保存已选的下拉框所在的位置
	public void setCheckMap(EnumUtil.SearchEnum searchEnum, Integer[] position) {
		// A second call with the same enum replaces the earlier index array.
		if (checkMap == null) {
			checkMap = new HashMap<EnumUtil.SearchEnum, Integer[]>();
		}
		checkMap.put(searchEnum, position);
	}

	/**
	 * The map is created on demand, so callers never receive null.
	 */
	public HashMap<EnumUtil.SearchEnum, Integer[]> getCheckMap() {
		if (checkMap == null) {
			checkMap = new HashMap<EnumUtil.SearchEnum, Integer[]>();
		}
		return checkMap;
	}


	/**
	 * Builds a separate loader configuration on the same SpiderJobs/ImgCache folder, with a 10 MB
	 * memory cache, five threads and hash-code disk file names, and sets mNormalImageOptions.
	 */
	public void initloadimg() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "SpiderJobs/ImgCache");
		/*** 图片的地址 */
		Const.IMG_CACHE = cacheDir.getAbsolutePath();
		Tools.Log("Const.IMG_CACHE="+Const.IMG_CACHE);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheSize(10 * 1024 * 1024) // 10 M缓存
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(options)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		mNormalImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.image_download_fail_icon)
				.showImageOnFail(R.drawable.image_download_fail_icon).build();
		// init runs on the same ImageLoader singleton that initImageLoader configures.
		imageLoader.init(config);
	}

	public Map<String, User> getContactList(){
		return hxSDKHelper.getContactList();
	}

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	

	/**
	 * 初始化图片加载组件
	 */
	private void initImageLoader(Context context) {
		// 计算内存大小,5分之一内存供图片缓存
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 5);
		// The cache budget is a fifth of the heap limit; for example, a 64 MB limit gives
		// 13,421,772 bytes. API 9 and up uses LruMemoryCache, and older releases use
		// LRULimitedMemoryCache.
		MemoryCacheAware<String, Bitmap> memoryCache;
		if (Build.VERSION.SDK_INT >= 9) {
			memoryCache = new LruMemoryCache(memClass);
		} else {
			memoryCache = new LRULimitedMemoryCache(memClass);
		}

		mRoundImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(2))
				.resetViewBeforeLoading(false)
				.showImageForEmptyUri(R.drawable.weimei)
				.showImageOnFail(R.drawable.weimei).build();

		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "SpiderJobs/ImgCache"); // 获取到缓存的目录地址
		// Publishes the cache folder path globally; initloadimg writes the same value.
		Const.IMG_CACHE = cacheDir.getAbsolutePath();
		// 创建配置ImageLoader(可以初始化图片下载库)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(mRoundImageOptions)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.memoryCache(memoryCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.build();
		// LIFO order runs the most recent request first, using three worker threads below normal
		// priority.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Marks a reset login, finishes all tracked screens, then reports whether the activity list is
	 * empty.
	 */
	public boolean removeUser() {
		isResetLogin = true;
		clearActivity();
		if(activities.size() ==0){
			return true;
		}else {
			return false;
		}
	}

	public ImageLoader getImageLoader() {
		// The field is filled at construction, so the initloadimg branch runs only if the field
		// has been set to null.
		if (imageLoader != null) {
			return imageLoader;
		} else {
			imageLoader = ImageLoader.getInstance();
			initloadimg();
		}
		return imageLoader;
	}

	public SaveUtil getSaveUtil() {
		if (saveUtil == null) {
			// Lazy helpers are bound to mIntance, so they need onCreate to have run first.
			saveUtil = new SaveUtil(mIntance);
		}
		return saveUtil;
	}

	public TextUtil getTextUtil() {
		if (textUtil == null) {
			textUtil = new TextUtil();
		}

		return textUtil;
	}

	public ResourceUtil getResourceUtil() {
		if (resourceUtil == null) {
			resourceUtil = new ResourceUtil(mIntance);
		}
		return resourceUtil;
	}

	public ShowUtil getShowUtil() {
		if (showUtil == null) {
			showUtil = new ShowUtil(mIntance);
		}
		return showUtil;
	}

	public HttpUtil getHttpUtil() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil(mIntance);
		}
		return httpUtil;
	}

	public int getWheelHeight() {
		return wheelHeight;
	}

	public void setWheelHeight(int wheelHeight) {
		this.wheelHeight = wheelHeight;
	}

	public void addActivity(Activity activity) {
		// Inserting at the front keeps the newest-first order.
		activities.add(0,activity);
	}

	public void finishActivity(Activity activity) {
		// Removing an activity that was never added leaves the list unchanged.
		activities.remove(activity);
	}

	/**
	 * Calls finish on each entry, empties the list directly and resets isFirst.
	 */
	public void clearActivity() {
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).finish();
		}
		activities.clear();
		isFirst = false;
	}

	public void reLogin() {
	}


	public void onDestory() {
		clearActivity();
	}

	/**
	 * Delegates to the chat helper, which reports its outcome to emCallBack.
	 */
	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	public static boolean isFirst = false; // 是否第一次启动该app: true表示是第一次
	public static Context applicationContext;
	
	/**
	 * Created at class load, but set up only when onCreate calls onInit.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
}
