/*
 * Lists the device's image buckets from AlbumHelper, opens ImageGridActivity for the tapped
 * bucket, and hands the grid's selected image list back to whoever started this screen. onCreate
 * reads the "isSingle" flag and initializes the helper with the application context before
 * initView asks it for buckets, so that order must be kept. When the grid returns result -1
 * (Activity.RESULT_OK), its "imagelist" extra is copied into this screen's own result and the
 * screen finishes.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvoro.R;
import com.obvoro.adapter.ImageBucketAdapter;
import com.obvoro.photo.AlbumHelper;
import com.obvoro.photo.ImageBucket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BucketActivity extends BaseActivity {
	// 显示手机里的所有图片的列表控件
	private ListView listview;
	// 图片分类
	private List<ImageBucket> dataList;
	private ImageBucketAdapter adapter;// 自定义的适配器
	private AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Static bitmap decoded from a drawable and replaced every time initView runs.
	 */
	public static Bitmap bimap;
	/**
	 * Read from the starting intent and passed unchanged to ImageGridActivity for each bucket
	 * opened.
	 */
	private boolean isSingle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		isSingle = getIntent().getBooleanExtra("isSingle", false);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		initUtil();
		String title = resourceUtil.getString(R.string.photo_title);
		setTitle(title);
		setActionBarLeft(true);
		dataList = helper.getImagesBucketList(false);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new ImageBucketAdapter(this, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(BucketActivity.this,
						ImageGridActivity.class);
				// The bucket's image list is cast to Serializable so it can travel as the
				// "imagelist" extra; the bucket name goes along as "title".
				intent.putExtra("imagelist",
						(Serializable) dataList.get(position).imageList);
				intent.putExtra("title", dataList.get(position).bucketName);
				intent.putExtra("isSingle", isSingle);
				startActivityForResult(intent, 0);
			}

		});
	}

	@Override
	public void OnActionBarClick(int type) {
		super.OnActionBarClick(type);
		switch (type) {
		// Action-bar type 0 closes the screen; type 1 does nothing.
		case 0:
			finish();
			break;
		case 1:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only -1 (RESULT_OK) is acted on, and requestCode is not checked; any other result leaves
		// this screen open.
		if (resultCode == -1) {
			Bundle bundle = data.getExtras();
			ArrayList<String> array = (ArrayList<String>) bundle
					.get("imagelist");
			Intent intent = new Intent(BucketActivity.this,
					BucketActivity.class);
			intent.putExtra("imagelist", array);
			setResult(-1, intent);
			finish();
		}
	}

}
