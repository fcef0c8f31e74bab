/*
 * Asks the server for the latest app version. When its version code is above the installed one, it
 * stores the download path and posts a Handler message that shows an update prompt. Accepting the
 * prompt starts the update service with an intent limited to this package. With isMain true the
 * check runs quietly: no progress dialog, no "already latest" toast and no server-message toast. A
 * null parse result still shows the connection error either way.
 */
package com.obvoro.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener;

import java.util.HashMap;

public class UpdateUtil {

	private BaseActivity activity;
	
	private HttpUtil httpUtil;
	private ResourceUtil resourceUtil;
	private ShowUtil showUtil;
	
	/**
	 * Kept in a field so the Handler's alert can anchor to the view passed to the latest
	 * checkUpdate call.
	 */
	private View showAsView;
	
	public UpdateUtil(BaseActivity activity) {
		super();
		this.activity = activity;
		httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		
	}

	public void checkUpdate(View showAsView, final boolean isMain){
		this.showAsView = showAsView;
		if(!isMain){
			activity.showDialog(resourceUtil.getString(R.string.setting_update_checking));
		}
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		httpUtil.checkupDate(parmas, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity responseEntity) {
				if(!isMain){
					activity.dismissDialog();
				}
				switch (responseEntity.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(responseEntity.getContentAsString());
					if(http_data!=null){
						// Concatenating with "" turns a missing code into the text "null" instead
						// of throwing, so it simply fails the "200" test.
						String status = ""+http_data.get("code");
						if("200".equals(status)){
							@SuppressWarnings("unchecked")
							HashMap<String, Object> data = (HashMap<String, Object>) http_data.get("result");
							if(data!=null){
								String new_vercode = activity.getText(data.get("vercode"));
								String new_vername = activity.getText(data.get("vername"));
								String new_apkpath = activity.getText(data.get("apkurl"));
								// An empty vercode is treated as already up to date.
								if(new_vercode.length()>0){
									int localVersion = Tools.getVerCode(activity);
									// Versions are compared as integers: local 12 against server
									// "13" gives 12 < 13, so the prompt is shown.
									int serverVersion = Integer.valueOf(new_vercode);
									if(localVersion<serverVersion){
										// Message what 0 carries the new version name; the Handler
										// shows the prompt only if that name is non-empty.
										handler.sendMessage(handler.obtainMessage(0,new_vername));
										// The server's apkurl is stored under "apkPath" after a
										// fixed base prefix, ready for the update service to use.
										new SaveUtil(activity).setStringToEditPop("apkPath", "http://www.update.example/cms/update"+new_apkpath);
									}else{
										if(!isMain){
											showUtil.showToast("已经是最新版本");
										}
									}
								}else{
									if(!isMain){
										showUtil.showToast("已经是最新版本");
									}
								}
							}
						}else{
							if(!isMain){
								showUtil.showToast(activity.getText(http_data.get("message")));
							}
						}
					}else{
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					}
					break;

				default:
					if(!isMain){
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Created when the instance is, and the no-argument Handler binds to that thread's Looper, so
	 * the alert is shown on the thread that built this object.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(((String)msg.obj).length()>0){
					String versionName = TextUtil.getText((String)msg.obj);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("msg", "检测到最新版本"+versionName+"，是否更新？");
					params.put("ok", "更新");
					// Only the message and the "ok" label are supplied in params; isOk tells
					// whether the user confirmed.
					new ShowUtil(activity).showAlert(showAsView, params, new JobsListener.OnAlertListener() {
						
						@Override
						public void onClick(View v, boolean isOk) {
							if(isOk){
								Intent updateIntent = new Intent("com.obvoro_updateService");
								// Passes the app name's resource id to the service under
								// "titleId".
								updateIntent.putExtra("titleId", R.string.app_name);
								updateIntent.setPackage(activity.getPackageName());// 服务意图须指明应用（Android 5.0 起）
								activity.startService(updateIntent);
							}
						}
					});
				}
				break;

			default:
				break;
			}
		};
	};
}
