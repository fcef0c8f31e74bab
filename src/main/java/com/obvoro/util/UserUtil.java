/*
 * Converts user data between server response maps, UserInfo objects and a local key-value store
 * reached through SaveUtil, then uses that data to pick the screen after login and to send friend
 * and invitation requests. Login data goes through actionToMain or saveUserInfo(HashMap, ...) into
 * a UserInfo, and saveUserInfo(UserInfo) writes each field under a fixed key that getUserInfo
 * reads back. SaveUtil, HttpUtil and ResourceUtil are shared instances taken from the
 * JobsAppliaction singleton, and several methods fetch them again when they are null. The network
 * methods post through HttpUtil and report the outcome in a toast from an asynchronous
 * AjaxCallBack, optionally notifying a Handler.
 */
package com.obvoro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.chat.activity.ChatActivity;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.MainActivity;
import com.obvoro.entity.UserInfo;
import com.obvoro.http.HttpUtil;
import com.obvoro.login.AuditActivity;
import com.obvoro.login.LoginActivity;

import java.util.HashMap;

/**
 * 用户信息
 */
public class UserUtil {

	private Context context;

	private SaveUtil saveUtil;

	private ShowUtil showUtil;

	private HttpUtil httpUtil;

	private ResourceUtil resourceUtil;


	/**
	 * ShowUtil is built on the given context, while the other helpers are shared application-wide
	 * instances.
	 */
	public UserUtil(Context context) {
		this.context = context;
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		showUtil = new ShowUtil(context);
		httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
	}

	/**
	 * 把保存的用户信息放到UserInfo类中返回
	 */
	public UserInfo getUserInfo() {
		// Fetches the store again if it is missing, so reading works even when the field was never
		// set.
		if (saveUtil == null) {
			saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		}
		UserInfo userInfo = new UserInfo();
		// Keys must match those written in saveUserInfo(UserInfo); for example, the headform value
		// lives under "headforum".
		userInfo.setUserId(saveUtil.getStringFromEditPop("userid"));
		userInfo.setCompanyid(saveUtil.getStringFromEditPop("companyid"));
		userInfo.setCompanyname(saveUtil.getStringFromEditPop("companyname"));
		userInfo.setMobile(saveUtil.getStringFromEditPop("mobile"));
		userInfo.setRegtype(saveUtil.getStringFromEditPop("regtype"));
		userInfo.setType(saveUtil.getStringFromEditPop("type"));
		userInfo.setStatus(saveUtil.getStringFromEditPop("status"));
		userInfo.setPassword(saveUtil.getStringFromEditPop("password"));
		userInfo.setNickName(saveUtil.getStringFromEditPop("nickname"));
		userInfo.setIntention(saveUtil.getStringFromEditPop("intention"));
		userInfo.setHeadform(saveUtil.getStringFromEditPop("headforum"));
		userInfo.setWelfare(saveUtil.getStringFromEditPop("welfare"));
		userInfo.setArea(saveUtil.getStringFromEditPop("area"));
		return userInfo;
	}

	/**
	 * 把用户信息保存在本地
	 */
	public void saveUserInfo(UserInfo user) {
		// Every call overwrites all thirteen keys, and only headform is passed through getText
		// here, so other values are stored exactly as the caller set them.
		saveUtil.setStringToEditPop("userid", user.getUserId());
		saveUtil.setStringToEditPop("companyid", user.getCompanyid());
		saveUtil.setStringToEditPop("companyname", user.getCompanyname());
		saveUtil.setStringToEditPop("mobile", user.getMobile());
		saveUtil.setStringToEditPop("regtype", user.getRegtype());
		saveUtil.setStringToEditPop("type", user.getType());
		saveUtil.setStringToEditPop("status", user.getStatus());
		saveUtil.setStringToEditPop("password", user.getPassword());
		saveUtil.setStringToEditPop("intention", user.getIntention());
		saveUtil.setStringToEditPop("welfare", user.getWelfare());
		saveUtil.setStringToEditPop("area", user.getArea());
		saveUtil.setStringToEditPop("nickname", user.getNickName());
		saveUtil.setStringToEditPop("headforum", getText(user.getHeadform()));
	}

	/**
	 * Expects http_data to hold a "result" map; if that entry is absent, the first result.get
	 * throws before anything is saved.
	 */
	public void actionToMain(Activity activity, String password, HashMap<String, Object> http_data, String regtype) {
		Tools.Log("actionToMain...");
		UserInfo user = new UserInfo();
		HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
		user.setUserId(getText(result.get("userid")));
		user.setCompanyid(getText(result.get("companyid")));
		user.setCompanyname(getText(result.get("companyname")));
		user.setMobile(getText(result.get("mobile")));
		user.setType(getText(result.get("type")));
		user.setArea(getText(result.get("area")));
		user.setIntention(getText(result.get("intention")));
		// The server's regtype wins unless it is empty; for example, a server "" with a caller "2"
		// stores "2".
		String regResult = getText(result.get("regtype"));
		user.setRegtype(regResult.length() != 0 ? regResult : regtype);
		String status = getText(result.get("status"));
		user.setStatus(status);
		user.setPassword(getText(password));
		user.setNickName(getText(result.get("nickname")));
		user.setHeadform(getText(result.get("headforum")));
		user.setWelfare(getText(result.get("welfare")));
		// Saving happens before navigation, so the next screen can read the new values through
		// getUserInfo.
		saveUserInfo(user);
		Tools.Log("saveUserInfo...");
		Intent intent = new Intent();
		// Only the presence of the "isforget" key matters, not its value, and that case always
		// goes back to LoginActivity.
		if (http_data.containsKey("isforget")) {
			intent.setClass(activity, LoginActivity.class);
			JobsAppliaction.isResetLogin = false;
			activity.startActivity(intent);
			activity.finish();
		} else {
			// Routing: type "1" goes to MainActivity; type "3" with status "1" goes to
			// MainActivity, and with status "2" or "3" goes to AuditActivity; any other type or
			// status also goes to MainActivity.
			if ("1".equals(user.getType())) {// type：1代表个人，
				intent.setClass(activity, MainActivity.class);
			} else if ("3".equals(user.getType())) {// type：3代表企业
				if ("1".equals(status)) {// 企业认证成功
					intent.setClass(activity, MainActivity.class);
				} else if ("3".equals(status) || "2".equals(status)) {// 0无认证2认证中，3认证失败
					// This branch returns without finish(), so the calling activity stays on the
					// back stack under AuditActivity.
					Tools.Log("AuditActivity...");
					intent.setClass(activity, AuditActivity.class);
					JobsAppliaction.isResetLogin = false;
					activity.startActivity(intent);
					return;
				} else {
					intent.setClass(activity, MainActivity.class);					
				}
			} else {
				intent.setClass(activity, MainActivity.class);
			}
			// The isResetLogin flag is cleared on every path before the next activity starts.
			JobsAppliaction.isResetLogin = false;
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Applies the same mapping as actionToMain but does no navigation and leaves headform and
	 * welfare unset, and saveUserInfo(UserInfo) still writes those keys from the new object's
	 * unset values.
	 */
	public void saveUserInfo(HashMap<String, Object> http_data, String regtype, String password) {
		HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
		UserInfo user = new UserInfo();
		user.setUserId(getText(result.get("userid")));
		user.setCompanyid(getText(result.get("companyid")));
		user.setCompanyname(getText(result.get("companyname")));
		user.setMobile(getText(result.get("mobile")));
		user.setType(getText(result.get("type")));
		user.setArea(getText(result.get("area")));
		user.setIntention(getText(result.get("intention")));
		String regResult = getText(result.get("regtype"));
		user.setRegtype(regResult.length() != 0 ? regResult : regtype);
		String status = getText(result.get("status"));
		user.setStatus(status);
		user.setPassword(getText(password));
		user.setNickName(getText(result.get("nickname")));
		saveUserInfo(user);
	}

	/**
	 * Turns any value into a trimmed string, and maps null and the literal text "null" in any case
	 * to empty; for example, " NULL " gives "" and " 12 " gives "12".
	 */
	public String getText(Object obj) {
		String s = "";
		if (obj != null) {
			s = obj.toString().trim();
			if (s.toLowerCase().equals("null")) {
				s = "";
			}
		}
		return s;
	}

	/**
	 * Builds a fuller profile than the login mappers and touches no storage; the server key
	 * "username" fills the name field.
	 */
	public UserInfo getUser(HashMap<String, Object> result) {
		UserInfo user=new UserInfo();
		user.setUserId(getText(result.get("userid")));
		user.setType(getText(result.get("type")));
		user.setRegtype(getText(result.get("regtype")));
		user.setName(getText(result.get("username")));
		user.setCardno(getText(result.get("cardno")));
		user.setMobile(getText(result.get("mobile")));
		user.setNickName(getText(result.get("nickname")));
		user.setSex(getText(result.get("sex")));
		user.setHeadphoto(getText(result.get("headphoto")));
		user.setIntention(getText(result.get("intention")));
		user.setArea(getText(result.get("area")));
		user.setSignature(getText(result.get("signature")));
		user.setBirthday(getText(result.get("birthday")));
		user.setGrade(getText(result.get("grade")));
		user.setCompanyname(getText(result.get("companyname")));
		user.setPostion(getText(result.get("postion")));
		user.setRemark(getText(result.get("remark")));
		user.setIsFriend(getText(result.get("isfriend")));
		user.setTag(getText(result.get("tag")));
		user.setHeight(getText(result.get("height")));
		user.setWeight(getText(result.get("weight")));
		user.setNativeplace(getText(result.get("nativeplace")));
		user.setMarriage(getText(result.get("marriage")));
		user.setNation(getText(result.get("nation")));
		user.setUsephone(getText(result.get("usephone")));
		user.setComplete(getText(result.get("complete")));
		user.setBalance(getText(result.get("balance")));
		user.setAmount(getText(result.get("amount")));
		user.setNowstatus(getText(result.get("nowstatus")));
		user.setHealthy(getText(result.get("healthy")));
		return user;
	}

	
	/**
	 * Each helper is fetched again if it is null, because the network call and its callback need
	 * all four.
	 */
	public void addFriend(final BaseActivity activity, String id) {
		Tools.Log("trap_id=" + id);
		if (resourceUtil == null) {
			resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		}
		if (httpUtil == null) {
			httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		}
		if (showUtil == null) {
			showUtil = JobsAppliaction.getInstance().getShowUtil();
		}
		if (saveUtil == null) {
			saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		}
		// The id is normalised with BaseActivity's getText, not this class's, before it is
		// compared with the stored user id.
		String friendid = activity.getText(id);
		String userid = saveUtil.getUserId();
		if (userid.equals(friendid)) {
			showUtil.showToast("自己不能添加自己");
		} else {
			// The wait dialog is shown only after the self-add check passes, and the callback
			// dismisses it on every response.
			activity.showDialog(resourceUtil.getString(R.string.load_wait));
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("userid", userid);
			parmas.put("friendid", friendid);
			// The request carries the current user's stored nickname.
			parmas.put("nickname", activity.getText(saveUtil.getStringFromEditPop("nickname")));
			httpUtil.addFriend(parmas, new AjaxCallBack() {

				@Override
				public boolean stop() {
					return false;
				}

				@Override
				public void callBack(ResponseEntity response) {
					activity.dismissDialog();
					// Status 0 is the only case treated as a received response; any other status
					// shows the connection-error toast.
					switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
						// A body that cannot be parsed shows the connection-error toast; otherwise
						// the server's message is shown whatever its code.
						if (http_data == null) {
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
							return;
						}
						showUtil.showToast(activity.getText(http_data.get("message")));
						break;
					default:
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						break;
					}
				}
			});
		}
	}


	/**
	 * Does nothing when friendid is missing or empty; otherwise ChatActivity gets the id with "zp"
	 * prepended as its "userId" extra.
	 */
	public void goToChat(Activity context, HashMap<String, String> params) {
		String userId = params.get("friendid");
		if (userId != null && userId.length() > 0) {
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("userId", "zp" + userId);
			context.startActivity(intent);
		}
	}


	/**
	 * Unlike addFriend, the dialog opens before the self check, so the self branch must dismiss it
	 * itself.
	 */
	public void acceptFriend(final BaseActivity activity, String id, final int position, final Handler handler) {
		if (resourceUtil == null) {
			resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		}
		activity.showDialog(resourceUtil.getString(R.string.load_wait));
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("friendid", getText(id));
		if (parmas.get("userid").equals(parmas.get("friendid"))) {
			activity.dismissDialog();
			showUtil.showToast("自己不能添加自己");
		} else {
			httpUtil.acceptFriend(parmas, new AjaxCallBack() {
				@Override
				public boolean stop() {
					return false;
				}

				@Override
				public void callBack(ResponseEntity response) {
					activity.dismissDialog();
					switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
						if (http_data == null) {
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
							return;
						}
						showUtil.showToast(getText(http_data.get("message")));
						// Appending "" makes a numeric 200 and a string "200" compare the same,
						// while a missing code becomes "null" and fails the check.
						String status = http_data.get("code") + "";
						if ("200".equals(status)) {
							if (handler != null) {
								// On success the handler receives what=1 with the server's result
								// object; a null handler skips the notification but still shows
								// the toast.
								handler.sendMessage(handler.obtainMessage(1, http_data.get("result")));
							}
						}
						break;
					default:
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						break;
					}
				}

			});
		}
	}

	/**
	 * Sends the given mobile as "clientid" together with the stored user id, and shows no wait
	 * dialog.
	 */
	public void invitationAdd(String mobile, final Handler handler) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("clientid", mobile);
		if (httpUtil == null) {
			httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		}
		if (resourceUtil == null) {
			resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		}
		httpUtil.invitationAdd(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						return;
					}
					showUtil.showToast(getText(http_data.get("message")));
					// Here the code is compared through getText, so surrounding whitespace is
					// ignored; on success the handler gets an empty message with what=0.
					if (getText(http_data.get("code")).equals("200")) {
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

}
