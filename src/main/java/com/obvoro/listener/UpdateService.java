/*
 * Runs as a started service that downloads an update package on a background thread and reports
 * progress through a notification. onStartCommand reads the download address saved by SaveUtil,
 * picks the target file name from the titleId extra, posts the notification and starts
 * updateRunnable. The runnable writes the file through downloadUpdateFile, which redraws the
 * progress bar, then posts one message to updateHandler. The handler swaps the notification for an
 * install or failure message and stops the service.
 */
package com.obvoro.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.obvoro.R;
import com.obvoro.activity.MeActivity;
import com.obvoro.util.Const;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	//更新状态
	public static final int DOWNLOAD_COMPLETE = 1;
	public static final int DOWNLOAD_FAIL = -1;
	private String apkPath;
	private int titleId=0;//名称ID
	private File updateDir = null;
	private File updateFile = null;//下载本地更新包
	/**应用程序通知管理器*/
	private NotificationManager updateNotificationManager = null;
	/**通知信息*/
	private Notification updateNotification = null;
	/**用于点击进入MeActivity的intent*/
	private Intent updateIntent = null;
	/**用于下载完成后点击安装的intent*/
	private PendingIntent updatePendingIntent = null;
	
	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Tools.Log("");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent; it is stopped at once rather than
		// downloading with no title.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		apkPath = new SaveUtil(this).getStringFromEditPop("apkPath");
		titleId = intent.getIntExtra("titleId", 0);
		// When external storage is not mounted, updateDir and updateFile are not assigned. On a
		// first start they are null, and the runnable's first access throws, which is caught and
		// reported as DOWNLOAD_FAIL.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			//sd卡可用
			updateDir = new File(Environment.getExternalStorageDirectory(), Const.FILE_APK);
			updateFile = new File(updateDir.getPath(), getResources().getString(titleId)+".apk");
		}
		//创建通知信息
		updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this,MeActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		//设置通知内容
		updateNotification.icon = R.drawable.ic_app;
		updateNotification.tickerText = "值聘通更新包开始下载";
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.layout_down);
		updateNotification.contentView.setProgressBar(R.id.pb_down, 100, 0, false);
		updateNotification.contentIntent = updatePendingIntent;
		//发出通知
		updateNotificationManager.notify(0, updateNotification);
		//开启线程下载
		new Thread(new updateRunnable(apkPath)).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**下载是否完成*/
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				Uri uri = Uri.fromFile(updateFile);
				// 安装程序
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0,intent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				
				updateNotification.setLatestEventInfo(UpdateService.this, "值聘通更新包","下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// 停止服务
				stopSelf();
				//删除历史安装包
				File delFile=new File(Const.FILE_APK, getResources().getString(R.string.app_name)+".apk");
				if(delFile.exists()){
					delFile.delete();
				}
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.setLatestEventInfo(UpdateService.this, "值聘通更新包", "下载失败",updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// 停止服务
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
		}
	};

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained once per runnable and sent on only one path, since a Message may
		 * not be queued twice.
		 */
		Message message = updateHandler.obtainMessage();
		private String apkPath;
		
		public updateRunnable(String apkPath){
			this.apkPath = apkPath;
		}
		
		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// 下载函数
				long downloadSize = downloadUpdateFile(apkPath, updateFile);
				// An empty download sends no message at all, leaving the notification as it was.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 下载文件
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// Only 404 throws here; other error codes surface as an IOException from
			// getInputStream, and both reach the runnable's failure path.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Append is false, so any earlier partial file is overwritten from the start.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
				if ((downloadCount == 0)|| (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount) {
					downloadCount += 5;
					// 更新进度条
					int progress= (int) totalSize * 100/ updateTotalSize;
					updateNotification.contentView.setProgressBar(R.id.pb_down, 100,progress, false);
					updateNotification.contentView.setTextViewText(R.id.tv_progress_down,progress+"%");
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Returns the bytes actually read, which the caller tests against zero rather than against
		// the Content-Length.
		return totalSize;
	}
}
