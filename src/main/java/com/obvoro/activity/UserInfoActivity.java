/*
 * Shows a user's community profile. When the intent marks it as the viewer's own (isSelf), the
 * user can edit nickname, signature, remark and tag and replace the avatar; otherwise it shows
 * another user with a button that sends a friend request or opens a chat. onCreate reads intent
 * extras and binds views in initView, then getData fetches the profile, fills the views and sets
 * isLoaded. After that, any text edit sets isChange, so leaving the screen offers to save through
 * doSave. A new avatar goes from the camera through cropping in onActivityResult to the handler,
 * which uploads it with sendPhoto, while doControl toggles three server-side permission flags.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.activity.ChatActivity;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.PhotosUtil;
import com.obvoro.util.PictureUtils;
import com.obvoro.util.TextUtil;
import com.obvoro.util.UserUtil;
import com.obvoro.view.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人信息activity
 * userid
 */
public class UserInfoActivity extends BaseActivity implements TextWatcher {
	/**
	 * Wraps the chat/add button; made visible only for a non-null profile id that differs from the
	 * logged-in id.
	 */
	private FrameLayout fl_chart;
	private EditText et_nickname;// 昵称
	private TextView tv_nickname;
	private TextView tv_spider;// 用户编号
	private TextView tv_area;// 地区
	private TextView tv_chart;
	private TextView tv_resume;
	private TextView tv_resume_header;
	private TextView tv_resume_mobile;
	private EditText et_signature;// 个性签名
	private EditText et_tag, et_remark;// 标签
	private CircularImage user_photo;// 头像
	private Button bt_chart;
	private Button bt_resume;
	private Button bt_resume_header;
	private Button bt_resume_mobile;
	private PhotosUtil photosUtil;// 图片库
	private File photoFile;// 拍照临时文件
	private File logoFile;// 裁剪后的文件
	private String logoPath;// 裁剪后的路径
	private String type = "1";

	private LinearLayout ll_remark, ll_tag, ll_nickname, ll_resume;

	private boolean isSelf = false;// 是自己修改信息
	private boolean isFriend = false;// 是否好友
	/**
	 * Set after a successful avatar upload in sendPhoto.
	 */
	private boolean hasChange = false;
	private boolean isFromFriends = false;
	private boolean isFromNews = false;
	/**
	 * Stays false while getData's callback fills the edit fields, so those setText calls do not
	 * mark the form as changed; once true it stays true, so fields refilled by OnReload do set
	 * isChange.
	 */
	private boolean isLoaded = false;
	private boolean isHR=false;
	/**
	 * Starts as the intent's "nickname" extra, is replaced by the server nickname, and doSave uses
	 * it as the fallback remark.
	 */
	private String mNickName = "";
	private int position = -1;
	/**
	 * Each status is "1" for open or "2" for closed; only doControl's server responses change
	 * them, and header and contact start closed.
	 */
	private String resumestatus = "1";//简历状态，1开启，2关闭
	private String headstatus = "2";//头像状态
	private String contactstatus = "2";//联系方式状态
	private int controType = 0;
	private String userid;
	private String mobile;
	private String loginid;
	/**
	 * Server avatar path, appended to the image base address when opening a chat.
	 */
	private String userHead;// 聊天
	private UserUtil userUtil;

	/**
	 * Created on the UI thread, so its messages run there. What 0 shows a bitmap and schedules an
	 * upload, what 1 uploads a path, and what 3 closes the dialog and starts cropping again.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map != null) {
					// A map entry of the wrong type throws ClassCastException, which the empty
					// catch swallows, leaving the photo unchanged and nothing uploaded.
					try {
						String path = (String) map.get("path");
						Bitmap bitmap = (Bitmap) map.get("bitmap");
						if (bitmap != null) {
							user_photo.setImageBitmap(bitmap);
							// The upload is posted as message 1 half a second later, so the new
							// picture is already on screen when sendPhoto opens its dialog.
							handler.sendMessageDelayed(handler.obtainMessage(1, path), 500);
						}
					} catch (Exception e) {
					}
				}
				break;
			case 1:
				String photoPath = (String) msg.obj;
				sendPhoto(photoPath);
				break;
			case 3:
				dismissDialog();
				photosUtil.cutPhoto();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Set by onTextChanged once loaded; doBack asks before leaving while it is set, and it is
	 * cleared by declining to save or when a save response arrives.
	 */
	private boolean isChange = false;

	/**
	 * initView must run before initData, because getData sends the userid and mobile read from the
	 * intent there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_commenuity);
		initView();
		initData();
	}

	/**
	 * photosUtil is created before the first request so that photo actions and the handler can use
	 * it; prepareLoading is undone by loadFinish in getData's callback.
	 */
	private void initData() {
		photosUtil = new PhotosUtil(this);
		prepareLoading();
		getData();
	}

	/**
	 * userid is the profile owner from the intent, while the loginid sent is the logged-in id from
	 * saveUtil. Status 0 means the response arrived and JSON code "200" means success; other codes
	 * toast the server message and any other status shows the error dialog.
	 */
	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", userid);
		parmas.put("loginid", saveUtil.getUserId());
		parmas.put("mobile", mobile);
		httpUtil.getUserInfo(parmas, new AjaxCallBack() {
			@Override
			public boolean stop() {
				return false;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				loadFinish();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						return;
					}
					// Concatenating with "" turns a missing code into "null", so it fails the
					// comparison instead of throwing.
					String status = "" + http_data.get("code");
					if ("200".equals(status)) {
						HashMap<String, Object> data = (HashMap<String, Object>) http_data.get("result");
						if (data != null) {
							tv_spider.setText(getText(data.get("userid")));
							mNickName = getText(data.get("nickname"));
							userHead = getText(data.get("headforum"));
							// Only the own profile fills the editable nickname; only other users'
							// profiles fill tag and remark.
							if (isSelf) {
								et_nickname.setText(mNickName);
							}
							tv_area.setText(getText(data.get("area")));
							if (!isSelf) {// 朋友的信息
								et_tag.setText(getText(data.get("tag")));
								et_remark.setText(getText(data.get("remark")));
							}
							// The remark, when non-empty, replaces the nickname as the shown name.
							// For example, nickname "Li" with remark "Boss" shows "Boss"; on the
							// own profile et_remark is not filled here, so only text already in it
							// counts.
							String nickname = getText(data.get("nickname"));
							String remark = getText(et_remark.getText());
							if (remark.length() > 0) {
								nickname = remark;
							}
							tv_nickname.setText(nickname);
							et_signature.setText(getText(data.get("signature")));
							String uri = "http://www.imghost.example/cms/upfile" + getText(data.get("headforum"));
							ImageLoadUtil.display(user_photo, uri);
							user_photo.setContentDescription(getText(data.get("headforum")));
							// Sex "1" gives the man icon; any other value, including a missing
							// one, gives the women icon.
							boolean isMan = getText(data.get("sex")).equals("1");
							int left = isMan ? R.drawable.ic_man : R.drawable.ic_women;
							tv_nickname.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
							// The label follows isfriend: "1" shows chat, anything else shows add;
							// on the own profile isFriend stays false.
							if (!isSelf) {
								isFriend = getText(data.get("isfriend")).equals("1");
								if (!isFriend) {
									tv_chart.setText("添加");
								} else {
									tv_chart.setText("职聊");
								}
							}
							isLoaded = true;
						}
					} else {
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					showErrorDialog();
					break;

				}
			}
		});
	}

	private void initView() {

		userid = getIntent().getStringExtra("userid");
		mobile = getIntent().getStringExtra("mobile");
		loginid = getIntent().getStringExtra("loginid");
		isHR=getIntent().getBooleanExtra("isHR", false);
		initUtil();
		isSelf = getIntent().getBooleanExtra("isSelf", false);
		isFromFriends = getIntent().getBooleanExtra("isFromFriends", false);
		isFromNews = getIntent().getBooleanExtra("isFromNews", false);
		position = getIntent().getIntExtra("position", -1);
		mNickName = getIntent().getStringExtra("nickname");
		// The title for another user is the "nickname" extra as passed, before the server nickname
		// arrives.
		setTitle(isSelf ? "我的社区信息" : mNickName);
		setActionBarLeft(true);
		user_photo = (CircularImage) findViewById(R.id.user_photo);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_spider = (TextView) findViewById(R.id.tv_spider);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_resume = (TextView) findViewById(R.id.tv_resume);
		tv_resume_header = (TextView) findViewById(R.id.tv_resume_header);
		tv_resume_mobile = (TextView) findViewById(R.id.tv_resume_mobile);
		et_signature = (EditText) findViewById(R.id.et_signature);

		et_remark = (EditText) findViewById(R.id.et_remark);
		et_tag = (EditText) findViewById(R.id.et_tag);

		fl_chart = (FrameLayout) findViewById(R.id.fl_chart);
		tv_chart = (TextView) findViewById(R.id.tv_chart);
		bt_chart = (Button) findViewById(R.id.bt_chart);

		bt_resume = (Button) findViewById(R.id.bt_resume);
		bt_resume_header = (Button) findViewById(R.id.bt_resume_header);
		bt_resume_mobile = (Button) findViewById(R.id.bt_resume_mobile);

		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
		ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		ll_resume = (LinearLayout) findViewById(R.id.ll_resume);
		
		// The own profile gets the Save action; for others, the nickname row is hidden and photo,
		// nickname and signature are disabled, while remark and tag stay editable.
		if (isSelf) {
			setActionBarRight(true, 0, "保存");
		} else {
			if(userid!=null&&!userid.equals(saveUtil.getUserId())){
				fl_chart.setVisibility(View.VISIBLE);
			}
			ll_nickname.setVisibility(View.GONE);
			user_photo.setEnabled(false);
			et_nickname.setEnabled(false);
			et_signature.setEnabled(false);
		}
		fl_chart.setOnClickListener(this);
		user_photo.setOnClickListener(this);
		bt_chart.setOnClickListener(this);

		bt_resume.setOnClickListener(this);
		bt_resume_header.setOnClickListener(this);
		bt_resume_mobile.setOnClickListener(this);

		// All four fields share this watcher, so onTextChanged cannot tell which one changed.
		et_remark.addTextChangedListener(this);
		et_nickname.addTextChangedListener(this);
		et_signature.addTextChangedListener(this);
		et_tag.addTextChangedListener(this);
	}

	/**
	 * Position 0 goes back and 2 saves; the wait dialog is shown before doSave, which dismisses it
	 * on every early return.
	 */
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		switch (position) {
		case 0:
			doBack();
			break;
		case 2:
			showDialog(resourceUtil.getString(R.string.load_wait));
			doSave();
			break;
		default:
			break;
		}
	}

	/**
	 * If doBack had to show the save prompt, returning early keeps super from closing the screen
	 * under it; without changes doBack has already called finish before super runs.
	 */
	@Override
	public void onBackPressed() {
		doBack();
		if (isChange) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Limits are 8 chars for nickname and remark and 20 for tag and signature, counted by
	 * String.length. Each failure dismisses the dialog and returns before any request, so a 9-char
	 * nickname gives a toast, no request, and isChange stays set.
	 */
	private void doSave() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		// The logged-in id is the editor; friendid is added only when the shown profile belongs to
		// someone else.
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("mobile", mobile);
		String nickName = getText(et_nickname.getText());
		if (nickName.length() > 8) {
			dismissDialog();
			showUtil.showToast("昵称不能超过8个字");
			return;
		}
		parmas.put("nickname", nickName);
		parmas.put("sex", "");

		String remark = getText(et_remark.getText());
		if (remark.length() > 8) {
			dismissDialog();
			showUtil.showToast("备注不能超过8个字");
			return;
		}
		// A blank remark is sent as the current nickname, so a blank remark on friend "Li" saves
		// "Li".
		remark = remark.length() == 0 ? mNickName : remark;
		parmas.put("remark", remark);
		if (userid != null && !userid.equals(saveUtil.getUserId())) {
			parmas.put("friendid", userid);
		}
		String tag = getText(et_tag.getText());
		if (tag.length() > 20) {
			dismissDialog();
			showUtil.showToast("标签不能超过20个字");
			return;
		}
		parmas.put("tag", tag);
		String signature = getText(et_signature.getText());
		if (signature.length() > 20) {
			dismissDialog();
			showUtil.showToast("个性签名不能超过20个字");
			return;
		}
		parmas.put("signature", signature);
		httpUtil.editUserInfo(parmas, new AjaxCallBack() {
			@SuppressWarnings("unchecked")
			public void callBack(ResponseEntity response) {
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						return;
					}
					String status = "" + http_data.get("code");
					// The server message is toasted for every code, not only on success.
					showUtil.showToast(getText(http_data.get("message")));
					if ("200".equals(status)) {
						HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
						// The screen closes only on code "200" with a result; otherwise it stays
						// open.
						if (result != null) {
							@SuppressWarnings("unused")
							String headfoum = "http://www.imghost.example/cms/upfile" + getText(result.get("headforum"));
							backToChat();
							finish();
						}
					}
					break;
				default:
					break;

				}
				// Reached for every status except the unparseable-response return above, so after
				// a failed save a back press leaves without asking again.
				isChange = false;
			};

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	/**
	 * With changes pending, the alert either saves (doSave closes the screen only on success) or
	 * clears isChange and closes; without changes it closes at once.
	 */
	private void doBack() {
		if (isChange) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("msg", "是否保存个人信息？");
			params.put("cancal", "不保存");
			params.put("ok", "保存");
			showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
				@Override
				public void onClick(View view, boolean isOk) {
					if (isOk) {
						doSave();
					} else {
						isChange = false;
						backToChat();
						finish();
					}
				}
			});
		} else {
			backToChat();
			finish();
		}
	}

	private void backToChat() {
	}

	/**
	 * The avatar picker handles only the take-photo choice, keeping the temp file that
	 * onActivityResult request 0 crops.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.user_photo:// 点击头像
			showUtil.showPhotosMethod(this, view_actionbar, new JobsListener.OnPhotoMethodListener() {
				@Override
				public void onMethodChecked(View view) {
					switch (view.getId()) {
					case R.id.bt_tackphotos_audit:// 点击拍摄照片
						photoFile = photosUtil.takePhotoIntent(UserInfoActivity.this, 0);
						break;
					default:
						break;
					}
				}
			});
			break;
		// userUtil is created once on first use. A non-friend gets a friend request; a friend
		// opens a chat with the id prefixed "zp" and the shown name, which is the remark when one
		// is set.
		case R.id.fl_chart:
		case R.id.bt_chart:
			if (userUtil == null) {
				userUtil = new UserUtil(this);
			}
			if (!isFriend) {
				userUtil.addFriend(this, userid);
			} else {
				Intent intent_chat = new Intent(this, ChatActivity.class);
				intent_chat.putExtra("userId", "zp" + userid);// 接收者ID
				intent_chat.putExtra("userHead", "http://www.imghost.example/cms/upfile" + userHead);// 对方头像
				intent_chat.putExtra("userName", getText(tv_nickname.getText()));// 接收者昵称
				startActivity(intent_chat);
			}
			break;
		case R.id.bt_resume:
			doControl(1);
			break;
		case R.id.bt_resume_header:
			doControl(2);
			break;
		case R.id.bt_resume_mobile:
			doControl(3);
			break;
		default:
			break;
		}
	}

	
	/**
	 *  简历操作
	 * @param controType 1.简历权限，2.头像权限，3.联系方式权限
	 */
	private void doControl(int controType) {
		// New statuses are computed into locals from the current fields and all three are sent;
		// the fields change only from the response. Closing the resume also closes header and
		// contact, so resume "1" with head "1" sends resume "2", head "2", contact "2"; an unknown
		// type resends the current values.
		String msg="请稍后...";
		String _resumestatus=resumestatus;
		String _headstatus=headstatus;
		String _contactstatus=contactstatus;
		switch (controType) {
		case 1:
			msg=resumestatus.equals("1")?"正在关闭权限":"正在开启权限";
			_resumestatus=resumestatus.equals("1")?"2":"1";
			if(_resumestatus.equals("2")){
				_headstatus="2";
				_contactstatus="2";
			}
			break;
		case 2:
			_headstatus=headstatus.equals("1")?"2":"1";
			msg=headstatus.equals("1")?"正在关闭权限":"正在开启权限";
			break;
		case 3:
			_contactstatus=contactstatus.equals("1")?"2":"1";
			msg=contactstatus.equals("1")?"正在关闭权限":"正在开启权限";
			break;
		default:
			break;
		}
		showDialog(msg);
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		// The loginid sent here is the viewed profile's id.
		parmas.put("loginid", userid);
		parmas.put("resumestatus", _resumestatus);
		parmas.put("headstatus", _headstatus);
		parmas.put("contactstatus", _contactstatus);
		httpUtil.userpower(parmas, new AjaxCallBack() {
			@SuppressWarnings("unchecked")
			public void callBack(ResponseEntity response) {
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast("设置失败");
						return;
					}
					String status = "" + http_data.get("code");
					if ("200".equals(status)) {
						switch (controType) {
						case 1:
							// An empty returned value is stored before the failure toast and
							// return, so a later toggle treats "" as closed and requests "1".
							resumestatus=getText(http_data.get("resumestatus"));
							if(resumestatus.length()==0){
								showUtil.showToast("设置失败");
								return;
							}
							// A closed resume locks header and contact locally and on their
							// labels, matching what the request sent.
							if(resumestatus.equals("2")){
								headstatus = "2";
								contactstatus = "2";
								bt_resume_header.setText("解锁");
								tv_resume_header.setText(resourceUtil.getString(R.string.userinfo_resume_header_lock));
								bt_resume_mobile.setText("解锁");
								tv_resume_mobile.setText(resourceUtil.getString(R.string.userinfo_resume_mobile_lock));
							}
							bt_resume.setText(resumestatus.equals("1")?"关闭":"开放");
							tv_resume.setText(resourceUtil.getString(resumestatus.equals("1")?R.string.userinfo_resume_unlock:R.string.userinfo_resume_lock));
							break;
						case 2:
							headstatus=getText(http_data.get("headstatus"));
							if(headstatus.length()==0){
								showUtil.showToast("设置失败");
								return;
							}
							bt_resume_header.setText(headstatus.equals("1")?"加锁":"解锁");
							tv_resume_header.setText(resourceUtil.getString(headstatus.equals("1")?R.string.userinfo_resume_header_unlock:R.string.userinfo_resume_header_lock));
							break;
						case 3:
							contactstatus=getText(http_data.get("contactstatus"));
							if(contactstatus.length()==0){
								showUtil.showToast("设置失败");
								return;
							}
							bt_resume_mobile.setText(contactstatus.equals("1")?"加锁":"解锁");
							tv_resume_mobile.setText(resourceUtil.getString(contactstatus.equals("1")?R.string.userinfo_resume_mobile_unlock:R.string.userinfo_resume_mobile_lock));
							break;
						}
					}
					// Runs for non-200 codes too, falling back to the generic failure text when no
					// message is given.
					String msg=getText(http_data.get("message"));
					if(msg.length()==0){
						msg="设置失败";
					}
					showUtil.showToast(msg);
					break;
				default:
					showUtil.showToast("设置失败");
					break;
				}
			};

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	/*
	 * 重载
	 */
	@Override
	public void OnReload() {
		// Repeats the load from initData without creating photosUtil again.
		super.OnReload();
		prepareLoading();
		getData();
	}

	/**
	 * 接收拍照照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Request 0 crops photoFile and answers with request
		// 7, 2 takes the first path of "imagelist", 3 rotates with the handler, and 6 only shows a
		// bitmap without uploading.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 拍照返回
				logoFile = photosUtil.cropPhotoIntent(this, Uri.fromFile(photoFile), 7);
				break;
			case 3:// 相片偏转
				photosUtil.rotaingPhoto(2, handler);
				break;
			case 2:// 多相片返回
				@SuppressWarnings("unchecked")
				ArrayList<String> pathList = (ArrayList<String>) data.getExtras().get("imagelist");
				if (pathList != null && pathList.size() > 0) {
					String path = pathList.get(0);
					photosUtil.setPath(path);
					photosUtil.cutPhoto();
				}
				break;
			case 7:// 裁剪完成
				if (logoFile != null) {
					Bitmap iconBitmap = PictureUtils.readFile(logoFile.getAbsolutePath());
					if (iconBitmap != null) {
						user_photo.setImageBitmap(iconBitmap);
						logoPath = logoFile.getAbsolutePath();
						long size = photosUtil.getBitmapsize(iconBitmap);
						// saveBitmap is tried only when the bitmap is over 100 * 1024 = 102400
						// bytes; either way message 1 uploads logoPath.
						if (size > 100 * 1024 && PictureUtils.saveBitmap(iconBitmap, logoPath)) {
							handler.sendMessage(handler.obtainMessage(1, logoPath));
						}else{
							handler.sendMessage(handler.obtainMessage(1, logoPath));
						}
					}
				}
				break;
			case 6:// 图片返回
				@SuppressWarnings("unchecked")
				HashMap<String, Bitmap> map = (HashMap<String, Bitmap>) data.getSerializableExtra("map");
				if (map != null) {
					Bitmap bitmap = map.get("bitmap");
					if (bitmap != null) {
						user_photo.setImageBitmap(bitmap);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param path
	 */
	public void sendPhoto(String path) {
		// A null path does nothing. The file goes under "upFile" with type "4", an empty topicid
		// and the profile's userid; on success the first result's photo path is read and
		// photosUtil.deletePhoto runs.
		if (path != null) {
			showDialog("正在上传...");
			HashMap<String, String> parmas = new HashMap<String, String>();
			HashMap<String, File> files = new HashMap<String, File>();
			files.put("upFile", new File(path));
			parmas.put("userid", userid);
			parmas.put("type", "4");
			parmas.put("topicid", "");
			httpUtil.upFileList(parmas, files, new AjaxCallBack() {
				@SuppressWarnings("unchecked")
				public void callBack(ResponseEntity response) {
					dismissDialog();
					switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
						if (http_data == null) {
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
							return;
						}
						String status = "" + http_data.get("code");
						if ("200".equals(status)) {
							showUtil.showToast(resourceUtil.getString(R.string.userinfo_upok));
							ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) http_data.get("result");
							@SuppressWarnings("unused")
							String photo = "http://www.imghost.example/cms/upfile" + TextUtil.getText(result.get(0).get("photo"));// 图像地址
							hasChange = true;
							photosUtil.deletePhoto();
						} else {
							String msg = getText(http_data.get("message"));
							showUtil.showToast(msg.length() == 0 ? "上传失败" : msg);
						}
						break;
					default:
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						break;
					}
				};

				@Override
				public boolean stop() {
					return false;
				}
			});
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Ignored until the profile has loaded; after that each change sets isChange and shows the
	 * Save action, even on another user's profile where it was hidden at first.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		if (isLoaded) {
			isChange = true;
			setActionBarRight(true, 0, "保存");
		}
	}

}
