/*
 * Keeps per-user values in the "UserInfo" shared preferences and per-user serialized HashMap files
 * in the app files directory, and measures and clears local caches. Every preference key except
 * "userid" is prefixed with the stored user id, so changing that id switches the whole set of
 * values read. File work runs as Callables on a cached thread pool, but every public caller blocks
 * on Future.get, so calls are synchronous. onDestory shuts the pool down; saveHashMap and
 * getHashMap re-create it, while clearCache(Activity) and getCacheSize do not.
 */
package com.obvoro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvoro.JobsAppliaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SaveUtil {
	/**
	 * Suffix of the login flag; saveLogin, getLogin and clearLogin put the user id in front of it.
	 */
	public static final String SAVE_LOGIN = "islogin";

	private final String SHARE_FILE = "UserInfo";
	private Context context;
	private Activity activity;

	/**
	 * Each instance gets its own pool; the Callables below run on it.
	 */
	private ExecutorService service = Executors.newCachedThreadPool();

	public SaveUtil(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * The activity field stays null with this constructor. isExists then returns false, and
	 * getCacheSize counts only the image cache because each section that uses activity fails
	 * inside its own try.
	 */
	public SaveUtil(Context context) {
		this.context = context;
	}

	/**
	 * 获取用户记录的ID
	 * 
	 * @return
	 */
	public String getUserId() {
		// Read under the bare "userid" key, because the prefix logic skips that one key.
		return getStringFromEditPop("userid");
	}

	/**
	 * 获取用户的类型
	 * 
	 * @return
	 */
	public String getType() {
		return getStringFromEditPop("type");
	}

	/**
	 * 获取用户的注册类型
	 * 
	 * @return
	 */
	public String getRegtype() {
		return getStringFromEditPop("regtype");
	}

	/**
	 * 获取用户的昵称
	 * 
	 * @return
	 */
	public String getNickName() {
		return getStringFromEditPop("nickname");
	}

	/**
	 * 获取用户的手机号
	 * 
	 * @return
	 */
	public String getMobile() {
		return getStringFromEditPop("mobile");
	}

	/**
	 * 获取用户的头像地址
	 * 
	 * @return
	 */
	public String getUserHead() {
		// A missing or empty stored value falls back to the default forum head image. The relative
		// path is then appended to a fixed server base, so the result is always a full URL.
		String head = getStringFromEditPop("headforum");
		if (head == null || head.equals("")) {
			head = "/head/forum_default.png";
		}
		return "http://www.recruit.example/cms/upfile" + head;
	}

	/**
	 * 获取公司ID
	 * 
	 * @return
	 */
	public String getCompanyid() {
		return getStringFromEditPop("companyid");
	}

	/**
	 * 是否浏览过
	 * 
	 * @param resumeid
	 * @return
	 */
	public boolean getIsLook(String resumeid) {
		// Missing keys read as -1, so a resume that was never marked reads as false. With user id
		// "42" and resume "7" the key is "42isLook7".
		return (getIntFromEditPop("isLook" + resumeid) == 1) ? true : false;
	}

	/**
	 * 已浏览过
	 * 
	 * @param resumeid
	 */
	public void setIsLook(String resumeid) {
		setIntToEditPop("isLook" + resumeid, 1);
	}

	/**
	 * 设置在xml文件中存储的值
	 * 
	 * @param key
	 * @param value
	 */
	public void setStringToEditPop(String key, String value) {
		// The key is the stored user id followed by key, e.g. "42nickname". With no user id stored
		// the prefix is empty, so values land under the bare key.
		SharedPreferences sharepop = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String userId = "";
		if (!"userid".equals(key)) {
			userId = getStringFromEditPop("userid");
		}
		sharepop.edit().putString(userId + key, value).commit();
	}

	/**
	 * 获取在xml文件中存储的值
	 * 
	 * @param key
	 * @return
	 */
	public String getStringFromEditPop(String key) {
		// The recursive lookup ends because the "userid" key skips it. Missing values read as "".
		SharedPreferences sharepop = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String userId = "";
		if (!"userid".equals(key)) {
			userId = getStringFromEditPop("userid");
		}
		return sharepop.getString(userId + key, "");
	}

	/**
	 * 设置在xml文件中存储的值
	 * 
	 * @param key
	 * @param value
	 */
	public void setIntToEditPop(String key, int value) {
		SharedPreferences sharepop = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String userId = "";
		if (!"userid".equals(key)) {
			userId = getStringFromEditPop("userid");
		}
		sharepop.edit().putInt(userId + key, value).commit();
	}

	/**
	 * 获取在xml文件中存储的值
	 * 
	 * @param key
	 * @return
	 */
	public int getIntFromEditPop(String key) {
		// Missing keys read as -1, which every caller in this class treats the same as 0.
		SharedPreferences sharepop = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String userId = "";
		if (!"userid".equals(key)) {
			userId = getStringFromEditPop("userid");
		}
		return sharepop.getInt(userId + key, -1);
	}

	/**
	 * 是否有新消息
	 * 
	 * @param type
	 *            0：所有的消息，1：红包，2：奖励，3：私信
	 * @return
	 */
	public boolean hasMessage(int type) {
		// A flag counts only when it is stored as exactly 1. A type outside 0 to 3 matches no case
		// and returns false.
		boolean iPacket = (getIntFromEditPop("packet") == 1) ? true : false;
		boolean iReward = (getIntFromEditPop("reward") == 1) ? true : false;
		boolean iMsg = (getIntFromEditPop("msg") == 1) ? true : false;
		boolean result = false;
		switch (type) {
		case 0:
			result = iPacket || iReward || iMsg;
			break;
		case 1:
			result = iPacket;
			break;
		case 2:
			result = iReward;
			break;
		case 3:
			result = iMsg;
			break;
		}

		return result;
	}

	/**
	 * 设置新消息
	 * 
	 * @param type
	 *            1：红包，2：奖励，3：私信
	 */
	public void setMessage(int type, boolean isAdd) {
		// Any type other than 1, 2 or 3 writes nothing.
		switch (type) {
		case 1:
			setIntToEditPop("packet", isAdd ? 1 : 0);
			break;
		case 2:
			setIntToEditPop("reward", isAdd ? 1 : 0);
			break;
		case 3:
			setIntToEditPop("msg", isAdd ? 1 : 0);
			break;
		}
	}

	/**
	 * 文件是否存在
	 * 
	 * @param cacheName
	 * @return
	 */
	public boolean isExists(String cacheName) {
		File file;
		boolean isExists = false;
		try {
			// Checks the bare cacheName in the files directory. saveHashMap prefixes names with
			// the user id, so a caller looking for its file must add that prefix.
			file = new File(activity.getFilesDir(), cacheName);
			if (file.exists()) {
				isExists = true;
			}
		} catch (Exception e) {
		}
		return isExists;
	}

	/**
	 * 保存有HashMap数据
	 * 
	 * @param hm
	 * @param saveCache
	 */
	public boolean saveHashMap(HashMap<String, Object> hm, String saveCache) {
		boolean isTrue = false;
		// The file name is the user id followed by saveCache. The call blocks until the write
		// ends, and any failure, including one thrown by get, leaves the result false.
		String id = getStringFromEditPop("userid");
		try {
			if (service == null) {
				service = Executors.newCachedThreadPool();
			}
			Future<Boolean> result = service.submit(new SaveCallable(hm, id + saveCache));
			isTrue = result.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isTrue;
	}

	/**
	 * 保存登录状态
	 */
	public void saveLogin() {
		// Writes 1 under the user id plus "islogin"; getLogin reads 0 when nothing is stored.
		SharedPreferences sharepop = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String userId = getStringFromEditPop("userid");
		sharepop.edit().putInt(userId + SAVE_LOGIN, 1).commit();
	}

	/**
	 * 获取是否登录的信息
	 */
	public int getLogin() {
		SharedPreferences sharepop = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String userId = getStringFromEditPop("userid");
		return sharepop.getInt(userId + SAVE_LOGIN, 0);
	}

	/**
	 * 清除登录状态
	 */
	public boolean clearLogin() {
		SharedPreferences sharepop = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String userId = getStringFromEditPop("userid");
		// Returns the commit result, so false means the write did not persist.
		return sharepop.edit().putInt(userId + SAVE_LOGIN, 0).commit();
	}

	/**
	 * 
	 * @param cacheName
	 * @return
	 */
	public HashMap<String, Object> getHashMap(String cacheName) {
		HashMap<String, Object> obj = null;
		String id = null;
		// The user id is read through the application's own SaveUtil, not this instance; both read
		// the same "UserInfo" file.
		id = JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("userid");

		try {
			if (service == null) {
				service = Executors.newCachedThreadPool();
			}
			// Blocks until the read ends. The result is null when the file is missing or cannot be
			// deserialized.
			Future<HashMap<String, Object>> result = service.submit(new ReadCallable(id + cacheName));
			obj = result.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 清除指定文件缓存
	 * 
	 * @param activity
	 * @return
	 */
	public boolean clearCache(Activity activity, String cacheName) {
		File file;
		try {
			// Uses the activity argument and the bare name with no user id prefix. Returns false
			// when the file is absent, the delete fails or an exception is thrown.
			file = new File(activity.getFilesDir(), cacheName);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 清除本地缓存
	 * 
	 * @return
	 */
	public boolean clearCache(Activity activity) {
		boolean result = false;
		try {
			// After onDestory, service is null. submit then throws inside the try and the method
			// returns false.
			Future<Boolean> future = service.submit(new ClearCallable());
			result = future.get();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取缓存大小
	 * 
	 * @return
	 */
	public long getCacheSize() {
		// submit runs outside the try, so calling this after onDestory throws instead of returning
		// 0.
		Future<Long> future = service.submit(new GetSizeCallable());
		long result = 0;
		try {
			result = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each of the four sections has its own try, so a failure only drops that section's bytes.
	 * Only the top-level entries are summed, and files-directory names containing Const.FILE_USER
	 * are skipped.
	 */
	class GetSizeCallable implements Callable<Long> {
		@Override
		public Long call() throws Exception {
			long result = 0;
			try {
				File file = activity.getFilesDir();
				if (file.exists()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						String fileName = files[i].getName();
						if (!fileName.contains(Const.FILE_USER)) {
							Tools.Log("Files-->Name:" + fileName + " size=" + files[i].length());
							result += files[i].length();
						}
					}
				}
			} catch (Exception e) {
			}
			try {
				// The shared preferences and database directories are built from the package name
				// under /data/data.
				String shareUrl = "/data/data/" + activity.getPackageName() + "/shared_prefs";
				File dir = new File(shareUrl);
				if (dir.exists()) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						Tools.Log("shared-->fileName:" + files[i].getName() + " size=" + files[i].length());
						result += files[i].length();
					}
				}
			} catch (Exception e) {

			}
			try {
				String databaseUrl = "/data/data/" + activity.getPackageName() + "/databases";
				File dir = new File(databaseUrl);
				if (dir.exists()) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						Tools.Log("databases-->fileName:" + files[i].getName() + " size=" + files[i].length());
						result += files[i].length();
					}
				}
			} catch (Exception e) {

			}
			try {
				File dir = new File(Const.IMG_CACHE);
				if (dir.exists()) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						Tools.Log("CACHE-->fileName:" + files[i].getName() + " size=" + files[i].length());
						result += files[i].length();
					}
				}
			} catch (Exception e) {
			}
			return result;
		}
	}

	/**
	 * Clears the files directory through deleteCacheDirectory and empties the image cache while
	 * keeping the folder. Failures are swallowed, so the result is always true.
	 */
	class ClearCallable implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			try {
				File file = activity.getFilesDir();
				deleteCacheDirectory(file, true);
			} catch (Exception e) {
			}
			try {
				File cache = new File(Const.IMG_CACHE);
				if (cache.exists()) {
					deleteFilesByDirectory(cache, false);
				}
			} catch (Exception e) {
			}
			return true;
		}
	}

	class ReadCallable implements Callable<HashMap<String, Object>> {
		private String fileName;

		public ReadCallable(String cacheName) {
			this.fileName = cacheName;
		}

		@SuppressWarnings("unchecked")
		@Override
		public HashMap<String, Object> call() throws Exception {
			HashMap<String, Object> obj = null;
			try {
				// openFileInput resolves the name inside the app files directory. Any failure is
				// printed and yields null.
				FileInputStream fis = context.openFileInput(fileName);
				ObjectInputStream ois = new ObjectInputStream(fis);
				obj = (HashMap<String, Object>) ois.readObject();
				ois.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
	}
	
	class SaveCallable implements Callable<Boolean> {

		private String fileName;
		private HashMap<String, Object> data;

		public SaveCallable(HashMap<String, Object> hm, String saveCache) {
			this.fileName = saveCache;
			this.data = hm;
		}

		@Override
		public Boolean call() throws Exception {

			try {
				// MODE_PRIVATE replaces an existing file of the same name.
				FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);// 没有该文件则创建
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(data);
				oos.close();
				fos.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * A directory is deleted only if it is already empty when visited. For a folder holding one
	 * file, the file goes and the folder stays; the root passed with false is never deleted.
	 */
	private void deleteFilesByDirectory(File directory, boolean isNeedDeleteDir) {
		if (directory != null && directory.exists()) {
			if (directory.isDirectory()) {
				File[] files = directory.listFiles();
				int length = files.length;
				if (length == 0 && isNeedDeleteDir) {
					directory.delete();
				} else {
					for (int i = 0; i < length; i++) {
						deleteFilesByDirectory(files[i], true);
					}
				}
			} else {
				directory.delete();
			}
		}
	}

	/**
	 * The Const.FILE_USER name check applies only to the entry passed in. Its children go through
	 * deleteFilesByDirectory, which checks no names.
	 */
	private void deleteCacheDirectory(File directory, boolean isNeedDeleteDir) {
		if (directory != null && directory.exists()) {
			if (directory.isDirectory()) {
				File[] files = directory.listFiles();
				int length = files.length;
				if (length == 0 && isNeedDeleteDir) {
					if (!directory.getName().contains(Const.FILE_USER)) {
						directory.delete();
					}
				} else {
					for (int i = 0; i < length; i++) {
						deleteFilesByDirectory(files[i], true);
					}
				}
			} else {
				if (!directory.getName().contains(Const.FILE_USER)) {
					directory.delete();
				}
			}
		}
	}

	/**
	 * shutdown lets queued tasks finish. Setting service to null lets saveHashMap and getHashMap
	 * create a new pool.
	 */
	public void onDestory() {
		if (service != null) {
			service.shutdown();
			service = null;
		}
	}
}
