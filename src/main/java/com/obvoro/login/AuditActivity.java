/*
 * Walks the user through uploading one photo for review. Tapping the photo slot opens a chooser
 * whose take-photo option starts the camera through PhotosUtil, and onActivityResult routes
 * camera, gallery and crop results back into PhotosUtil. The processed image reaches handler,
 * which stores its path in filePath and enables the submit button. Submitting posts that file with
 * sendPhoto. On a 200 reply the flow icons switch to the done state and the button takes the
 * completion text, so a later tap only swaps the upload form for the completion view.
 */
package com.obvoro.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ControlUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.PhotosUtil;
import com.obvoro.util.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上传审核资料
 */

public class AuditActivity extends BaseActivity {
	/**
	 * Built in initData and given rl_main_base, on which it sets audit mode.
	 */
	private ControlUtil auditUtil;
	private PhotosUtil photosUtil;
	private TextView tv_register_audit, tv_license_audit, tv_complete_audit,
			tv_upok_content;
	private ImageView iv_register_audit, iv_register_license, iv_license_audit,
			iv_license_complete, iv_complete_audit, iv_phone_audit;
	private LinearLayout ll_phone_audit, ll_main_audit;
	private View view_complate_audit;
	private Button bt_submit_audit;
	/**
	 * Path of the last processed photo, set only in handler; while it is still null, submit sends
	 * nothing.
	 */
	private String filePath;
	private HashMap<String, Boolean> statusMap;
	/**
	 * The type and status literals hold only until initData replaces them with the values read
	 * from saveUtil.
	 */
	private String userid, type = "1", status = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_flow);
		// initView must run first, because initData changes the visibility and backgrounds of
		// views that initView looks up.
		initView();
		initData();
	}

	private void initData() {
		// Called before any use of resourceUtil or saveUtil below.
		initUtil();
		setTitle(resourceUtil.getString(R.string.audit_title));
		setActionBarLeft(true);
		auditUtil = new ControlUtil(this);
		auditUtil.setAuditMode(rl_main_base);
		userid = saveUtil.getUserId();
		
		type = saveUtil.getType();
		status = saveUtil.getStringFromEditPop("status");
		
		// For saved status values 2, 5 or 6 the upload form is hidden and the flow is drawn with
		// the licence step checked and the completion step in progress. sendPhoto sets the same
		// look after a successful upload.
		if (status.equals("2") || status.equals("5")||status.equals("6")) {
			ll_main_audit.setVisibility(View.GONE);
			view_complate_audit.setVisibility(View.VISIBLE);
			iv_license_audit.setBackgroundResource(R.drawable.ic_flow_check);
			iv_complete_audit
					.setBackgroundResource(R.drawable.ic_flow_going);
			iv_license_complete
					.setBackgroundColor(resourceUtil.getColor(R.color.blue_tab));
			tv_license_audit.setTextColor(resourceUtil
					.getColor(R.color.black_jobinfo));
		}

		photosUtil = new PhotosUtil(this);
		statusMap = new HashMap<String, Boolean>();
		statusMap.put("0", true);
	}

	private void initView() {
		iv_register_audit = (ImageView) findViewById(R.id.iv_register_audit);
		iv_register_license = (ImageView) findViewById(R.id.iv_register_license);
		iv_license_audit = (ImageView) findViewById(R.id.iv_license_audit);
		iv_license_complete = (ImageView) findViewById(R.id.iv_license_complete);
		iv_complete_audit = (ImageView) findViewById(R.id.iv_complete_audit);
		iv_phone_audit = (ImageView) findViewById(R.id.iv_phone_audit);

		tv_register_audit = (TextView) findViewById(R.id.tv_register_audit);
		tv_license_audit = (TextView) findViewById(R.id.tv_license_audit);
		tv_complete_audit = (TextView) findViewById(R.id.tv_complete_audit);

		bt_submit_audit = (Button) findViewById(R.id.bt_submit_audit);

		ll_phone_audit = (LinearLayout) findViewById(R.id.ll_phone_audit);
		ll_main_audit = (LinearLayout) findViewById(R.id.ll_main_audit);
		view_complate_audit = findViewById(R.id.view_complate_audit);

		tv_upok_content = (TextView) findViewById(R.id.tv_upok_content);

		PictureUtils.setAudit(iv_phone_audit);
		iv_phone_audit.setOnClickListener(this);

		bt_submit_audit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_phone_audit:
			// The chooser is anchored to the action bar; only its take-photo button is handled,
			// and any other button in it does nothing here.
			showUtil.showPhotosMethod(this, view_actionbar,
					new JobsListener.OnPhotoMethodListener() {

						@Override
						public void onMethodChecked(View mpopView) {
							switch (mpopView.getId()) {
							case R.id.bt_tackphotos_audit:
								photosUtil.takePhotos();
								break;

							default:
								break;
							}
						}
					});
			break;
		case R.id.bt_submit_audit:
			// After a successful upload sendPhoto puts the completion text on this button, so
			// comparing its text decides between revealing the completion view and uploading
			// filePath.
			String txt = resourceUtil.getString(R.string.audit_complete);
			if (txt.equals(bt_submit_audit.getText().toString())) {
				ll_main_audit.setVisibility(View.GONE);
				view_complate_audit.setVisibility(View.VISIBLE);
			} else {
				sendPhoto(filePath);
			}
			break;

		default:
			break;

		}
	}

	public void sendPhoto(String path) {

		// With no photo yet the tap is ignored: no dialog is shown and no request is sent.
		if (path != null) {
			showDialog(resourceUtil.getString(R.string.audit_updoing));
			HashMap<String, String> parmas = new HashMap<String, String>();
			HashMap<String, File> files = new HashMap<String, File>();
			// The file goes under the part name upFile, and the user id is read fresh from
			// saveUtil rather than from the userid field. type is always sent as 1 and topicid as
			// an empty string.
			files.put("upFile", new File(path));
			parmas.put("userid", saveUtil.getUserId());
			parmas.put("type", "1");
			parmas.put("topicid", "");
			httpUtil.upFileList(parmas, files, new AjaxCallBack() {

				@Override
				public void callBack(ResponseEntity arg0) {
					dismissDialog();
					// Transport status 0 is the only path that reads the body; any other status
					// shows the fixed failure toast.
					switch (arg0.getStatus()) {
					case 0:
						
						HashMap<String, Object> http_data = JsonUtil
								.parseJsonFinal(arg0.getContentAsString());

						if (http_data == null) {
							showUtil.showToast(resourceUtil
									.getString(R.string.connect_error));
							return;
						}

						// The code is turned into a string by concatenation, so both a numeric 200
						// and the string "200" match below.
						String status = "" + http_data.get("code");

						if ("200".equals(status)) {

							// On success, result must be a list whose first entry carries
							// companyid, which is stored under that key through saveUtil.
							ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) http_data
									.get("result");
							String companyid = (String) result.get(0).get(
									"companyid");
							saveUtil.setStringToEditPop("companyid",companyid);
							 
							ll_phone_audit.setVisibility(View.GONE);
							tv_upok_content.setVisibility(View.VISIBLE);
							tv_upok_content.setText(getText(http_data
									.get("message")));
							iv_license_audit
									.setBackgroundResource(R.drawable.ic_flow_check);
							iv_complete_audit
									.setBackgroundResource(R.drawable.ic_flow_going);
							iv_license_complete
									.setBackgroundColor(resourceUtil
											.getColor(R.color.blue_tab));
							tv_license_audit
									.setTextColor(resourceUtil
											.getColor(R.color.black_jobinfo));

							tv_license_audit
									.setTextColor(resourceUtil
											.getColor(R.color.black_jobinfo));
							bt_submit_audit.setText(resourceUtil
									.getString(R.string.audit_complete));
						} else {
							// An empty server message falls back to the fixed failure text.
							showUtil.showToast(getText(http_data
									.get("message")).length() == 0 ? "上传失败"
									: getText(http_data.get("message")));
						}
						break;

					default:
						showUtil.showToast("上传失败");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the button and icons keep their state.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: // 拍照

				// The camera branch enables submit and marks the licence step before the photo is
				// processed. rotaingPhoto with mode 1 reports through the listener, which packs
				// path and bitmap into a map and sends it to handler as message 0.
				bt_submit_audit.setEnabled(true);
				int padding = (int) getResources().getDimension(
						R.dimen.size_button_padding);
				bt_submit_audit.setBackgroundResource(R.drawable.shape_blue);
				bt_submit_audit.setPadding(padding, padding, padding, padding);
				iv_license_audit
						.setBackgroundResource(R.drawable.ic_flow_companions);
				photosUtil.rotaingPhoto(1,
						new JobsListener.OnPhotoListener() {

							@Override
							public void onPhotoReturn(String path,
									String filename, Bitmap bitmap, File file) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("path", path);
								map.put("bitmap", bitmap);
								handler.sendMessage(handler.obtainMessage(0,
										map));
							}
						}, new int[] { 480, 370 });

				break;
			case 2: // 相册
				// The gallery result carries its paths under imagelist. Only the first one is
				// used: it is handed to PhotosUtil and cropped, and the crop result is handled by
				// case 3.
				ArrayList<String> pathList = (ArrayList<String>) data
						.getExtras().get("imagelist");
				if (pathList != null && pathList.size() > 0) {
					String path = pathList.get(0);
					photosUtil.setPath(path);
					photosUtil.cutPhoto();
				}

				break;
			case 3: // 裁剪
				// The cropped image is processed with mode 2 and reported straight to handler
				// instead of through a listener.
				photosUtil.rotaingPhoto(2, handler);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives processed photos as message 0, with a map holding path and bitmap, and ignores a
	 * null map. It is the only place that sets filePath.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map != null) {
					Bitmap bitmap = (Bitmap) map.get("bitmap");
					// The map must contain path, because toString is called on it without a check.
					filePath = map.get("path").toString();
					iv_phone_audit.setImageBitmap(bitmap);// 将图片添加到控件中
					bt_submit_audit.setEnabled(true);// 提交按钮设为可点击
					// 设置提交按钮的点击效果和间隔距离
					int padding = (int) getResources().getDimension(
							R.dimen.size_button_padding);
					bt_submit_audit.setBackgroundResource(R.drawable.shape_blue);
					bt_submit_audit.setPadding(padding, padding, padding,
							padding);
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void OnActionBarClick(int resId) {
		super.OnActionBarClick(resId);
		// Any action bar click, after the base handling, closes the screen.
		doBack();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		doBack();
	}

	public void doBack() {
		finish();
	}
}
