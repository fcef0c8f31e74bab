/*
 * Shows a grid of album images passed in the imagelist extra and returns the chosen file paths to
 * the caller. The handler given to ImageGridAdapter receives message 1 with the current path map,
 * and message 0 for a limit toast. In single mode the first selection message or grid tap ends the
 * screen at once. In multi mode the title shows the count and the right action-bar button ends it.
 * Both exits turn the map's values into a list and hand it back as an imagelist extra with
 * RESULT_OK.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obvoro.R;
import com.obvoro.photo.AlbumHelper;
import com.obvoro.photo.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageGridActivity extends BaseActivity{

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	private boolean isSingle = false;//是否只选择一张图片。 为true时表示选择一张图片
	private HashMap<String, String> pathMap;//存放选中的本地图片的路径

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridActivity.this, "最多选择6张图片", 400).show();
				break;

			case 1:
				if (null != msg.obj) {
					// The map from the message replaces the field each time, so pathMap mirrors
					// the latest selection rather than accumulating.
					pathMap = (HashMap<String, String>) msg.obj;
					if(isSingle){
						reBack();
					}else{
						// With 3 paths selected, the title is photo_checked, then 3, then
						// photo_checked_end.
						setTitle(resourceUtil.getString(R.string.photo_checked)+pathMap.size() + resourceUtil.getString(R.string.photo_checked_end));
					}
				}
				break;
			}
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		
		isSingle = getIntent().getBooleanExtra("isSingle", false);
		
		initUtil();
		setTitle(getText(getIntent().getStringExtra("title")));
		setActionBarLeft(true);
		if(!isSingle){
			// The finish button is only added in multi-select mode, since single mode returns on
			// selection instead.
			setActionBarRight(true, 0,resourceUtil.getString(R.string.photo_finish));
		}
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		initView();
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList,mHandler);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap in single mode returns whatever pathMap holds at that moment, which is an
				// empty list if no selection message has arrived yet. In multi mode the grid is
				// only redrawn.
				if(isSingle){
					reBack();
				}else{
					adapter.notifyDataSetChanged();
				}
			}

		});
	}
	
	private void reBack(){
		
		ArrayList<String> pathList = new ArrayList<String>();
		// HashMap iteration order is unspecified, so the returned paths need not follow selection
		// order.
		if(pathMap != null && pathMap.size()>0){
			Iterator<Map.Entry<String, String>> iterator = pathMap.entrySet()
					.iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				pathList.add(entry.getValue());
			}
		}
		
		// The intent is only handed back through setResult, so its BucketActivity target is never
		// started; the caller reads the imagelist extra.
		Intent intent = new Intent(ImageGridActivity.this, BucketActivity.class);
		intent.putExtra("imagelist", pathList);
		setResult(RESULT_OK, intent);
		finish();
		return;
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);

		if (position == 0) {
			finish();
		} else if (position == 2) {
			
			// Same map-to-list conversion as reBack.
			ArrayList<String> pathList = new ArrayList<String>();
			if(pathMap != null && pathMap.size()>0){
				Iterator<Map.Entry<String, String>> iterator = pathMap.entrySet()
						.iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					pathList.add(entry.getValue());
				}
			}
			
			Intent intent = new Intent(this, BucketActivity.class);
			intent.putExtra("imagelist", pathList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
