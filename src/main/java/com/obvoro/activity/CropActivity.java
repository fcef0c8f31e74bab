/*
 * Loads an image file on a background thread, rotates it upright by the angle read from the file,
 * and shows it in CropView for cropping. The handler brings the decoded bitmap back to the main
 * thread. initView reads the target "type" and wires the buttons, and initData shows a wait dialog
 * and starts the loader. On confirm, the cropped bitmap is sent to the screen chosen by "type",
 * and this screen finishes.
 */
package com.obvoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvoro.R;
import com.obvoro.util.PictureUtils;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.Tools;
import com.obvoro.view.CropView;

import java.util.HashMap;

public class CropActivity extends Activity implements View.OnClickListener {

	Bitmap bitmap;
	private String path = "";
	private Button bt_cancal;
	private Button bt_crop;
	private CropView iv_show_crop;
	private ShowUtil showUtil;
	private LinearLayout ll_crop;
	private HashMap<String, Object> hashmap;
	private Dialog dialog;
	private int type;
	/**
	 * Set when message 0 arrives; the loader checks it so it does not decode again once a bitmap
	 * has been delivered.
	 */
	private boolean isSended = false;
	/**
	 * Runs on the main thread. Message 0 delivers the decoded bitmap and hands this handler to
	 * CropView, while message 2 closes the wait dialog; this class sends message 2 only when loading fails.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isSended = true;
				bitmap = (Bitmap) msg.obj;
				// The crop view is looked up only when a bitmap arrives, so iv_show_crop stays
				// null until then; onClick relies on that.
				iv_show_crop = (CropView) findViewById(R.id.cc_crop);
				iv_show_crop.setBitmap(bitmap, handler);
				break;
			case 2:
				if (dialog != null)
					dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		initView();
		initData();
	}

	private void initView() {
		type = getIntent().getIntExtra("type", 0);
		bt_cancal = (Button) findViewById(R.id.bt_cancal);
		bt_crop = (Button) findViewById(R.id.bt_crop);
		bt_cancal.setOnClickListener(this);
		bt_crop.setOnClickListener(this);
	}

	private void initData() {
		showUtil = new ShowUtil(this);
		path = getIntent().getStringExtra("path");
		// The dialog is shown before the thread starts, so it covers the whole decode.
		dialog = showUtil.showDialog("请稍候...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!isSended) {
					try {
						Tools.Log("hashmap.....");
						Bitmap smallBitmap = BitmapFactory.decodeFile(path);
						// readPictureDegree supplies the angle, and rotaingImageView produces the
						// upright bitmap from it.
						int angle=PictureUtils.readPictureDegree(path);//求得图片的旋转角度
						Bitmap newBitmap=PictureUtils.rotaingImageView(angle, smallBitmap);
						handler.sendMessage(handler.obtainMessage(0,
								newBitmap));
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the dialog is dismissed and no bitmap is shown, so the
						// crop button stays inert.
						handler.sendEmptyMessage(2);
					}
				}
			}
		}).start();

	}

	public void confirmFunction() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancal:
			finish();
			break;
		case R.id.bt_crop:
			// A crop tap before the image has loaded is ignored.
			if (iv_show_crop == null)
				break;
			Bitmap bitmap = iv_show_crop.getSubsetBitmap();
			Intent intent = new Intent();
			// Target screens: type 0 opens UserInfoActivity, 1 opens MeActivity and 2 opens
			// ResumePreviewActivity.
			switch (type) {
			case 0:
				intent.setClass(CropActivity.this, UserInfoActivity.class);
				break;
			case 1:
				intent.setClass(CropActivity.this, MeActivity.class);
				break;
			case 2:
				intent.setClass(CropActivity.this,
						ResumePreviewActivity.class);
				break;

			default:
				break;
			}
			HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
			map.put("bitmap", bitmap);
			// The cropped bitmap travels under the "map" extra, keyed "bitmap" inside the map.
			intent.putExtra("map", map);
			startActivity(intent);
			// Finishing removes the crop screen from the back stack once the result screen opens.
			finish();
			break;
		default:
			break;
		}
	}
}
