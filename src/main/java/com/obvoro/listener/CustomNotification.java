/*
 * Builds and shows a push-message notification that opens MessageActivity, and holds helpers for a
 * beep sound and a short vibration. The constructor keeps the context and the notification manager
 * that notifyMsg later uses. Each new message replaces the previous one under a single fixed id.
 * The beep player is created lazily by initBeepSound and must exist before playSound does
 * anything.
 */
package com.obvoro.listener;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Vibrator;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.MessageActivity;
import com.obvoro.util.TextUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CustomNotification {

	private static final float BEEP_VOLUME = 1.00f;
	private static final long VIBRATE_DURATION = 200L;
	private NotificationManager nm;
	private Notification notification;
	private RemoteViews views;

	private Intent intent2;
	private MediaPlayer mediaPlayer;
	private Context context;
	private int notificationId = 1;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/** When the beep has finished playing, rewind to queue up another one. */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	public CustomNotification(Context context) {
		this.context = context;
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	private void startNotify() {
		playSound();
		playVibrate();
	}

	private void initBeepSound() {
		// The player is built only once; on an IOException it is set back to null, so playSound
		// stays silent instead of failing.
		if (mediaPlayer == null) {
			// Play on the music stream.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = context.getResources()
					.openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playSound() {
		// Skips starting while a beep is still playing, so overlapping calls do not restart the
		// sound.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	private void playVibrate() {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	/**发送推送跳转 消息*/
	public void notifyMsg(Context c, HashMap<String, Object> http_data){
		boolean istop=false;
		ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is checked; the notification is shown only when that task's
		// package name contains the app package, otherwise the message is dropped.
		List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		for (RunningTaskInfo rti : runningTaskInfos) {
			if(rti.topActivity.getPackageName()!=null && rti.topActivity.getPackageName().contains("com.obvoro")){
				istop = true;
				break;
			}
		}
		//在栈顶时处理
		if(istop){
			Intent intent = new Intent(c,MessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int listType;
			String msg="";
			String type = TextUtil.getText(http_data.get("type"));
			// listType defaults to 1 when type is not a number, but the saved message flag is set
			// only when parsing succeeds; an empty type adds no listType extra at all.
			if(type.length()>0){
				listType=1;
				try{
					listType = Integer.valueOf(type);
					JobsAppliaction.getInstance().getSaveUtil().setMessage(listType, true);
				}catch(Exception e){
				}
				intent.putExtra("listType", listType);
			}
			// FLAG_UPDATE_CURRENT with the fixed request code 1 makes the latest message's extras
			// replace those of any pending earlier one.
			PendingIntent pintent = PendingIntent.getActivity(c, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification(R.drawable.ic_app, msg, System.currentTimeMillis());
			notification.icon = R.drawable.ic_app;// 设置通知的图标
			RemoteViews remoteView = new RemoteViews(c.getPackageName(), R.layout.notif_paidui);
			// String concatenation turns a missing title or content into the text "null" rather
			// than throwing.
			remoteView.setTextViewText(R.id.ts_content,""+http_data.get("title"));
			notification.contentView = remoteView;
			notification.contentIntent = pintent;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击的时候删除
			notification.tickerText = ""+http_data.get("content");
			notification.setLatestEventInfo(c, ""+http_data.get("title"), ""+http_data.get("content"), pintent);
			// Cancelling and then notifying with the same id keeps at most one such notification
			// visible.
			nm.cancel(notificationId);
			nm.notify(notificationId, notification);
		}
	}
}
